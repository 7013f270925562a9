/*
 * Gson model of a country: numeric id, display name and image.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

public class Country {
	
	@SerializedName("country_id")
	public int countryId;
	
	@SerializedName("country_name")
	public String countryName;
	public String image;
}
