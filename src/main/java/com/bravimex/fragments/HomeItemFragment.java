/*
 * Renders one page of the home slider, taking its index and band from fragment arguments and its
 * item from the enclosing HomeFragment, so it has to be a child of that fragment. It shows a play
 * button when the item has a YouTube URL. On tablets it offers at most one action, a read-more
 * image, a web link or a PDF, in that order of priority. It builds the banner URL from the server
 * image directory and the image variant for the device and loads it with AQuery. Side-band pages
 * show left-aligned titles, and on main-band pages a visible read-more label is moved to the
 * bottom.
 */
package com.bravimex.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.activities.HomeActivity;
import com.bravimex.activities.ViewPdfActivity;
import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.model.HomeSliderItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

public class HomeItemFragment extends ParentFragment implements OnClickListener{

	private View view;
	private TextView txtSeeMore;
	private TextView txtReadMore;
	private ImageView imgHomeScreen;
	private ImageView mImgThumbPlay;
	private TextView  txtSliderTitle;
	private TextView  txtSliderSubTitle;
	
	int position;				//used to store current position in list 0 onwards
	int tabletPosition;			//used to store which list the item belongs to: 0 main, 1 side band b, 2 side band c
	private HomeSliderItem mHomeSliderItem;
	/**
	 * Chooses the 7-inch tablet image over the 10-inch one; it comes from a boolean resource, so
	 * the resource qualifiers decide it.
	 */
	private boolean isTab7;
	
