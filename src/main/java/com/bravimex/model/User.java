/*
 * A user's client and user ids, country, name, phone and email.
 */
package com.bravimex.model;

public class User {

	public int clientId;
	public int userId;
	public String mCountryName;
	public int mCountryId;
	public String mName;
	public String mPhone;
	public String mEmail;
}
