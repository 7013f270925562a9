/*
 * Gson model of a checklist item with name, price and SKU, plus an isChecked flag.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

public class Checklist {

	public boolean isChecked;
	
	@SerializedName("check_list_id")
	public int checklistId;
	public String name;
	public float price;
	
	@SerializedName("SKU")
	public String sku;
}
