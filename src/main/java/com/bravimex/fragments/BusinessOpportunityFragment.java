/*
 * Shows a business-opportunity screen for the country held by HomeActivity, with a video thumbnail
 * and play overlay, a presentation PDF image and a register-new-business image. onCreate reads the
 * country info and creates the AQuery loader, and onCreateView binds the views. onActivityCreated
 * then attaches click listeners and starts the thumbnail downloads, so it relies on the views
 * already being bound. Each listener is attached only when its country URL is non-empty. The
 * handlers open a YouTube app or browser, a PDF viewer, an external-link confirmation dialog, or
 * the blackboard screen, choosing a hosted view on tablets and a separate activity on phones.
 */
package com.bravimex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.activities.BlackboardActivity;
import com.bravimex.activities.HomeActivity;
import com.bravimex.activities.ViewPdfActivity;
import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.model.CountryInfo;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

public class BusinessOpportunityFragment extends ParentFragment {

	private ImageView imgBusinessOpportunityVideo;
	private ImageView imgBusinessOpportunityVideoPlay;
	/**
	 * Read once in onCreate from the host activity; when it is null, no listener is attached and
	 * no thumbnail is requested, so every tap on the screen does nothing.
	 */
	private CountryInfo mCountryInfo;
	private ImageView imgPresentBusinessOpportunityPdf;
	private ImageView imgRegisterNewBusiness;
	private View txtShowBlackboard;
	private AQuery mAquery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be HomeActivity. Only the reference is kept, so if the
		// activity later replaces its field, this fragment still holds the old object.
		mCountryInfo = ((HomeActivity) getActivity()).mCountryInfo;
		mAquery = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.business_opportunity_fragment_layout, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		Toolbar mToolbar = ((HomeActivity) getActivity()).mToolbar;
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(R.drawable.ic_navigation_drawer_pink);
		}
		imgBusinessOpportunityVideo = (ImageView) view
				.findViewById(R.id.imgBusinessOpportunityVideoThumb);
		imgBusinessOpportunityVideoPlay = (ImageView) view
				.findViewById(R.id.imgThumbPlay);
		imgPresentBusinessOpportunityPdf = (ImageView) view
				.findViewById(R.id.imgPresentBusinessOpportunityPdf);
		imgRegisterNewBusiness = (ImageView) view
				.findViewById(R.id.imgRegisterNewBusiness);
		// The listener goes on the parent of this view, so the whole enclosing row reacts to taps,
		// not just the text.
		txtShowBlackboard = view.findViewById(R.id.txtShowBlackboard);
		((View) txtShowBlackboard.getParent())
				.setOnClickListener(onBlackboardMenuClicked);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mCountryInfo != null) {
			if (mCountryInfo.businessOpportunityYoutubeUrl != null
					&& mCountryInfo.businessOpportunityYoutubeUrl.length() > 0) {
				// The play overlay is made visible only here, so without a YouTube URL it keeps
				// whatever visibility the layout gives it.
				imgBusinessOpportunityVideoPlay.setVisibility(View.VISIBLE);
				imgBusinessOpportunityVideoPlay
						.setOnClickListener(onPlayVideoClickListener);
			}
			if (mCountryInfo.presentBusinessOpportunityPdfUrl != null
					&& mCountryInfo.presentBusinessOpportunityPdfUrl.length() > 0) {
				imgPresentBusinessOpportunityPdf
						.setOnClickListener(onBusinessOpportunityPdfClicked);
			}
			if (mCountryInfo.newBusinessRegisterUrl != null
					&& mCountryInfo.newBusinessRegisterUrl.length() > 0) {
				imgRegisterNewBusiness
						.setOnClickListener(onRegisterNewBusinessClickListener);
			}
			// Thumbnails load whether or not the matching link exists, because each loader checks
			// only its own image field.
			loadVideoThumb();
			loadPdfThumb();
			loadRegisterNewBusinessThumb();
		}
	}

	private void loadRegisterNewBusinessThumb() {
		if (mCountryInfo.newBusinessRegisterImageUrl != null
				&& mCountryInfo.newBusinessRegisterImageUrl.length() > 0) {
			// Plain concatenation with no separator added, so serverImageDir and the image name
			// must carry their own slashes.
			String url = Constants.MAIN_URL
					+ mCountryInfo.serverImageDir
					+ mCountryInfo.newBusinessRegisterImageUrl;
			// AQuery arguments are memory cache on, file cache on, target width 400 for
			// downsampling, and 0 for no fallback image.
			mAquery.id(imgRegisterNewBusiness).image(url, true,
					true, 400, 0, new BitmapAjaxCallback() {

						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							imgRegisterNewBusiness.setImageBitmap(bm);
						}

					});
		}

	}

	private void loadPdfThumb() {
		if (mCountryInfo.presentBusinessOpportunityImageUrl != null
				&& mCountryInfo.presentBusinessOpportunityImageUrl.length() > 0) {
			String url = Constants.MAIN_URL
					+ mCountryInfo.serverImageDir
					+ mCountryInfo.presentBusinessOpportunityImageUrl;
			mAquery.id(imgPresentBusinessOpportunityPdf).image(url,
					true, true, 400, 0, new BitmapAjaxCallback() {

						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							imgPresentBusinessOpportunityPdf.setImageBitmap(bm);
						}

					});
		}

	}

	private void loadVideoThumb() {
		if (mCountryInfo.businessOpportunityScreenshot != null
				&& mCountryInfo.businessOpportunityScreenshot.length() > 0) {
			String url = Constants.MAIN_URL
					+ mCountryInfo.serverImageDir
					+ mCountryInfo.businessOpportunityScreenshot;
			Log.i("video thumb", url);
			// The video thumbnail is requested at target width 800, double the other two images.
			mAquery.id(imgBusinessOpportunityVideo).image(url, true,
					true, 800, 0, new BitmapAjaxCallback() {

						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							imgBusinessOpportunityVideo.setImageBitmap(bm);
						}

					});
		}

	}

	private View.OnClickListener onBusinessOpportunityPdfClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String businessOpportunityPdfFile = mCountryInfo.presentBusinessOpportunityPdfUrl;
			if (businessOpportunityPdfFile != null
					&& businessOpportunityPdfFile.length() > 0) {
				// Drops everything up to and including the first '/', so "pdfs/plan.pdf" becomes
				// "plan.pdf". With no slash, indexOf gives -1, so +1 gives 0 and the whole name is
				// kept.
				businessOpportunityPdfFile = businessOpportunityPdfFile
						.substring(businessOpportunityPdfFile.indexOf("/") + 1);
				Log.i("BusinessOpportunityFragment", "isTablet: " + isTablet());
				// Tablets show the PDF in a fragment hosted by the activity; phones open
				// ViewPdfActivity. Both get the short name and the full download URL built from
				// the unstripped path.
				if (isTablet()) {
					((HomeActivity) getActivity())
							.showPdfDialog(businessOpportunityPdfFile, Constants.FILES_BASE_URL + mCountryInfo.presentBusinessOpportunityPdfUrl, null);
				} else {
					// Phone path, where ViewPdfActivity receives the short name as "PDF" and the
					// full download URL as "FILE_URL".
					Intent intent = new Intent(getActivity(),
							ViewPdfActivity.class);
					intent.putExtra("PDF",
							businessOpportunityPdfFile);
					intent.putExtra("FILE_URL",
							Constants.FILES_BASE_URL
									+ mCountryInfo.presentBusinessOpportunityPdfUrl);
					startActivity(intent);
				}
			}

		}
	};

	private View.OnClickListener onPlayVideoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The app's vnd.youtube URI is used only when a launchable YouTube app exists;
			// otherwise the stored URL goes to any ACTION_VIEW handler.
			if (isAppInstalled("com.google.android.youtube")) {
				String videoId = "";
				// The id is the text after the last '=', so "watch?v=abc123" gives "abc123". With
				// no '=', the id stays empty and the URI carries no video.
				if (mCountryInfo.businessOpportunityYoutubeUrl.contains("=")) {
					videoId = mCountryInfo.businessOpportunityYoutubeUrl
							.substring(mCountryInfo.businessOpportunityYoutubeUrl
									.lastIndexOf("=") + 1);
				}
				Log.i("videoId", videoId);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
				// Extra asking the YouTube app to open in full screen.
				intent.putExtra("force_fullscreen", true);
				startActivity(intent);
			} else {
				Intent videoClient = new Intent(Intent.ACTION_VIEW, Uri.parse(mCountryInfo.businessOpportunityYoutubeUrl));
				startActivity(videoClient);
			}
		}
	};

	private View.OnClickListener onRegisterNewBusinessClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A confirmation dialog shows the raw registration URL before the user leaves the app;
			// only Accept opens it.
			AlertDialog.Builder newDialog = new AlertDialog.Builder(
					getActivity());
			newDialog
					.setTitle(R.string.external_link_redirection_dialog_title);
			newDialog.setMessage(mCountryInfo.newBusinessRegisterUrl);
			newDialog.setPositiveButton(R.string.accept,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent browseIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(mCountryInfo.newBusinessRegisterUrl));
							startActivity(browseIntent);
							dialog.dismiss();
						}
					});
			newDialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			newDialog.show();
		}
	};

	private View.OnClickListener onBlackboardMenuClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("isTablet", "" + isTablet());
			// Tablets show the blackboard inside HomeActivity, while phones start
			// BlackboardActivity.
			if (isTablet()) {
				((HomeActivity) getActivity()).showBlackboardView(null, null);
			} else {
				Intent intent = new Intent(getActivity(),
						BlackboardActivity.class);
				startActivity(intent);
			}
		}
	};
	/**
	 * Returns true only when the package manager gives a launch intent, so a package installed
	 * without a launcher entry counts as absent.
	 */
	protected boolean isAppInstalled(String packagename) {
		Intent mIntent = getActivity().getPackageManager()
				.getLaunchIntentForPackage(packagename);
		if (mIntent != null) {
			return true;
		} else {
			return false;
		}
	}
}
