/*
 * Base fragment that builds the shared helpers in onCreate: a network task that reports back to
 * this fragment, the application, the database manager, a progress dialog and the current user.
 * Subclasses use these public fields after onCreate and override the service callbacks, calling
 * super so the dialog is dismissed. The dialog appears only when a request starts with a non-empty
 * message. initViews sets the drawer icon when hosted by HomeActivity.
 */
package com.bravimex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravimex.activities.HomeActivity;
import com.bravimex.app.BravimexApplication;
import com.bravimex.controller.AqueryTask;
import com.bravimex.database.DbManager;
import com.bravimex.es.R;
import com.bravimex.interfaces.OnAqueryServiceCompleted;
import com.bravimex.model.User;
import com.androidquery.callback.AjaxStatus;

public class ParentFragment extends Fragment implements OnAqueryServiceCompleted{

	public AqueryTask mAqueryTask;
	public ProgressDialog mProgressDialog;
	public BravimexApplication	mBravimexApplication;
	public DbManager dbManager;
	public User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment is passed as the listener, so request results come back to the callbacks
		// below.
		mAqueryTask = new AqueryTask(getActivity(), this);
		mBravimexApplication = (BravimexApplication)getActivity().getApplication();
		
		dbManager = DbManager.getInstance(getActivity()); 
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCanceledOnTouchOutside(false);
		user = mBravimexApplication.getCurrentUser();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Sets the drawer navigation icon on the home screen's toolbar.
	 * 
	 * @param view
	 */
	public void initViews(View view){
		Activity act=getActivity();
		// Other host activities are left untouched, and a null toolbar is skipped.
		if(act instanceof HomeActivity){
			Toolbar toolbar=((HomeActivity)act).mToolbar;
			if(toolbar!=null){
				toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer_white);
			}
		}
	}
	
	public void allowSuperBackPress(){
		
	}
	
	@Override
	public void onAqueryServiceSuccess(String url, Object object) {
		mProgressDialog.dismiss();
	}

	@Override
	public void onAqueryServiceError(String url,AjaxStatus status) {
		mProgressDialog.dismiss();
	}

	@Override
	public boolean onAqueryServiceStart(String message) {
		// A null or empty message starts the request without showing the dialog.
		if(message != null && message.length() > 0){
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
		// Always returns true.
		return true;
	}

	public void showToast(String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	public boolean isTablet(){
		// Masking screenLayout gives the size class; only small, normal or undefined screens with
		// the isTablet resource false count as phones, while large or xlarge screens, or the
		// resource set to true, count as tablets.
		int screenType = (getResources().getConfiguration().screenLayout &  Configuration.SCREENLAYOUT_SIZE_MASK);
		return ( (screenType < Configuration.SCREENLAYOUT_SIZE_LARGE) && !getResources().getBoolean(R.bool.isTablet)) ? false: true;
	}
	
}
