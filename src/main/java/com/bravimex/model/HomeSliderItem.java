/*
 * Gson model of one home slider entry with text, link, video and PDF references and images for
 * several screen sizes.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

public class HomeSliderItem {
	
	public String image;
	public String link;
	public String title;
	public String subtitle;
		
	@SerializedName("slider_id")
	public int mSliderId;
	
	@SerializedName("youtube_url")
	public String mYoutubeUrl;
	
	@SerializedName("pdf_file")
	public String pdfFile;
	
	@SerializedName("image_see_more")
	public String imageSeeMore;
	
	/**
	 * Field names differ from the keys: image_ipad fills imageTab10, image_large fills imageTab7,
	 * image_iphone fills imageMobile.
	 */
	@SerializedName("image_ipad")
	public String imageTab10;
	
	@SerializedName("image_large")
	public String imageTab7;
	
	@SerializedName("image_iphone")
	public String imageMobile;
	
	@SerializedName("tablet_position")
	public String tabletPosition;

}
