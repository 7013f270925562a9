/*
 * Gson model of the per-country settings under the get_country_info key: point thresholds,
 * currency symbol and separators, the PVBV value, the basic basket, bonus, coupon and checklist
 * lists, and media and link URLs for several screens.
 */
package com.bravimex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryInfo {
	
	
	@SerializedName("country_id")
	public int countryId;
	
	@SerializedName("country_name")
	public String countryName;
	
	/**
	 * SerializedName strings must match the server keys exactly, spelling included; a key that
	 * does not match leaves its field at the default of zero or null.
	 */
	@SerializedName("inicial_points")
	public float initialPoints;

	@SerializedName("minumum_points")
	public float minimumPoints;

	/**
	 * This symbol and the two separator fields below are the inputs Util.getFormattedPrice takes;
	 * null or empty separators fall back there to '.' and ','.
	 */
	@SerializedName("symbol")
	public String currency;

	@SerializedName("currency_name")
	public String currencyName;

	@SerializedName("cents_separate_symbol")
	public String centsSeparatorSymbol;

	@SerializedName("thousand_separate_symbol")
	public String thousandSeparatorSymbol;
	
	@SerializedName("PVBV")
	public float pvbv;

	@SerializedName("set_goals_url")
	public String setGoalsUrl;

	@SerializedName("basic_basket")
	public BasicBasket mBasicBasket;

	/**
	 * Kept in parsed order; BonusComparator can sort them by mount, smallest first.
	 */
	@SerializedName("performance_bonus")
	public ArrayList<PerformanceBonus> mPerformanceBonus;	

	@SerializedName("month_coupon")
	public ArrayList<MonthCoupon> mMonthCoupon;

	@SerializedName("check_list")
	public ArrayList<Checklist> mCheckLists;

	@SerializedName("key_succes_in_you_screenshot")
	public String earnMoneyScreenShot;
	
	@SerializedName("key_succes_in_you")
	public String earnMoneyYoutubeUrl;

	@SerializedName("new_business_register_btn_img")
	public String newBusinessRegisterImageUrl;

	@SerializedName("new_business_register")
	public String newBusinessRegisterUrl;
	
	@SerializedName("business_oportunity_screenshot")
	public String businessOpportunityScreenshot;
	
	@SerializedName("business_opotunity_youtube_url")
	public String businessOpportunityYoutubeUrl;
	
	@SerializedName("present_oportunity_btn_img")
	public String presentBusinessOpportunityImageUrl;
	
	@SerializedName("present_business_oportunity_pdf")
	public String presentBusinessOpportunityPdfUrl;
	
	@SerializedName("set_goals_btn_img")
	public String setGoalsImageUrl;
	
	@SerializedName("build_achievements_btn_img")
	public String buildAchievementsImageUrl;
	
	@SerializedName("build_achievments_pdf")
	public String buildAchievementsPdfUrl;

	@SerializedName("server_image_folder")
	public String serverImageDir;

	/**
	 * Kept as strings; Util.getTimeStamp turns one in the yyyy-MM-dd HH:mm:ss form into
	 * milliseconds and yields 0 for anything else.
	 */
	@SerializedName("modified")
	public String modifiedDate;
	
	@SerializedName("created")
	public String createdDate;
}
