/*
 * Gson model of a country's package list, read from the JSON key array, with its created and
 * modified date strings.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PackageInfo {
	@SerializedName("country_id")
	public int mCountryId;
	@SerializedName("array")
	public ArrayList<Package> mPackages;
	
	@SerializedName("created")
	public String createdDate;
	
	@SerializedName("modified")
	public String modifiedDate;
}
