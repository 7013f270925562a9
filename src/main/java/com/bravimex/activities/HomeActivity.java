/*
 * Main screen with a navigation drawer that swaps top-level fragments into contentFrame and offers
 * methods that push detail fragments onto the back stack: PDF viewer, blackboard, browse list,
 * goldmine and read-more image. On creation it selects the home menu item, requests country info
 * for the current user's country, and loads any cached country info from the application. When the
 * country info response arrives, it saves newer data to application preferences, creates the
 * files/pdf directory and downloads the two country PDFs unless a file with the same name is
 * already there. The goldmine and blackboard fields keep the last such fragments so back presses
 * can be routed to them.
 */
package com.bravimex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bravimex.es.R;
import com.bravimex.fragments.BlackboardFragment;
import com.bravimex.fragments.BrandsFragment;
import com.bravimex.fragments.BrowseBlackboardFragment;
import com.bravimex.fragments.BusinessOpportunityFragment;
import com.bravimex.fragments.EarnMoneyFragment;
import com.bravimex.fragments.GoldmineFragment;
import com.bravimex.fragments.HomeFragment;
import com.bravimex.fragments.ReadMoreImageFragment;
import com.bravimex.fragments.SettingsFragment;
import com.bravimex.fragments.ViewPdfFragment;
import com.bravimex.helpers.Constants;
import com.bravimex.helpers.Util;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.JsonEntities;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class HomeActivity extends ParentActivity implements View.OnClickListener {

	public Toolbar mToolbar;
	private ActionBarDrawerToggle mActionBarDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private View mDrawerMenuView;

	private View mTxtMenuHome;
	private View mTxtMenuBusinessOpportunity;
	private View mTxtMenuEarnMoney;
	private View mTxtMenuBrands;
	private View mTxtMenuSettings;
	public CountryInfo mCountryInfo;
	private View mSelectedMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Must run before performClick, because it assigns mTxtMenuHome and wires the click
		// listeners.
		initViews();

		// Goes through onClick; mSelectedMenu is still null, so HomeFragment is shown and the Home
		// item is marked selected.
		mTxtMenuHome.performClick();

		// check if any updates available for country info, if so
		// download business opportunity and Build your achievements pdf.
		fetchCountryInfo();

		// Fills mCountryInfo from the JSON previously stored by setCountryInfo;
		// onAqueryServiceSuccess also assigns it from the live response. Null or empty cache
		// leaves the field unset.
		String countryInfo = mBravimexApplication.getCountryInfo();
		if (countryInfo != null && countryInfo.length() > 0) {
			Gson gson = new Gson();
			mCountryInfo = gson.fromJson(countryInfo, JsonEntities.class)
					.getmCountryInfo();
		}
	}

	/**
	 * Relies on blackboardFragment having been set by showBlackboardView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			Log.i("HomeActivity", requestCode+", "+resultCode+", "+data.getStringExtra("FILE_NAME"));
			blackboardFragment.loadFile(data.getStringExtra("FILE_NAME"), data.getStringExtra("FILE_PATH"));
		}
	}
	
	/**
	 * The drawer and its toggle are set up only when the layout has a toolbar; otherwise
	 * mDrawerLayout stays null, which onClick checks. The menu items are wired in either case.
	 */
	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbarLayout);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			mToolbar.setNavigationIcon(R.drawable.ic_navigation_drawer_white);

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			mDrawerMenuView = findViewById(R.id.drawerMenuView);

			// Both drawer callbacks are empty overrides; the toggle is used only to link the
			// toolbar's navigation icon to the drawer.
			mActionBarDrawerToggle = new ActionBarDrawerToggle(this,
					mDrawerLayout, mToolbar, R.string.open_menu,
					R.string.close_menu) {

				public void onDrawerOpened(View drawerView) {

				}

				@Override
				public void onDrawerClosed(View drawerView) {

				}
			};

			mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);

		}
		initNavigationDrawerMenu();
	}

	/**
	 * All five menu items share this activity's onClick, which tells them apart by view id.
	 */
	private void initNavigationDrawerMenu() {

		mTxtMenuHome = findViewById(R.id.txtMenuHome);
		mTxtMenuBusinessOpportunity = findViewById(R.id.txtMenuBusinessOpportunity);
		mTxtMenuEarnMoney = findViewById(R.id.txtMenuEarnMoney);
		mTxtMenuBrands = findViewById(R.id.txtMenuBrands);
		mTxtMenuSettings = findViewById(R.id.txtMenuSettings);

		mTxtMenuHome.setOnClickListener(this);
		mTxtMenuBusinessOpportunity.setOnClickListener(this);
		mTxtMenuEarnMoney.setOnClickListener(this);
		mTxtMenuBrands.setOnClickListener(this);
		mTxtMenuSettings.setOnClickListener(this);
	}

	/**
	 * Re-tapping the already selected item skips the fragment switch but still reapplies selection
	 * and closes the drawer. Example: with Home selected, tapping Brands shows BrandsFragment,
	 * deselects Home, selects Brands and closes the drawer.
	 */
	@Override
	public void onClick(View v) {

		if (mSelectedMenu != v) {
			switch (v.getId()) {
			case R.id.txtMenuHome:
				showHomeFragment();
				break;
			case R.id.txtMenuBusinessOpportunity:
				showBusinessOpportunityFragment();
				break;
			case R.id.txtMenuEarnMoney:
				showEarnMoneyFragment();
				break;
			case R.id.txtMenuBrands:
				showBrandsFragment();
				break;
			case R.id.txtMenuSettings:
				showSettingsFragment();
				break;
			default:
				break;
			}
		}
		// The previous item is cleared before the new one is marked; for LinearLayout items, the
		// view tagged imgNavArrow is looked up in the item's parent and hidden.
		if (mSelectedMenu != null) {
			mSelectedMenu.setSelected(false);
			if (mSelectedMenu instanceof LinearLayout) {
				((LinearLayout) mSelectedMenu.getParent()).findViewWithTag(
						"imgNavArrow").setVisibility(View.GONE);
			}
		}
		mSelectedMenu = v;
		v.setSelected(true);

		// Shows the arrow indicator for the newly selected item, mirroring the hide step above.
		if (mSelectedMenu instanceof LinearLayout) {
			((LinearLayout) mSelectedMenu.getParent()).findViewWithTag(
					"imgNavArrow").setVisibility(View.VISIBLE);
		}

		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mDrawerMenuView);
		}

	}

	private void showSettingsFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		SettingsFragment fragment = new SettingsFragment();
		// replace without addToBackStack, so switching between top-level menu screens builds no
		// back history.
		transaction.replace(R.id.contentFrame, fragment, "");
		transaction.commit();
	}

	private void showBrandsFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		BrandsFragment fragment = new BrandsFragment();
		transaction.replace(R.id.contentFrame, fragment, "");
		transaction.commit();
	}

	private void showEarnMoneyFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		EarnMoneyFragment fragment = new EarnMoneyFragment();
		transaction.replace(R.id.contentFrame, fragment, null);
		transaction.commit();
	}

	private void showBusinessOpportunityFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		BusinessOpportunityFragment fragment = new BusinessOpportunityFragment();
		transaction.replace(R.id.contentFrame, fragment, null);
		transaction.commit();
	}

	private void showHomeFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		HomeFragment fragment = new HomeFragment();
		transaction.replace(R.id.contentFrame, fragment, null);
		transaction.commit();
	}

	
	/**
	 * Set only by showGoldMineFragment and showBlackboardView and never cleared; onBackPressed
	 * uses isAdded to tell whether they are still attached.
	 */
	GoldmineFragment goldmineFragment;
	BlackboardFragment blackboardFragment;
	
	/**
	 * Goldmine gets first say: if its onBackPressed returns true, default back handling runs,
	 * otherwise the press is consumed. An attached blackboard shows its exit dialog instead of
	 * going back. Anything else uses the default.
	 */
	@Override
	public void onBackPressed() {
		if(goldmineFragment != null && goldmineFragment.isAdded()){
			if(goldmineFragment.onBackPressed())
				super.onBackPressed();
		}else if(blackboardFragment != null && blackboardFragment.isAdded()){
			blackboardFragment.showExitConfirmDialog();
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * The request URL is GET_COUNTRY_INFO_URL followed by COUNTRY_PARAM and the user's country id;
	 * the response arrives through onAqueryServiceSuccess.
	 */
	public void fetchCountryInfo() {
		int countryId = user.mCountryId;
		mAqueryTask
				.sendRequest(
						Constants.GET_COUNTRY_INFO_URL + Constants.COUNTRY_PARAM
								+ countryId, null);
	}

	/**
	 * super logs the response and dismisses the progress dialog. The url is matched with contains
	 * because the request URL has the country parameter appended.
	 */
	@Override
	public void onAqueryServiceSuccess(String url, Object object) {
		super.onAqueryServiceSuccess(url, object);

		Gson gson = new Gson();
		// check if any update available for country info api
		if (url.contains(Constants.GET_COUNTRY_INFO_URL)) {
			mCountryInfo = gson.fromJson(object.toString(), JsonEntities.class)
					.getmCountryInfo();
			int countryId = mBravimexApplication.getCountryId();
			// check any updates available for the selected country id.
			if (Util.getTimeStamp(mCountryInfo.modifiedDate) > mBravimexApplication
					.getAppModified(Constants.COUNTRY_INFO_MODIFIED)
					|| countryId != mCountryInfo.countryId) {
				mBravimexApplication
						.setAppPreferences(
								Constants.COUNTRY_INFO_MODIFIED,
								Util.getTimeStamp(mCountryInfo.modifiedDate));
				mBravimexApplication.setCountryInfo(object.toString());
				mBravimexApplication.setAppPreferences("countryId", mCountryInfo.countryId);
			}
			
			// check if directory exists, if its available do nothing. if not,
			// create directory.
			File f = new File(getFilesDir() + "/pdf");
			f.mkdirs();

			// check if build your achievement is available in the app private
			// folder or not.
			// if not download the build your achievement pdf file from cms.
			downloadBuildAchievementPdf();

			// check if business opportunity pdf file is available in the app
			// private folder or not.
			// if not download the business opportunity pdf file from cms.
			downloadBusinessOpportunityPdf();
		}
	}

	/**
	 * Derives the local name from the URL by dropping everything up to the first slash, then
	 * downloads only if no plain file in files/pdf has that name, ignoring case. Example:
	 * "uploads/build.pdf" gives "build.pdf". A value with no slash gives indexOf -1, so
	 * substring(0) keeps the whole string.
	 */
	private void downloadBuildAchievementPdf() {
		File fileDir = new File(getFilesDir() + "/pdf");
		FileFilter filter = new FileFilter() {
			public boolean accept(File file) {
				return file.isFile();
			}
		};

		File[] files = fileDir.listFiles(filter);
		// check if build your achievement pdf is available in the apps
		// private folder
		// if not available, then download file and save in the app private
		// folder with
		// the name of pdf file
		String buildAchievementPdfFile = mCountryInfo.buildAchievementsPdfUrl;

		// A missing or empty URL means there is nothing to download.
		if (buildAchievementPdfFile != null && buildAchievementPdfFile.length() > 0) {
			buildAchievementPdfFile = buildAchievementPdfFile
					.substring(buildAchievementPdfFile.indexOf("/") + 1);
		} else {
			return;
		}

		Log.i("buildAchievementPdfFile", buildAchievementPdfFile + "");
		boolean isBuildAchievementPdfExists = false;

		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equalsIgnoreCase(buildAchievementPdfFile)) {
				isBuildAchievementPdfExists = true;
				break;
			}
		}

		if (!isBuildAchievementPdfExists) {
			File pdfDir = new File(getFilesDir() + "/pdf");
			File targetFile = new File(pdfDir, buildAchievementPdfFile);
			// Rejects a name that resolves outside the pdf folder; for example, "../x.pdf"
			// resolves into the files directory and is refused.
			if (!isInsideDir(pdfDir, targetFile)) {
				Log.e("buildachievement", "Invalid file name: " + buildAchievementPdfFile);
				return;
			}

			AQuery aq = new AQuery(this);

			// The download URL uses the full stored path, not the trimmed file name. The callback
			// gets a null file on failure and only logs either outcome.
			aq.download(Constants.FILES_BASE_URL
					+ mCountryInfo.buildAchievementsPdfUrl, targetFile,
					new AjaxCallback<File>() {
						@Override
						public void callback(String url, File file,
								AjaxStatus status) {
							if (file != null) {
								Log.i("buildachievement downloaded", file.getName()
										+ ": " + file.length());
							} else {
								Log.e("buildachievement", "Failed");
							}
						}
					});
		}
	}

	/**
	 * Same flow as downloadBuildAchievementPdf, using presentBusinessOpportunityPdfUrl for both
	 * the local name and the download URL.
	 */
	private void downloadBusinessOpportunityPdf() {
		File fileDir = new File(getFilesDir() + "/pdf");
		FileFilter filter = new FileFilter() {
			public boolean accept(File file) {
				return file.isFile();
			}
		};

		File[] files = fileDir.listFiles(filter);
		String businessOpportunityPdfFile = mCountryInfo.presentBusinessOpportunityPdfUrl;

		if (businessOpportunityPdfFile != null && businessOpportunityPdfFile.length() > 0) {
			businessOpportunityPdfFile = businessOpportunityPdfFile.substring(businessOpportunityPdfFile.indexOf("/") + 1);
		} else {
			return;
		}

		Log.i("opportunityPdf", businessOpportunityPdfFile+"");
		boolean isBusinessOpportunityPdfExists = false;

		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equalsIgnoreCase(businessOpportunityPdfFile)) {
				Log.i("opportunityPdf", "file exists");
				isBusinessOpportunityPdfExists = true;
				break;
			}
		}

		if (!isBusinessOpportunityPdfExists) {
			File pdfDir = new File(getFilesDir() + "/pdf");
			File targetFile = new File(pdfDir, businessOpportunityPdfFile);
			if (!isInsideDir(pdfDir, targetFile)) {
				Log.e("opportunityPdf", "Invalid file name: " + businessOpportunityPdfFile);
				return;
			}

			AQuery aq = new AQuery(this);

			aq.download(Constants.FILES_BASE_URL
					+ mCountryInfo.presentBusinessOpportunityPdfUrl, targetFile,
					new AjaxCallback<File>() {
						@Override
						public void callback(String url, File file,
								AjaxStatus status) {
							if (file != null) {
								Log.i("buildachievement downloaded", file.getName()
										+ ": " + file.length());
							} else {
								Log.e("buildachievement", "Failed");
							}
						}
					});
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparison. The trailing separator
	 * stops a sibling such as files/pdfold from matching files/pdf. Any IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Replaces the content area with a ViewPdfFragment on the back stack rather than opening a
	 * dialog, so back returns to the previous screen.
	 */
	public void showPdfDialog(String fileName, String fileUrl, String pageTitle) {
		Log.i("HomeActivity", "showPdfDialogCalled: "+fileName);
		ViewPdfFragment fragment = ViewPdfFragment.newInstance(fileName,
				fileUrl, pageTitle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.contentFrame, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Creates a new fragment on each call and keeps it for onBackPressed, onActivityResult and
	 * loadSelectedBlackboard. Arguments are attached only when fileName is non-null; filePath is
	 * passed as given.
	 */
	public void showBlackboardView(String fileName, String filePath){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		blackboardFragment = new BlackboardFragment();
		if (fileName != null) {
			Bundle bundle = new Bundle();
			bundle.putString("fileName", fileName);
			bundle.putString("filePath", filePath);

			blackboardFragment.setArguments(bundle);
		}
		ft.replace(R.id.contentFrame, blackboardFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Returns null until showBlackboardView has run; afterwards it returns the most recent
	 * instance, even after that instance has been removed.
	 */
	public BlackboardFragment getBlackboardFragment(){
		return blackboardFragment;
	}
	
	/**
	 * Does nothing until a blackboard fragment has been created.
	 */
	public void loadSelectedBlackboard(String fileName, String filePath){
		if(blackboardFragment != null){
			blackboardFragment.loadFile(fileName, filePath);
			Log.i("loadSelectedBlackboard called", fileName+", "+filePath);
		}
	}
	
	/**
	 * The browse fragment is not kept in a field, so back presses on it fall through to the
	 * default handling.
	 */
	public void showBrowseBlackboardView(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.contentFrame, new BrowseBlackboardFragment());
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Kept in goldmineFragment so onBackPressed can ask it first.
	 */
	public void showGoldMineFragment(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		goldmineFragment = new GoldmineFragment();
		ft.replace(R.id.contentFrame, goldmineFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * The title and image URL go to the fragment under the PAGE_TITLE and IMAGE_URL argument keys.
	 */
	public void loadReadMoreImage(String pageTitle, String imgUrl) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ReadMoreImageFragment readMoreImageFragment = new ReadMoreImageFragment();

		Bundle bundle = new Bundle();
		bundle.putString("PAGE_TITLE", pageTitle);
		bundle.putString("IMAGE_URL", imgUrl);

		readMoreImageFragment.setArguments(bundle);

		ft.replace(R.id.contentFrame, readMoreImageFragment);

		ft.addToBackStack(null);

		ft.commit();
	}

	/**
	 * The passed view is ignored. It always goes through onClick with the Home item, so
	 * HomeFragment is shown unless Home is already selected.
	 */
	public void selectMenuFromSettings(View v) {
		onClick(mTxtMenuHome);
	}
	
}
