package com.bravimex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.bravimex.model.BrandItem;
import com.bravimex.model.Checklist;
import com.bravimex.model.Country;
import com.bravimex.model.HomeSliderItem;
import com.bravimex.model.PersonData;
import com.bravimex.model.Product;
import com.bravimex.model.ProspectData;
import com.bravimex.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Database manager class for database transactions
 * 
 */
public class DbManager {

	// database instance
	private SQLiteDatabase db;

	// no of rows affected
	private int rowsAffected;

	public DbManager(Context context) {

		// initializing local SQLiteDatabase
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// One writable database handle is opened here and kept for all operations.
		db = dbHelper.getWritableDatabase();
	}

	private static DbManager DBINSTANCE;

	/**
	 * The first context passed in is used to open the database. Later calls return the same
	 * instance and ignore their context argument.
	 */
	public static final DbManager getInstance(Context context) {

		if (DBINSTANCE == null) {

			DBINSTANCE = new DbManager(context);
		}
		return DBINSTANCE;
	}

	/**
	 * For storing home slider items into local database
	 * 
	 * @param homeSliders
	 */
	public boolean storeHomeSliders(ArrayList<HomeSliderItem> homeSliders) {

		// The result reflects only the last item written, because each insert or update overwrites
		// rowsAffected. An empty list returns false.
		rowsAffected = 0;

		// first clear table
		clearTable("tbl_homeslider");

		// store all items into local
		for (HomeSliderItem homeSlider : homeSliders) {
			insertHomeSliderItem(homeSlider);
		}

		return rowsAffected > 0;
	}

	/**
	 * For storing brand items into local database
	 * 
	 * @param brandItems
	 */
	public boolean storeBrandItems(ArrayList<BrandItem> brandItems) {

		rowsAffected = 0;

		// first clear table
		clearTable("tbl_brands");
		// The brand list must not be null, because size() is called on it here.
		Log.i("brand", "insert brand items: " + brandItems.size());
		// store all items into local
		for (BrandItem brandItem : brandItems) {
			insertBrandSliderItem(brandItem);
		}

		return rowsAffected > 0;
	}

	/**
	 * For inserting single home slider item
	 * 
	 * @param homeSlider
	 */
	private void insertHomeSliderItem(HomeSliderItem homeSlider) {
		ContentValues cv = new ContentValues();

		cv.put("sliderId", homeSlider.mSliderId);
		cv.put("title", homeSlider.title);
		cv.put("subTitle", homeSlider.subtitle);
		cv.put("youtubeUrl", homeSlider.mYoutubeUrl);
		cv.put("tabletPosition", homeSlider.tabletPosition);
		cv.put("imageTab7", homeSlider.imageTab7);
		cv.put("imageTab10", homeSlider.imageTab10);
		cv.put("imageMobile", homeSlider.imageMobile);
		cv.put("link", homeSlider.link);
		cv.put("pdfFile", homeSlider.pdfFile);
		cv.put("imageSeeMore", homeSlider.imageSeeMore);
		cv.put("image", homeSlider.image);

		if (!isHomeSliderInserted(homeSlider.mSliderId)) {
			// The count is set to 1 before the insert runs, so a failed insert still makes the
			// store method report success.
			rowsAffected = 1;
			db.insert("tbl_homeslider", null, cv);
		} else {
			// The update count is how many rows match sliderId, which is normally 1.
			rowsAffected = db.update("tbl_homeslider", cv,
					"sliderId=" + homeSlider.mSliderId, null);
		}

		cv.clear();
	}

	/**
	 * check if the item is already exist in database
	 * 
	 * @param sliderId
	 * @return
	 */
	private boolean isHomeSliderInserted(int sliderId) {
		// return value
		boolean isAlreadyInserted = false;
		// create query
		String sql = "SELECT COUNT(*) FROM tbl_homeslider"
				+ " Where sliderId= " + sliderId;
		// execute query
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		// The compiled statement is closed right after the single count query so its native
		// resources are released.
		statement.close();
		// check if data contains or not
		if (count > 0) {
			isAlreadyInserted = true;
		}
		return isAlreadyInserted;
	}

	/**
	 * For inserting single brand slider item
	 * 
	 * @param brandItem
	 */
	private void insertBrandSliderItem(BrandItem brandItem) {
		ContentValues cv = new ContentValues();

		cv.put("sliderId", brandItem.mSliderId);
		cv.put("title", brandItem.title);
		cv.put("content", brandItem.content);
		cv.put("url", brandItem.url);
		cv.put("brandLogoUrl", brandItem.mBrandLogoUrl);
		cv.put("brandImageUrl", brandItem.mBrandImageUrl);
		cv.put("backgroundColor", brandItem.mBackgroundColor);

		if (!isBrandItemInserted(brandItem.mSliderId)) {
			rowsAffected = 1;
			db.insert("tbl_brands", null, cv);
		} else {
			rowsAffected = db.update("tbl_brands", cv, "sliderId="
					+ brandItem.mSliderId, null);
		}

		cv.clear();
	}

