package com.bravimex.model;

/**
 * Monthly coupon entry with an integer mount and a number.
 */
public class MonthCoupon {
	
	public int mount;
	public int number;
}
