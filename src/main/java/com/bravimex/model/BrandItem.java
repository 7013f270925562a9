/*
 * Gson model of one brand slider entry with text, link, background color and image URLs;
 * snake_case JSON keys fill the m-prefixed fields.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

public class BrandItem {
	public String content;
	public String title;
	public String url;
	
	@SerializedName("background_color")
	public String mBackgroundColor;
	
	@SerializedName("brand_image")
	public String mBrandImageUrl;
	
	@SerializedName("brand_title_image")
	public String mBrandLogoUrl;
	
	@SerializedName("slider_id")
	public int mSliderId;
}