	/**
	 * check if the brand item is already exist in database
	 * 
	 * @param sliderId
	 * @return
	 */
	private boolean isBrandItemInserted(int sliderId) {
		// return value
		boolean isAlreadyInserted = false;
		// create query
		String sql = "SELECT COUNT(*) FROM tbl_brands"
				+ " Where sliderId= " + sliderId;
		// execute query
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		// check if data contains or not
		if (count > 0) {
			isAlreadyInserted = true;
		}
		return isAlreadyInserted;
	}

	/**
	 * Get all home slider items from database
	 * 
	 * @return
	 */
	public ArrayList<HomeSliderItem> getHomeSliderItems() {
		ArrayList<HomeSliderItem> mHomeSliderItems = new ArrayList<HomeSliderItem>();

		// get all items
		String sql = "SELECT * FROM tbl_homeslider";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			// Items are returned in the table's default row order, since no ORDER BY is given.
			mHomeSliderItems.add(getHomeSliderFromCursor(cursor));
		}
		// The cursor is closed before returning because every item has already been copied into
		// the list.
		cursor.close();
		return mHomeSliderItems;
	}

	/**
	 * Columns are looked up by name, so these names must match the insert code and the table
	 * schema.
	 */
	private HomeSliderItem getHomeSliderFromCursor(Cursor cursor) {
		HomeSliderItem mHomeSliderItem = new HomeSliderItem();

		mHomeSliderItem.mSliderId = cursor.getInt(cursor
				.getColumnIndex("sliderId"));
		mHomeSliderItem.title = cursor.getString(cursor
				.getColumnIndex("title"));
		mHomeSliderItem.subtitle = cursor.getString(cursor
				.getColumnIndex("subTitle"));
		mHomeSliderItem.image = cursor.getString(cursor.getColumnIndex("image"));
		mHomeSliderItem.mYoutubeUrl = cursor.getString(cursor.getColumnIndex("youtubeUrl"));
		mHomeSliderItem.tabletPosition = cursor.getString(cursor
				.getColumnIndex("tabletPosition"));
		mHomeSliderItem.imageTab7 = cursor.getString(cursor
				.getColumnIndex("imageTab7"));
		mHomeSliderItem.imageTab10 = cursor.getString(cursor
				.getColumnIndex("imageTab10"));
		mHomeSliderItem.imageSeeMore = cursor.getString(cursor
				.getColumnIndex("imageSeeMore"));
		mHomeSliderItem.imageMobile = cursor.getString(cursor
				.getColumnIndex("imageMobile"));
		mHomeSliderItem.pdfFile = cursor.getString(cursor
				.getColumnIndex("pdfFile"));
		mHomeSliderItem.link = cursor.getString(cursor.getColumnIndex("link"));
		return mHomeSliderItem;
	}

	/**
	 * Get all brand slider items from database
	 * 
	 * @return
	 */
	public ArrayList<BrandItem> getBrandItems() {
		ArrayList<BrandItem> mBrandItems = new ArrayList<BrandItem>();

		// get all items
		String sql = "SELECT * FROM tbl_brands";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			mBrandItems.add(getBrandItemFromCursor(cursor));
		}
		cursor.close();
		return mBrandItems;
	}

	private BrandItem getBrandItemFromCursor(Cursor cursor) {
		BrandItem mBrandItem = new BrandItem();

		mBrandItem.mSliderId = cursor.getInt(cursor.getColumnIndex("sliderId"));
		mBrandItem.title = cursor.getString(cursor.getColumnIndex("title"));
		mBrandItem.content = cursor.getString(cursor.getColumnIndex("content"));
		mBrandItem.mBrandLogoUrl = cursor.getString(cursor
				.getColumnIndex("brandLogoUrl"));
		mBrandItem.mBrandImageUrl = cursor.getString(cursor
				.getColumnIndex("brandImageUrl"));
		mBrandItem.url = cursor.getString(cursor.getColumnIndex("url"));
		mBrandItem.mBackgroundColor = cursor.getString(cursor
				.getColumnIndex("backgroundColor"));

		return mBrandItem;
	}

	/**
	 * For storing country into local database
	 * 
	 * @param countries
	 */
	public void storeCountries(ArrayList<Country> countries) {

		// first clear table
		clearTable("tbl_country");

		// store all items into local
		for (Country country : countries) {
			// Countries are keyed by countryId. A duplicate id in the list overwrites the earlier
			// entry.
			insertCountry(country);
		}
	}

	/**
	 * For inserting single country
	 * 
	 * @param country
	 */
	private void insertCountry(Country country) {
		ContentValues cv = new ContentValues();

		cv.put("countryId", country.countryId);
		cv.put("countryName", country.countryName);
		cv.put("countryFlag", country.image);

		// This existence check is needed because clearing the table does not remove duplicates
		// within the incoming list.
		if (!isCountryInserted(country.countryId)) {
			rowsAffected = 1;
			db.insert("tbl_country", null, cv);
		} else {
			rowsAffected = db.update("tbl_country", cv, "countryId="
					+ country.countryId, null);
		}

		cv.clear();
	}

	/**
	 * check if the item is already exist in database
	 * 
	 * @param countryId
	 * @return
	 */
	private boolean isCountryInserted(int countryId) {
		// return value
		boolean isAlreadyInserted = false;
		// create query
		String sql = "SELECT COUNT(*) FROM tbl_country"
				+ " Where countryId= " + countryId;
		// execute query
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		// check if data contains or not
		if (count > 0) {
			isAlreadyInserted = true;
		}
		return isAlreadyInserted;
	}

	/**
	 * For clearing given table name
	 * 
	 * @param tblName
	 */
	public void clearTable(String tblName) {

		// The table name is inserted into the SQL text directly, so callers must pass a known
		// table name. Passing an arbitrary string runs it as SQL.
		String sql = "DELETE FROM " + tblName;
		db.execSQL(sql);
	}

	/**
	 * get list of countries
	 * 
	 * @return
	 */
	public ArrayList<Country> getCountries() {
		ArrayList<Country> countries = new ArrayList<Country>();

		// get all items
		String sql = "SELECT * FROM tbl_country";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			countries.add(getCountryFromCursor(cursor));
		}
		cursor.close();
		return countries;
	}

	private Country getCountryFromCursor(Cursor cursor) {
		Country country = new Country();

		country.countryId = cursor.getInt(cursor.getColumnIndex("countryId"));
		country.countryName = cursor.getString(cursor
				.getColumnIndex("countryName"));
		country.image = cursor.getString(cursor.getColumnIndex("countryFlag"));
		return country;
	}

	/**
	 * Store prospect data into local database
	 * 
	 * @param prospectId
	 *            id of an existing prospect, or 0 or less to insert a new one
	 * @param columnName
	 * @param prospectData
	 * @return
	 */
	public long saveProspectData(int prospectId, String columnName,
			Object prospectData) {

		ContentValues cv = new ContentValues();

		if (prospectData instanceof Integer) {
			cv.put(columnName, (Integer) prospectData);
		} else if (prospectData instanceof Float) {
			cv.put(columnName, (Float) prospectData);
		} else if (prospectData instanceof Long) {
			cv.put(columnName, (Long) prospectData);
		} else if (prospectData instanceof String) {
			cv.put(columnName, (String) prospectData);
		} else {
			Gson gson = new Gson();
			String json = gson.toJson(prospectData);
			// The blob readers parse the whole blob as a ProspectData and then read one field.
			// Wrapping the JSON in an object keyed by the column name decides which field receives
			// the value. For example, a product list is stored as {products:[...]}. Columns not
			// named here are stored as bare JSON, with no wrapper.
			if (columnName.equalsIgnoreCase("products")) {
				json = "{products:" + json + "}";
			} else if (columnName.equalsIgnoreCase("person1")) {
				json = "{person1:" + json + "}";
			} else if (columnName.equalsIgnoreCase("person2")) {
				json = "{person2:" + json + "}";
			} else if (columnName.equalsIgnoreCase("user")) {
				json = "{user:" + json + "}";
			} else if (columnName.equalsIgnoreCase("checklist")) {
				json = "{checklist:" + json + "}";
			}
			Log.i("Prospect data", json);
			// The blob is stored as bytes in the platform default charset, and the readers decode
			// it with the same default charset.
			cv.put(columnName, json.getBytes());
		}

		long result;
		// update the existing prospect when an id is given, otherwise insert
		if (prospectId > 0) {
			result = db.update("tbl_prospect", cv, "id=" + prospectId,
					null);
		} else {
			// The name column is filled only when a new prospect is created from a User. Later
			// updates leave the name unchanged.
			if (prospectData instanceof User) {
				cv.put("name", ((User) prospectData).mName);
			}
			result = db.insert("tbl_prospect", null, cv);
		}

		return result;
	}

	/**
	 * Get prospect data
	 * 
	 * @return
	 */
	public ArrayList<ProspectData> getProspectData() {
		ArrayList<ProspectData> mProspectsList = new ArrayList<ProspectData>();

		// get all items
		String sql = "SELECT * FROM tbl_prospect";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			mProspectsList.add(getProspectDataFromCursor(cursor));
		}
		cursor.close();
		return mProspectsList;
	}
	
	public ProspectData getProspectDataById(int id){
		// get the prospect with the given id
		String sql = "SELECT * FROM tbl_prospect WHERE id=" + id;

		Cursor cursor = db.rawQuery(sql, null);
		// If no row has this id, an empty ProspectData is returned instead of null. If several
		// rows match, the last one read wins.
		ProspectData prospectData = new ProspectData();
		while (cursor.moveToNext()) {			
			prospectData = getProspectDataFromCursor(cursor);
		}
		cursor.close();
		return prospectData;
	}	

	/**
	 * Each blob column is decoded separately. A column that was never written comes back as an
	 * empty object or an empty list, not null.
	 */
	private ProspectData getProspectDataFromCursor(Cursor cursor) {
		ProspectData prospect = new ProspectData();

		prospect.prospectId = cursor.getInt(cursor
				.getColumnIndex("id"));
		prospect.createdDate = cursor.getLong(cursor
				.getColumnIndex("created"));
		prospect.name = cursor
				.getString(cursor.getColumnIndex("name"));
		prospect.mProducts = getProductsFromBytes(cursor.getBlob(cursor
				.getColumnIndex("products")));
		prospect.person1Data = getPerson1DataFromBytes(cursor.getBlob(cursor
				.getColumnIndex("person1")));
		prospect.person2Data = getPerson2DataFromBytes(cursor.getBlob(cursor
				.getColumnIndex("person2")));
		prospect.user = getUserDataFromBytes(cursor.getBlob(cursor
				.getColumnIndex("user")));
		prospect.mChecklist = getChecklistFromBytes(cursor.getBlob(cursor
				.getColumnIndex("checklist")));
		return prospect;
	}

	/**
	 * get user data from bytes
	 * 
	 * @param bytes
	 * @return
	 */
	private User getUserDataFromBytes(byte[] bytes) {
		User user;
		Gson gson = new Gson();
		// A null blob means the column was never saved. In that case an empty User is returned, so
		// callers do not need a null check.
		if (bytes != null) {
			String str = new String(bytes);
			Log.i("prospects user", str + "");
			// The blob must be wrapped JSON, with "user" as the key for the stored value, so that
			// this field is filled.
			ProspectData p = gson.fromJson(str, ProspectData.class);
			user = p.user;
		} else {
			user = new User();
		}
		return user;
	}

	/**
	 * get products from bytes
	 * 
	 * @param bytes
	 * @return
	 */
	private ArrayList<Product> getProductsFromBytes(byte[] bytes) {
		ArrayList<Product> mProducts;
		Gson gson = new Gson();
		if (bytes != null) {
			String str = new String(bytes);
			Log.i("prospects products", str + "");
			// The blob must have been saved under the "products" wrapper key, or the resulting
			// list may be null.
			ProspectData p = gson.fromJson(str, ProspectData.class);
			mProducts = p.mProducts;
		} else {
			mProducts = new ArrayList<Product>();
		}
		return mProducts;
	}

	/**
	 * Reads the checklist blob. A null column gives an empty list.
	 */
	private ArrayList<Checklist> getChecklistFromBytes(byte[] bytes) {
		ArrayList<Checklist> mChecklist;
		Gson gson = new Gson();
		if (bytes != null) {
			String str = new String(bytes);
			Log.i("prospects products", str + "");
			// The blob must have been saved under the "checklist" wrapper key for this field to be
			// filled.
			ProspectData p = gson.fromJson(str, ProspectData.class);
			mChecklist = p.mChecklist;
		} else {
			mChecklist = new ArrayList<Checklist>();
		}

		return mChecklist;
	}

	/**
	 * get person 1 data from bytes
	 * 
	 * @param bytes
	 * @return
	 */
	private PersonData getPerson1DataFromBytes(byte[] bytes) {
		PersonData personData;
		if (bytes != null) {
			Gson gson = new Gson();
			String str = new String(bytes);
			// The blob must have been saved under the "person1" wrapper key.
			ProspectData p = gson.fromJson(str, ProspectData.class);
			personData = p.person1Data;
		} else {
			personData = new PersonData();
		}
		return personData;
	}

	/**
	 * get person 2 data from bytes
	 * 
	 * @param bytes
	 * @return
	 */
	private PersonData getPerson2DataFromBytes(byte[] bytes) {
		PersonData personData;
		if (bytes != null) {
			Gson gson = new Gson();
			String str = new String(bytes);
			// The blob must have been saved under the "person2" wrapper key.
			ProspectData p = gson.fromJson(str, ProspectData.class);
			personData = p.person2Data;
		} else {
			personData = new PersonData();
		}
		return personData;
	}

	/**
	 * Clear local database
	 */
	public void resetDatabase() {
		// clear all items from prospect table

		clearTable("TBL_PROSPECT");
	}
}
