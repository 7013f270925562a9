/*
 * Gson model of a package with its products, point and price totals, an integer SKU, an amount and
 * a thumbnail from the thumbail_image key.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Package {

	@SerializedName("package_id")
	public int mPackageId;
	public String name;
	public ArrayList<Product> products;
	
	@SerializedName("total_points")
	public float totalPoints;
	
	@SerializedName("total_price")
	public float totalPrice;
	
	@SerializedName("SKU")
	public int sku;
	public int amount;
	
	@SerializedName("thumbail_image")
	public String thumbnail;
	
}