	/**
	 * Position and band go into the arguments, so they survive re-creation of the fragment and are
	 * read back in onCreate.
	 */
	public static Fragment newInstance(int position,int tabletPosition){
		HomeItemFragment mHomeItemFragment = new HomeItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("POSITION",position);
		bundle.putInt("TABLET_POSITION", tabletPosition);
		mHomeItemFragment.setArguments(bundle);
		return mHomeItemFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("POSITION");
		tabletPosition = getArguments().getInt("TABLET_POSITION");
		isTab7 = getResources().getBoolean(R.bool.isTab7);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_page_layout, container, false);
		initViews(view);
	return view;
	}
	
	@Override
	public void initViews(View view){
		imgHomeScreen	= (ImageView) view.findViewById(R.id.imgHomeScreen);
		mImgThumbPlay 	= (ImageView) view.findViewById(R.id.imgThumbPlay);
		mImgThumbPlay.setOnClickListener(this);
		txtSliderTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtSliderSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
		txtSeeMore		= (TextView) view.findViewById(R.id.txtSeeMore);
		txtReadMore		= (TextView) view.findViewById(R.id.txtReadMore);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the parent is HomeFragment, and the parent's band lists must already
		// hold this index when the page is built.
		mHomeSliderItem = ((HomeFragment)getParentFragment()).getItemAtPosition(position, tabletPosition);
		if(mHomeSliderItem.mYoutubeUrl != null && mHomeSliderItem.mYoutubeUrl.length() > 0){
			mImgThumbPlay.setVisibility(View.VISIBLE);
		}
		if(isTablet()){
			// Only the first non-empty field wins: the read-more image, then the link, then the
			// PDF; an item with none of them shows no action label.
			if(mHomeSliderItem.imageSeeMore != null && mHomeSliderItem.imageSeeMore.length() >0){
				txtReadMore.setVisibility(View.VISIBLE);
				txtReadMore.setOnClickListener(onReadMoreClicked);
			}else if(mHomeSliderItem.link != null && mHomeSliderItem.link.length() >0){
				txtSeeMore.setVisibility(View.VISIBLE);
				txtSeeMore.setOnClickListener(onViewLinkClicked);
			}else if(mHomeSliderItem.pdfFile != null && mHomeSliderItem.pdfFile.length() > 0){
				txtSeeMore.setVisibility(View.VISIBLE);
				txtSeeMore.setOnClickListener(onViewPdfClicked);
			}
		}
		
		
		// Example: an image directory of "banners/" and an imageMobile of "a.jpg" give MAIN_URL +
		// "banners/a.jpg" on a phone.
		String imageUrl = Constants.MAIN_URL+((HomeFragment)getParentFragment()).mHomeSlider.serverImageDir;
			
		if(isTablet())
		{
			if(isTab7)
				imageUrl+=mHomeSliderItem.imageTab7;
			else
				imageUrl+=mHomeSliderItem.imageTab10;
	    }
		else
			imageUrl+=mHomeSliderItem.imageMobile;
		Log.i("bannerUrl",imageUrl);
		AQuery	mAquery = new AQuery(getActivity());
		// Makes this page's root view the root for AQuery's id() lookups, so the image is set on
		// this page's ImageView.
		mAquery.recycle(view);
		
		// Arguments are memory cache, file cache, a target width of 800 and ic_launcher as the
		// fallback image while loading or on failure.
		mAquery.id(R.id.imgHomeScreen).image(imageUrl, true, true, 800, R.drawable.ic_launcher, new BitmapAjaxCallback() {

		    // Overriding callback replaces AQuery's default handling, so the bitmap has to be set
		    // on the view here.
		    @Override
		    protected void callback(String url, ImageView iv, Bitmap bm,
		            AjaxStatus status) {
		        imgHomeScreen.setImageBitmap(bm);

		    }
		});
		
		
		// Only side-band pages fill in the title and subtitle here and align them to the left.
		if(tabletPosition == HomeFragment.TABLET_POSITION_B || tabletPosition == HomeFragment.TABLET_POSITION_C)
		{
			txtSliderTitle.setGravity(Gravity.LEFT);
			txtSliderSubTitle.setGravity(Gravity.LEFT);
			((LinearLayout)txtSliderSubTitle.getParent()).setGravity(Gravity.LEFT);
			txtSliderTitle.setText(mHomeSliderItem.title);
			txtSliderSubTitle.setText(mHomeSliderItem.subtitle);
		}
		else
		{
			// isShown() is true only when the label and all its ancestors are visible, so this
			// runs only after the read-more branch above made it visible. The casts assume the
			// label's parent is a LinearLayout placed in a RelativeLayout.
			if(txtReadMore.isShown()){
				LinearLayout  parentlayout=(LinearLayout) txtReadMore.getParent();
				((RelativeLayout.LayoutParams)parentlayout.getLayoutParams()).
				addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				((RelativeLayout.LayoutParams)parentlayout.getLayoutParams()).
				setMargins(0, 0, 0,(int) getResources().getDimension(R.dimen.navigation_menu_item_height));
				((LinearLayout.LayoutParams)txtReadMore.getLayoutParams()).setMargins(0, 0, 0, 0);
				txtReadMore.setTypeface(null, Typeface.BOLD);
			}
		}
		
	}


	@Override
	public void onClick(View view) {
		// Only the play button is registered with this listener, so the item has a YouTube URL
		// here.
		if(isAppInstalled("com.google.android.youtube")){
			String videoId = "";
			// The video id is the text after the last "="; for example, "watch?v=abc123" gives
			// "abc123", and a URL without "=" gives an empty id.
			if(mHomeSliderItem.mYoutubeUrl.contains("=")){
				videoId = mHomeSliderItem.mYoutubeUrl.substring(mHomeSliderItem.mYoutubeUrl.lastIndexOf("=")+1);
			}
			Log.i("videoId",videoId);
			// The vnd.youtube scheme is handled by the YouTube app, and the extra asks it to play
			// full screen.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"+videoId));
			intent.putExtra("force_fullscreen",true);
			startActivity(intent);
		}else{
			// Without the app, the full URL is opened by whatever handles ACTION_VIEW for it,
			// usually a browser.
			Intent videoClient = new Intent(Intent.ACTION_VIEW,Uri.parse(mHomeSliderItem.mYoutubeUrl));
			startActivity(videoClient);
		}
	}
	
	protected boolean isAppInstalled(String packageName) {
	    // Detects installation through a launch intent, so a package without a launcher activity
	    // is reported as not installed.
	    Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
	    if (mIntent != null) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	private OnClickListener onReadMoreClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((HomeActivity)getActivity()).loadReadMoreImage(mHomeSliderItem.title,mHomeSliderItem.imageSeeMore);
		}
	};

	private OnClickListener onViewLinkClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Item links are relative and are resolved against MAIN_URL.
			Intent browseIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(Constants.MAIN_URL+mHomeSliderItem.link));
			startActivity(browseIntent);
		}
	};

	private OnClickListener onViewPdfClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String pdfFile = mHomeSliderItem.pdfFile;
			if(pdfFile !=null && pdfFile.length() > 0){
				// Keeps the text after the first "/" as the file name, for example "files/doc.pdf"
				// becomes "doc.pdf"; with no "/", indexOf returns -1 and the whole string is kept.
				pdfFile = pdfFile.substring(pdfFile.indexOf("/")+1);
				Log.i("BusinessOpportunityFragment","isTablet: "+isTablet());
				// Tablets show the PDF in a dialog on HomeActivity, and phones open
				// ViewPdfActivity; both get the original path appended to FILES_BASE_URL.
				if(isTablet()){
					((HomeActivity)getActivity()).showPdfDialog(pdfFile, Constants.FILES_BASE_URL + mHomeSliderItem.pdfFile, null);
				}else{
					Intent intent = new Intent(getActivity(),ViewPdfActivity.class);
					intent.putExtra("PDF", pdfFile);
					intent.putExtra("FILE_URL", Constants.FILES_BASE_URL
							+mHomeSliderItem.pdfFile);
					startActivity(intent);
				}
			}
			
		}
	};

}
