/*
 * One person's name, points and two Integer-keyed maps, of Integer values and of Package objects,
 * created empty.
 */
package com.bravimex.model;

import java.util.HashMap;

public class PersonData {

	public String name;
	public float generatedPoints; 
	public HashMap<Integer, Integer> mSelectedPackage = new HashMap<Integer, Integer>();
	public HashMap<Integer, Package> mPackagesData = new HashMap<Integer, Package>();
	
	

}
