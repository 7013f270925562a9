/*
 * Holds values shared across the app: service endpoint URLs built from one base URL, a country id
 * query prefix, string key names and numeric help section ids.
 */
package com.bravimex.helpers;

public class Constants {

	/**
	 * The base URL comes from the bravimex.cms.url system property, read once when the class
	 * loads; every endpoint and FILES_BASE_URL is plain concatenation onto it, so the base must
	 * end with a slash.
	 */
	public static final String MAIN_URL = System.getProperty("bravimex.cms.url", "http://cms-backend.example/");
	/**
	 * All service endpoints share this prefix; for example GET_LOGIN_URL becomes the base followed
	 * by index.php/services/login.
	 */
	public static final String SERVICES = MAIN_URL + "index.php/services/";

	public static final String GET_COUNTRY_INFO_URL = SERVICES + "get_country_info";
	public static final String GET_COUNTRIES_URL = SERVICES + "get_countries";
	public static final String GET_MARK_SLIDER_URL = SERVICES + "mark_slider";
	public static final String GET_APP_VERSION_URL = SERVICES + "get_application_version";
	public static final String GET_HOME_SLIDER_URL = SERVICES + "get_home_slider";
	public static final String GET_PACKAGES_URL = SERVICES + "get_packages";
	public static final String UPLOAD_PROSPECT_URL = SERVICES + "upload_prospect";
	public static final String GET_PDF_URL = SERVICES + "get_PDF";
	public static final String GET_LOGIN_URL = SERVICES + "login";
	public static final String GET_HELP_URL = SERVICES + "get_help";

	/**
	 * Query prefix to append after a service URL; adding an id of 5 gives ?country_id=5.
	 */
	public static final String COUNTRY_PARAM = "?country_id=";
	
	/**
	 * These and the constants below up to HELP_INFO_MODIFIED are bare key names, not URLs, and
	 * carry no base prefix.
	 */
	public static final String SERVER_IMAGE_DIR = "server_image_directory";
	public static final String BRAND_IMAGE_DIR = "brand_image_directory";
	public static final String FILES_BASE_URL = MAIN_URL + "assets/uploads/files/";
	
	public static final String BRAND_SLIDER_MODIFIED = "brand_slider_modified";
	public static final String HOME_SLIDER_MODIFIED = "home_slider_modified";
	public static final String COUNTRY_INFO_MODIFIED = "country_info_modified";
	public static final String COUNTRY_INFO = "country_info";
	public static final String PACKAGE_INFO = "package_info";
	public static final String PACKAGE_INFO_MODIFIED = "pacakge_info_modified";

	public static final String HELP_INFO = "help_info";
	public static final String HELP_INFO_MODIFIED = "help_info_modified";
	
	/**
	 * Help section ids run from 1 to 8; as ints they compare directly with HelpInfo.section_id.
	 */
	public static final int HELP_SECTION_ID_LOGIN = 1;
	public static final int HELP_SECTION_ID_CONSUMPTION = 2;
	public static final int HELP_SECTION_ID_CONSUMPTION_EXPENDITURE = 3;
	public static final int HELP_SECTION_ID_RECOMMENDATION = 4;
	public static final int HELP_SECTION_ID_FASTTRACK = 5;
	public static final int HELP_SECTION_ID_TOTAL_EARNING = 6;
	public static final int HELP_SECTION_ID_CHECKLIST = 7;
	public static final int HELP_SECTION_ID_PDF = 8;

}
