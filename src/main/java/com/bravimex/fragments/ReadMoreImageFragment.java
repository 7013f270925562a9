/*
 * Shows one image from the file server under a toolbar title, with a back button that pops the
 * fragment back stack. The title and image path arrive as arguments from newInstance and are read
 * in onCreate. initViews binds the views in onCreateView, and the download then starts in
 * onActivityCreated, once the view exists.
 */
package com.bravimex.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

public class ReadMoreImageFragment extends ParentFragment{

	private View view;
	
	private String imageUrl;
	private String pageTitle;
	
	private Toolbar mToolbar;
	private ProgressBar progress;
	private ImageView imgReadMore;
	private AQuery mAquery;

	public static ReadMoreImageFragment newInstance(String title, String imagePath) {
		ReadMoreImageFragment readMoreImageFragment = new ReadMoreImageFragment();
		Bundle args = new Bundle();
		args.putString("PAGE_TITLE", title);
		args.putString("IMAGE_URL", imagePath);
		readMoreImageFragment.setArguments(args);
		return readMoreImageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance. Without arguments, getArguments returns null and
		// these reads throw.
		pageTitle = getArguments().getString("PAGE_TITLE");
		imageUrl = getArguments().getString("IMAGE_URL");
		mAquery = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.read_more_image_layout, container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadImage();
	}

	@Override
	public void initViews(View view) {
		mToolbar = (Toolbar) view.findViewById(R.id.toolbarLayout);
		progress = (ProgressBar) view.findViewById(R.id.progressBar);
		TextView txtTitle = (TextView) mToolbar.findViewById(R.id.txtActionTitle);
		// A missing title shows as empty text.
		txtTitle.setText((pageTitle != null ? pageTitle : ""));
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation pops the top back-stack entry at once, not on a later pass.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});

		imgReadMore = (ImageView) view.findViewById(R.id.imgReadMore);
	}

	private void loadImage() {
		// Points AQuery at this fragment's view, so the id lookup below finds imgReadMore inside
		// it.
		mAquery.recycle(view);
				
		// The path is appended straight onto the base URL with no separator added, so it must
		// already fit the base.
		String url = Constants.FILES_BASE_URL+imageUrl;
		
		// Uses the memory and file caches, a target width of 800 pixels and ic_launcher as the
		// fallback image. The custom callback replaces AQuery's default handling, so it sets the
		// bitmap and hides the progress bar itself.
		mAquery.id(R.id.imgReadMore).progress(progress).image(url, true, true, 800, R.drawable.ic_launcher, new BitmapAjaxCallback(){
		    @Override
		    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
		        imgReadMore.setImageBitmap(bm);
		        progress.setVisibility(View.GONE);
		    }
		});
		
	}
	
}
