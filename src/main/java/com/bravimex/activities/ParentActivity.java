/*
 * Base activity that sets up state shared by every screen and implements the completion callbacks
 * for AqueryTask requests. onCreate locks tablets to landscape and caches the application object.
 * It then creates the request helper with this activity, gets the database manager, prepares a
 * progress dialog and reads the current user. Subclasses must call super.onCreate before using
 * these fields.
 */
package com.bravimex.activities;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.bravimex.app.BravimexApplication;
import com.bravimex.controller.AqueryTask;
import com.bravimex.database.DbManager;
import com.bravimex.es.R;
import com.bravimex.interfaces.OnAqueryServiceCompleted;
import com.bravimex.model.User;
import com.androidquery.callback.AjaxStatus;

public class ParentActivity extends ActionBarActivity implements OnAqueryServiceCompleted {

	public BravimexApplication mBravimexApplication;
	public AqueryTask mAqueryTask;
	public DbManager dbManager;
	public ProgressDialog mProgressDialog;
	public boolean isTablet;
	public User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet = isTablet();
		if(isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mBravimexApplication = (BravimexApplication)getApplication();
		mAqueryTask = new AqueryTask(this);
		dbManager = DbManager.getInstance(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		user = mBravimexApplication.getCurrentUser();
	}
	
	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Subclasses that override this call super so the progress dialog is dismissed.
	 */
	@Override
	public void onAqueryServiceSuccess(String url, Object object) {
		Log.i(url, "response:"+object);
		mProgressDialog.dismiss();
	}

	@Override
	public void onAqueryServiceError(String url, AjaxStatus status) {
		mProgressDialog.dismiss();
		Log.e(url, "response:"+status.getError());
	}

	
	/**
	 * The progress dialog appears only for a non-empty message; a null or empty message starts the
	 * request without one. Always returns true.
	 */
	@Override
	public boolean onAqueryServiceStart(String message) {
		if(message != null && message.length() > 0){
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
		return true;
	}
	
	/**
	 * Counts as a tablet when the screen size class is large or bigger, or when the isTablet
	 * boolean resource is true.
	 */
	private boolean isTablet() {
		return (getResources().getConfiguration().screenLayout 
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ||
				getResources().getBoolean(R.bool.isTablet);
	}
}
