/*
 * Root Gson model of a service response: each top-level key named after a service, such as
 * get_countries or get_home_slider, fills one field, and keys the response lacks leave their
 * fields null.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class JsonEntities {
	
	@SerializedName("get_mark_slider")
	public BrandSlider mBrandSlider;
	
	@SerializedName("get_countries")
	public ArrayList<Country> mCountriesList;

	@SerializedName("get_country_info")
	public CountryInfo mCountryInfo;
	
	@SerializedName("get_help")
	public ArrayList<HelpInfo> mHelpInfoList;
	
	/**
	 * Matched only by the exact key get_aplication_version, so a response using any other spelling
	 * leaves mAppVersion null.
	 */
	@SerializedName("get_aplication_version")
	public AppVersion mAppVersion;
	
	@SerializedName("get_home_slider")
	public HomeSlider mHomeSlider;
	
	@SerializedName("get_packages")
	public PackageInfo mPackageInfo;
	
	/**
	 * The getters and the one setter hand over the stored objects themselves, so changes through
	 * them affect this instance.
	 */
	public ArrayList<HelpInfo> getmHelpInfo() {
		return mHelpInfoList;
	}
	public void setmHelpInfo(ArrayList<HelpInfo> mHelpInfoList) {
		this.mHelpInfoList = mHelpInfoList;
	}
	public CountryInfo getmCountryInfo() {
		return mCountryInfo;
	}
	
	public ArrayList<Country> getmCountriesList() {
		return mCountriesList;
	}
	public BrandSlider getmBrandSlider() {
		return mBrandSlider;
	}
	public AppVersion getmAppVersion() {
		return mAppVersion;
	}
	public HomeSlider getmHomeSlider() {
		return mHomeSlider;
	}
	public PackageInfo getmPackageInfo() {
		return mPackageInfo;
	}
}
