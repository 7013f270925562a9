/*
 * Gson model of a home slider: entries under the JSON key array, date strings and server image
 * folder.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeSlider {
	
	/**
	 * Has no SerializedName, so Gson fills it only from a modifiedTimeStamp key.
	 */
	public double modifiedTimeStamp;

	public String type;
	
	@SerializedName("country_id")
	public int countryId;
	
	@SerializedName("created")
	public String createdDate;
	
	@SerializedName("modified")
	public String modifiedDate;
	
	@SerializedName("server_image_folder")
	public String serverImageDir;
	
	@SerializedName("array")
	public ArrayList<HomeSliderItem> mHomeSliderItems;
}
