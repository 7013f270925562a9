package com.bravimex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.helpers.Util;
import com.bravimex.interfaces.OnFragmentBackPressedListener;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.JsonEntities;
import com.bravimex.model.PackageInfo;
import com.bravimex.model.ProspectData;
import com.google.gson.Gson;

/**
 * Hosts the prospect wizard. The steps are child fragments in goldmineContainer: the first one,
 * ProspectusFragment, is added without back stack and every later step replaces it and goes on the
 * child back stack. The steps read the prospect, country and package info from this fragment.
 */
public class GoldmineFragment extends ParentFragment {

	public ProspectData mProspectData;
	public CountryInfo mCountryInfo;
	public PackageInfo mPackageInfo;
	public Toolbar mToolbarPackage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gson gson = new Gson();

		// The country info stored by HomeActivity
		String countryInfo = mBravimexApplication.getCountryInfo();
		// Missing or empty stored JSON leaves mCountryInfo null.
		if (countryInfo != null && countryInfo.length() > 0) {
			mCountryInfo = gson.fromJson(countryInfo, JsonEntities.class)
					.getmCountryInfo();
		}

		// The stored package info, refreshed from the cms below
		String packageInfo = mBravimexApplication.getPackageInfo();
		if (packageInfo != null && packageInfo.length() > 0) {
			mPackageInfo = gson.fromJson(packageInfo, JsonEntities.class)
					.getmPackageInfo();
		}

		// The request is sent on every create. Until the reply arrives, mPackageInfo is the stored
		// copy or null.
		mAqueryTask.sendRequest(Constants.GET_PACKAGES_URL
				+ Constants.COUNTRY_PARAM + user.mCountryId, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.goldmine_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mToolbarPackage = (Toolbar) view.findViewById(R.id.toolbarPackage);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first step is added once; when the view is created again the steps are kept by the
		// child fragment manager.
		if (getChildFragmentManager().findFragmentById(R.id.goldmineContainer) == null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(R.id.goldmineContainer, new ProspectusFragment());
			ft.commit();
		}
	}

	public void showConsumptionFragment(boolean showExpenditure) {
		ConsumptionFragment fragment = new ConsumptionFragment();
		Bundle bundle = new Bundle();
		// This key must match the one ConsumptionFragment reads.
		bundle.putBoolean("SHOW_EXPENDITURE", showExpenditure);
		fragment.setArguments(bundle);
		showStep(fragment);
	}

	public void showRecommendedFragment() {
		showStep(new RecommendedFragment());
	}

	public void showFastTrackFragment() {
		showStep(new FastTrackFragment());
	}

	public void showTotalEarningsFragment() {
		showStep(new TotalEarningsFragment());
	}

	public void showCheckListFragment() {
		showStep(new CheckListFragment());
	}

	public void showPdfFragment() {
		showStep(new WizardPdfFragment());
	}

	public void showFinalizationFragment() {
		showStep(new FinalizationFragment());
	}

	/**
	 * Every later step goes on the child back stack, so back returns to the previous step.
	 * ProspectusFragment is never on that stack, and reaching it is the one case where
	 * onBackPressed reports true.
	 */
	private void showStep(Fragment fragment) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.goldmineContainer, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Goes one step back in the wizard.
	 * 
	 * @return true when there is no step left to go back to, so the host may go back itself
	 */
	public boolean onBackPressed() {
		FragmentManager fm = getChildFragmentManager();
		// An empty back stack means ProspectusFragment is showing.
		if (fm.getBackStackEntryCount() > 0) {
			Fragment fragment = fm.findFragmentById(R.id.goldmineContainer);
			// A step may keep the back key, e.g. to close its package detail first.
			if (fragment instanceof OnFragmentBackPressedListener
					&& !((OnFragmentBackPressedListener) fragment).allowBackPress()) {
				return false;
			}
			// The pop is synchronous, so a quick second back press already sees the shorter stack.
			fm.popBackStackImmediate();
			return false;
		}
		return true;
	}

	@Override
	public void onAqueryServiceSuccess(String url, Object object) {
		super.onAqueryServiceSuccess(url, object);

		Gson gson = new Gson();
		// contains() matches any URL that includes the packages URL, which covers the country
		// parameter. Other replies reach only the parent class.
		if (url.contains(Constants.GET_PACKAGES_URL)) {
			PackageInfo packageInfo = gson.fromJson(object.toString(),
					JsonEntities.class).getmPackageInfo();
			if (packageInfo != null) {
				long timestamp = Util.getTimeStamp(packageInfo.modifiedDate);
				// store the package info when it is newer or for another country
				if (timestamp > mBravimexApplication
						.getAppModified(Constants.PACKAGE_INFO_MODIFIED)
						|| mPackageInfo == null
						|| mPackageInfo.mCountryId != packageInfo.mCountryId) {
					mBravimexApplication.setPackageInfo(object.toString());
					mBravimexApplication.setAppPreferences(
							Constants.PACKAGE_INFO_MODIFIED, (double) timestamp);
				}
				// The in-memory copy always follows the latest non-null reply, even when it is not
				// stored.
				mPackageInfo = packageInfo;
			}
		}
	}

}
