package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

public class Product {

	@SerializedName("product_id")
	public int productId;
	
	public String name;
	/**
	 * Stored as a float, so fractional quantities are kept.
	 */
	public float count;
	
	@SerializedName("thumbail")
	public String thumbnail;
	
}
