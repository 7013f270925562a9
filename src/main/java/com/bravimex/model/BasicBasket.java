/*
 * Gson model of a basic basket: point and price totals, starting points from the inicial_points
 * key, and its product list.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BasicBasket {

	@SerializedName("total_points")
	public float totalPoints;
	
	@SerializedName("total_price")
	public float totalPrice;
	
	@SerializedName("inicial_points")
	public float initialPoints;
	
	public String name;
	
	public ArrayList<Product> products;

}
