/*
 * Shows the view_img_layout screen with the shared ParentFragment view setup and logs the class
 * name of the hosting activity; newInstance creates it without arguments.
 */
package com.bravimex.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.es.R;

public class ViewImgFragment extends ParentFragment {
	
	private String businessOpportunityPdfFile;
	private String fileUrl;
	private Toolbar mToolbar;
	private String pageTitle;

	public static ViewImgFragment newInstance() {
		ViewImgFragment viewImgFragment = new ViewImgFragment();
		return viewImgFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_img_layout, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// getActivity() is attached by the time onCreateView calls this, so the host name can be
		// logged.
		Log.i("VIEW_IMG_", getActivity().getClass().getName());
	}

}
