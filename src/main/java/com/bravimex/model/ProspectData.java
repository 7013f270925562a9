/*
 * Prospect record joining a user, products, checklist and two persons' data with point, spending
 * and bonus totals.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProspectData {
	
	public User user;
	public int prospectId;
	public String name;
	
	/**
	 * Both lists and both PersonData objects are created with the instance, so they start empty
	 * rather than null.
	 */
	@SerializedName("products")
	public ArrayList<Product> mProducts = new ArrayList<Product>();

	@SerializedName("checklist")
	public ArrayList<Checklist> mChecklist = new ArrayList<Checklist>();
	
	@SerializedName("person1")
	public PersonData person1Data = new PersonData();
	
	@SerializedName("person2")
	public PersonData person2Data = new PersonData();
	
	public float totalPoints;
	public float bravimexPoints;
	public float bravimexSpent;
	public float actualSpent;
	public float totalBonus;
	
	/**
	 * Held as a long, unlike the date strings in the other models.
	 */
	public long createdDate;
	public boolean isSelected;
}
