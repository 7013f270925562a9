/*
 * Opens and versions the app's SQLite database and holds the table and column names other code
 * uses to read and write it. On first open, onCreate builds four tables: home slider items,
 * brands, countries and prospects. Raising DB_VERSION makes onUpgrade drop all four tables and
 * rebuild them empty, so every stored row, prospects included, is lost on an upgrade.
 */
package com.bravimex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "db_bravimex";
    /**
     * Must increase whenever the schema strings change; SQLiteOpenHelper compares it with the
     * version stored in the file to decide whether onUpgrade runs.
     */
    public static final int DB_VERSION = 1;

    public static final String TBL_HOME_SLIDER = "tbl_homeslider";
    public static final String TBL_BRANDS = "tbl_brands";
    public static final String TBL_COUNTRIES = "tbl_country";
    public static final String TBL_PROSPECT = "tbl_prospect";

    public static final String SLIDER_ID = "sliderId";
    public static final String TITLE = "title";
    public static final String SUBTITLE = "subTitle";
    public static final String YOUTUBE_URL = "youtubeUrl";
    public static final String TABLET_POSITION = "tabletPosition";
    public static final String IMAGE_TAB7 = "imageTab7";
    public static final String IMAGE_TAB10 = "imageTab10";
    public static final String IMAGE_MOBILE = "imageMobile";
    public static final String LINK = "link";
    public static final String PDF_FILE = "pdfFile";
    public static final String IMAGE_SEE_MORE = "imageSeeMore";
    public static final String IMAGE = "image";

    public static final String CONTENT = "content";
    public static final String WEB_URL = "url";
    public static final String BRAND_LOGO_URL = "brandLogoUrl";
    public static final String BRAND_IMAGE_URL = "brandImageUrl";
    public static final String BACKGROUND_COLOR = "backgroundColor";

    public static final String COUNTRY_ID = "countryId";
    public static final String COUNTRY_NAME = "countryName";
    public static final String COUNTRY_FLAG_IMAGE = "countryFlag";

    public static final String PROSPECT_NAME = "name";
    public static final String USER = "user";
    public static final String PRODUCTS = "products";
    public static final String PERSON1_DATA = "person1";
    public static final String PERSON2_DATA = "person2";
    public static final String CHECKLIST = "checklist";
    public static final String CREATED = "created";

    /**
     * The id column here has no key or uniqueness constraint, so inserting the same slider twice
     * keeps both copies.
     */
    public static final String CREATE_TABLE_HOME_SLIDER = "CREATE TABLE IF NOT EXISTS " + TBL_HOME_SLIDER + " ("
            + "id" + " INTEGER," + SLIDER_ID + " INTEGER, " + TITLE
            + " TEXT, " + SUBTITLE + " TEXT, " + YOUTUBE_URL + " TEXT, "
            + TABLET_POSITION + " TEXT, " + IMAGE_TAB7 + " TEXT, "
            + IMAGE_TAB10 + " TEXT, " + IMAGE_MOBILE + " TEXT, " + LINK
            + " TEXT, " + PDF_FILE + " TEXT, " + IMAGE_SEE_MORE + " TEXT, "
            + IMAGE + " TEXT);";

    /**
     * Brand rows store their identifier under the same sliderId column name used by the slider
     * table.
     */
    public static final String CREATE_TABLE_BRANDS = "CREATE TABLE IF NOT EXISTS " + TBL_BRANDS + " ("
            + "id" + " INTEGER," + SLIDER_ID + " INTEGER, " + TITLE
            + " TEXT, " + CONTENT + " TEXT, " + WEB_URL + " TEXT, "
            + BRAND_LOGO_URL + " TEXT," + BRAND_IMAGE_URL + " TEXT, "
            + BACKGROUND_COLOR + " TEXT);";

    /**
     * Country rows pair a numeric countryId with its name and flag image string; as in the other
     * cached tables, id has no constraint.
     */
    public static final String CREATE_TABLE_COUNTRIES = "CREATE TABLE IF NOT EXISTS " + TBL_COUNTRIES + " ("
            + "id" + " INTEGER," + COUNTRY_ID + " INTEGER, "
            + COUNTRY_NAME + " TEXT, " + COUNTRY_FLAG_IMAGE + " TEXT );";
    
    /**
     * Only this table gets an autoincrement primary key, so each inserted prospect receives a
     * fresh id that is never reused. The user, products, person and checklist columns are declared
     * BLOB, so SQLite stores whatever value is bound there without type conversion; created is
     * declared NUMBER, which gives it numeric affinity.
     */
    public static final String CREATE_TABLE_PROSPECTS = "CREATE TABLE IF NOT EXISTS " + TBL_PROSPECT + "("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + PROSPECT_NAME + " TEXT, "
            + USER + " BLOB, " + PRODUCTS + " BLOB, " + PERSON1_DATA + " BLOB, "
            + PERSON2_DATA + " BLOB, " + CHECKLIST + " BLOB, " + CREATED + " NUMBER);";
    
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The IF NOT EXISTS clauses let this run again from onUpgrade without error even if a
        // table is already present.
        db.execSQL(CREATE_TABLE_HOME_SLIDER);
        db.execSQL(CREATE_TABLE_BRANDS);
        db.execSQL(CREATE_TABLE_COUNTRIES);
        db.execSQL(CREATE_TABLE_PROSPECTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first is required because IF NOT EXISTS would otherwise skip each existing
        // table and keep its old schema; no table references another, so the drop order does not
        // matter.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_HOME_SLIDER);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_BRANDS);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_COUNTRIES);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_PROSPECT);

        onCreate(db);
    }

}
