/*
 * Shows the earn-money screen: a video thumbnail, a PDF thumbnail, a set-goals image and an area
 * that starts the wizard. Country data comes from the host HomeActivity in onCreate.
 * onActivityCreated attaches each click handler only when its URL is non-empty, loads the
 * thumbnails, and requests help entries for the user's country. The response arrives in
 * onAqueryServiceSuccess, which parses it into mHelpInfoList and hands the raw text to the
 * application object. Tablets keep the wizard and PDF inside HomeActivity, while phones open
 * separate activities.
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

import com.bravimex.activities.EarnMoneyWizardActivity;
import com.bravimex.activities.HomeActivity;
import com.bravimex.activities.ViewPdfActivity;
import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.HelpInfo;
import com.bravimex.model.JsonEntities;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;

import java.util.ArrayList;

public class EarnMoneyFragment extends ParentFragment implements View.OnClickListener
{
	private AQuery mAquery;
	private View layoutStartWizard;
	private ImageView imgEarnMoneyVideoThumb;
	private CountryInfo mCountryInfo;
	private ImageView imgBuildAchievementsPdf;
	private ImageView imgSetOwnGoals;
	private ImageView imgEarnMoneyVideoPlay;

	/**
	 * Help entries parsed from the last help response; null until that response arrives.
	 */
	public ArrayList<HelpInfo> mHelpInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read here so onActivityCreated and the click listeners can use it; the host must be a
		// HomeActivity or the cast throws.
		mCountryInfo = ((HomeActivity) getActivity()).mCountryInfo;
		mAquery = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.earn_money_fragment_layout, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view)
	{
		super.initViews(view);
		Toolbar mToolbar = ((HomeActivity) getActivity()).mToolbar;
		// The pink navigation icon is set only when the host activity has a toolbar.
		if (mToolbar != null)
		{
			mToolbar.setNavigationIcon(R.drawable.ic_navigation_drawer_pink);
		}
		layoutStartWizard = view.findViewById(R.id.layoutStartWizard);
		layoutStartWizard.setOnClickListener(this);
		imgEarnMoneyVideoThumb = (ImageView) view.findViewById(R.id.imgEarnMoneyVideoThumb);
		imgEarnMoneyVideoPlay = (ImageView) view.findViewById(R.id.imgThumbPlay);

		imgBuildAchievementsPdf = (ImageView) view.findViewById(R.id.imgEarnMoneyPdf);
		imgSetOwnGoals = (ImageView) view.findViewById(R.id.imgSetOwnGoals);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without country data no handlers are attached and no thumbnails load, but help info is
		// still requested below.
		if (mCountryInfo != null)
		{
			if (mCountryInfo.earnMoneyYoutubeUrl != null && mCountryInfo.earnMoneyYoutubeUrl.length() > 0)
			{
				imgEarnMoneyVideoPlay.setVisibility(View.VISIBLE);
				imgEarnMoneyVideoPlay.setOnClickListener(onPlayVideoClickListener);
			}

			if (mCountryInfo.buildAchievementsPdfUrl != null && mCountryInfo.buildAchievementsPdfUrl.length() > 0)
			{
				imgBuildAchievementsPdf.setOnClickListener(onLoadPdfClickedListener);
			}

			if (mCountryInfo.setGoalsUrl != null && mCountryInfo.setGoalsUrl.length() > 0)
			{
				imgSetOwnGoals.setOnClickListener(onSetGoalsClickListener);
			}

			loadVideoThumb();
			loadPdfThumb();
			loadSetOwnGoalsThumb();
		}

		fetchHelpInfo();
	}

	private void fetchHelpInfo()
	{
		// The response reaches onAqueryServiceSuccess, which tells it apart by this URL prefix.
		mAqueryTask.sendRequest(Constants.GET_HELP_URL + Constants.COUNTRY_PARAM + user.mCountryId, null);
	}

	private void loadSetOwnGoalsThumb()
	{
		if (mCountryInfo.setGoalsImageUrl != null && mCountryInfo.setGoalsImageUrl.length() > 0)
		{
			String url = Constants.MAIN_URL + mCountryInfo.serverImageDir + mCountryInfo.setGoalsImageUrl;
			// Loaded through AQuery with memory and file caching at an 800-pixel target width; the
			// callback puts the bitmap on the goals image.
			mAquery.id(imgSetOwnGoals).image(url, true, true, 800, 0, new BitmapAjaxCallback()
			{
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
				{
					super.callback(url, iv, bm, status);
					imgSetOwnGoals.setImageBitmap(bm);
				}
			});
		}
	}

	private void loadPdfThumb()
	{
		if (mCountryInfo.buildAchievementsImageUrl != null && mCountryInfo.buildAchievementsImageUrl.length() > 0)
		{
			String url = Constants.MAIN_URL + mCountryInfo.serverImageDir + mCountryInfo.buildAchievementsImageUrl;
			// Same loading as the goals image, but at a 400-pixel target width.
			mAquery.id(imgBuildAchievementsPdf).image(url, true, true, 400, 0, new BitmapAjaxCallback()
			{
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
				{
					super.callback(url, iv, bm, status);
					imgBuildAchievementsPdf.setImageBitmap(bm);
				}
			});
		}
	}

	private void loadVideoThumb()
	{
		if (mCountryInfo.earnMoneyScreenShot != null && mCountryInfo.earnMoneyScreenShot.length() > 0)
		{
			String url = Constants.MAIN_URL + mCountryInfo.serverImageDir + mCountryInfo.earnMoneyScreenShot;
			Log.i("earnmoneyfragment", "video thumb url:" + url);
			mAquery.id(imgEarnMoneyVideoThumb).image(url, true, true, 800, 0, new BitmapAjaxCallback()
			{
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
				{
					super.callback(url, iv, bm, status);
					imgEarnMoneyVideoThumb.setImageBitmap(bm);
				}
			});
		}
	}

	/**
	 * Opens the video in the YouTube app when a launch intent exists for its package. Otherwise it
	 * hands the full URL to whatever app handles it.
	 */
	private View.OnClickListener onPlayVideoClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			if (isAppInstalled("com.google.android.youtube"))
			{
				String videoId = "";
				// The video id is the text after the last '=', so ".../watch?v=abc123" yields
				// "abc123"; a URL without '=' leaves the id empty.
				if (mCountryInfo.earnMoneyYoutubeUrl.contains("="))
				{
					int index = mCountryInfo.earnMoneyYoutubeUrl.lastIndexOf("=");
					videoId = mCountryInfo.earnMoneyYoutubeUrl.substring(index + 1);
				}
				Log.i("videoId", videoId);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
				intent.putExtra("force_fullscreen", true);
				startActivity(intent);
			}
			else
			{
				Intent videoClient = new Intent(Intent.ACTION_VIEW, Uri.parse(mCountryInfo.earnMoneyYoutubeUrl));
				startActivity(videoClient);
			}
		}
	};

	private View.OnClickListener onLoadPdfClickedListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			String buildAchievementsPdfFile = mCountryInfo.buildAchievementsPdfUrl;
			if (buildAchievementsPdfFile != null && buildAchievementsPdfFile.length() > 0)
			{
				// The file name is the text after the first '/': "docs/guide.pdf" gives
				// "guide.pdf", and a path with no '/' is kept whole since indexOf returns -1. The
				// download URL still uses the unmodified path.
				buildAchievementsPdfFile = buildAchievementsPdfFile.substring(buildAchievementsPdfFile.indexOf("/") + 1);
				if (isTablet())
				{
					((HomeActivity) getActivity()).showPdfDialog(buildAchievementsPdfFile, Constants.FILES_BASE_URL + mCountryInfo.buildAchievementsPdfUrl, getString(R.string.construye_grandes_logros));
				}
				else
				{
					// Phones open ViewPdfActivity, which receives the file name, download URL and
					// title as extras.
					Intent intent = new Intent(getActivity(), ViewPdfActivity.class);
					intent.putExtra("PDF", buildAchievementsPdfFile);
					intent.putExtra("FILE_URL", Constants.FILES_BASE_URL + mCountryInfo.buildAchievementsPdfUrl);
					intent.putExtra("PAGE_TITLE", getString(R.string.construye_grandes_logros));
					startActivity(intent);
				}
			}
		}
	};

	protected boolean isAppInstalled(String packageName)
	{
		// A launch intent from the package manager serves as the test for the app being installed.
		Intent mIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
		if (mIntent != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private View.OnClickListener onSetGoalsClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Shows the goals URL in a confirmation dialog and opens it in a browser only after
			// Accept.
			AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
			newDialog.setTitle(R.string.external_link_redirection_dialog_title);
			newDialog.setMessage(mCountryInfo.setGoalsUrl);

			newDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCountryInfo.setGoalsUrl));
					startActivity(browseIntent);
					dialog.dismiss();
				}
			});

			newDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			newDialog.show();
		}
	};

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		switch (id)
		{
			case R.id.layoutStartWizard:
				// Tablets show the gold mine flow inside HomeActivity; phones start the wizard
				// activity.
				if (isTablet())
				{
					((HomeActivity) getActivity()).showGoldMineFragment();
				}
				else
				{
					startActivity(new Intent(getActivity(), EarnMoneyWizardActivity.class));
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onAqueryServiceSuccess(String url, Object object)
	{

		super.onAqueryServiceSuccess(url, object);

		Gson gson = new Gson();

		// Only the help request is handled here. Its JSON is parsed through JsonEntities, and the
		// raw text is also stored in the application.
		if (url.contains(Constants.GET_HELP_URL))
		{
			mHelpInfoList = gson.fromJson(object.toString(), JsonEntities.class).getmHelpInfo();
			Log.i("helpInfoFromServer", object.toString());
			mBravimexApplication.setHelpInfo(object.toString());
		}
	}
}
