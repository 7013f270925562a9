/*
 * Wraps four private SharedPreferences files, opened once in onCreate, behind typed getters and
 * setters for the rest of the app. One file holds app-wide values: version, country id, settings
 * strings, help text and modification stamps. The logged-in user's fields, the country info string
 * and the package info string each get their own file. Every setter uses commit, which writes
 * synchronously, so a read right after a write sees the new value. The preference fields stay null
 * until onCreate has run, so no accessor works before then.
 */
package com.bravimex.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.bravimex.helpers.Constants;
import com.bravimex.model.User;

public class BravimexApplication extends Application {

    private SharedPreferences mCurrentUserPreferences;
    private SharedPreferences mAppPreferences;
    private SharedPreferences mCountryInfoPreferences;
    private SharedPreferences mPackageInfoPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppPreferences = this.getSharedPreferences("app_preferences",
                MODE_PRIVATE);
        mCurrentUserPreferences = this.getSharedPreferences(
                "user_preferences", MODE_PRIVATE);
        mCountryInfoPreferences = this.getSharedPreferences("country_preferences", MODE_PRIVATE);
        mPackageInfoPreferences = this.getSharedPreferences("package_preferences", MODE_PRIVATE);

    }

    /**
     * Only String, Integer, Float and Double values are stored; any other type, or null, adds
     * nothing, though commit still runs. SharedPreferences has no double type, so a Double is
     * saved as its raw long bits and has to be read back through getAppModified, not as a plain
     * long.
     */
    public void setAppPreferences(String key, Object obj) {
        SharedPreferences.Editor edit = mAppPreferences.edit();
        if (obj instanceof String) {
            edit.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            edit.putInt(key, (Integer) obj);
        } else if (obj instanceof Float) {
            edit.putFloat(key, (Float) obj);
        } else if (obj instanceof Double) {
            edit.putLong(key, Double.doubleToLongBits((Double) obj));
        }
        edit.commit();
    }

    public float getAppVersion() {
        return mAppPreferences.getFloat("version", 0);
    }

    /**
     * Reverses the bit packing done in setAppPreferences; a missing key yields long 0, whose bits
     * decode to 0.0.
     */
    public double getAppModified(String key) {
        return Double.longBitsToDouble(mAppPreferences.getLong(key, 0));
    }

    public int getCountryId() {
        return mAppPreferences.getInt("countryId", 0);
    }

    public String getAppSettings(String str) {
        return mAppPreferences.getString(str, "");
    }

    /**
     * Writes all five user fields in one commit, overwriting any earlier user; getCurrentUser
     * falls back to empty strings and id 0 for keys never saved.
     */
    public void saveCurrentUser(User mUser) {
        SharedPreferences.Editor edit = mCurrentUserPreferences.edit();
        edit.putString("name", mUser.mName);
        edit.putString("email", mUser.mEmail);
        edit.putString("phone", mUser.mPhone);
        edit.putString("countryName", mUser.mCountryName);
        edit.putInt("countryId", mUser.mCountryId);
        edit.commit();
    }

    public User getCurrentUser() {
        User mUser = new User();
        mUser.mName = mCurrentUserPreferences.getString("name", "");
        mUser.mEmail = mCurrentUserPreferences.getString("email", "");
        mUser.mPhone = mCurrentUserPreferences.getString("phone", "");
        mUser.mCountryId = mCurrentUserPreferences.getInt("countryId", 0);
        mUser.mCountryName = mCurrentUserPreferences.getString("countryName", "");
        return mUser;
    }

    /**
     * A user counts as logged in only when the stored name is non-empty, so saving a User with an
     * empty name leaves the app reporting logged out.
     */
    public boolean isUserLoggedIn() {
        String name = mCurrentUserPreferences.getString("name", "");
        if (name.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setCountryInfo(String info) {
        SharedPreferences.Editor edit = mCountryInfoPreferences.edit();
        edit.putString(Constants.COUNTRY_INFO, info);
        edit.commit();
    }

    public String getCountryInfo() {
        return mCountryInfoPreferences.getString(Constants.COUNTRY_INFO, "");
    }

    public void setPackageInfo(String info) {
        SharedPreferences.Editor edit = mPackageInfoPreferences.edit();
        edit.putString(Constants.PACKAGE_INFO, info);
        edit.commit();
    }
    
    public void setHelpInfo(String info) {
        SharedPreferences.Editor edit = mAppPreferences.edit();
        edit.putString(Constants.HELP_INFO, info);
        edit.commit();
    }

    public String getPackageInfo() {
        return mPackageInfoPreferences.getString(Constants.PACKAGE_INFO, "");
    }
}
