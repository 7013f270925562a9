/*
 * Gson model of the app version record; publish_date fills publishedDate as a long.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

public class AppVersion {
	public String name;
	
	@SerializedName("publish_date")
	public long publishedDate;
	public float version;
}
