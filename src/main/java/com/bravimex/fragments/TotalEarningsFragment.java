/*
 * Shows one prospect's projected earnings, using the CountryInfo and ProspectData taken from the
 * parent GoldmineFragment. A performance bonus percentage is picked from the country's point tiers
 * and applied to both initial and earned points. The result then heads three monthly rows, each
 * showing a coupon amount alone and that amount plus the total bonus. Continue logs the prospect
 * as JSON and asks the parent to show the checklist; Back pops the parent's child back stack.
 */
package com.bravimex.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.helpers.Util;
import com.bravimex.interfaces.OnFragmentBackPressedListener;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.MonthCoupon;
import com.bravimex.model.ProspectData;
import com.google.gson.Gson;

public class TotalEarningsFragment extends ParentFragment implements
		View.OnClickListener, OnFragmentBackPressedListener {
	
	private Button btnContinue;
	private Button btnBack;
	private TextView txtTotalBonus;
	private TextView txtTotalPoints;
	private LinearLayout mMonthCouponFastTrackLayout;
	private LinearLayout mAchievementLayout;
	private CountryInfo mCountryInfo;
	private ProspectData mProspectData;
	private LayoutInflater mInflater;
	private float mTotalBonus;
	private TextView txtTitleProspect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent fragment must be a GoldmineFragment; both data objects are shared with it,
		// not copied.
		mCountryInfo = ((GoldmineFragment)getParentFragment()).mCountryInfo;
		mProspectData = ((GoldmineFragment)getParentFragment()).mProspectData;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.total_earnings_fragment_layout,
				container, false);
		initViews(view);
		// Kept for onActivityCreated, which runs after this method and inflates the monthly rows.
		mInflater = inflater;
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		btnContinue = (Button) view.findViewById(R.id.btnContinue);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		txtTotalBonus = (TextView) view.findViewById(R.id.txtTotalBonus);
		txtTotalPoints = (TextView) view.findViewById(R.id.txtTotalPoints);
		mMonthCouponFastTrackLayout = (LinearLayout) view
				.findViewById(R.id.monthCouponFastTrackLayout);
		mAchievementLayout = (LinearLayout) view
				.findViewById(R.id.achievementLayout);
		btnContinue.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		txtTitleProspect = (TextView) view.findViewById(R.id.txtTitleProspect);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		txtTitleProspect.setText(mProspectData.name +getString(R.string.total_earnings_title_text)); 
		loadEarningsData();
	}

	private void loadEarningsData() {
		// Must run first because it sets mTotalBonus, which the achievement rows below add to each
		// coupon amount.
		loadBonusData();
		txtTotalPoints.setText("Puntos Grupales: " + " "
				+ Util.getFormattedString(mProspectData.totalPoints+mCountryInfo.initialPoints));

		// Exactly three months are shown, so mMonthCoupon must hold at least three entries.
		for (int i = 0; i < 3; i++) {
			int actualMonth = i + 1;
			MonthCoupon monthCoupon = mCountryInfo.mMonthCoupon.get(i);
			// Each month inflates two separate rows from the same layout, one for each of the two
			// containers.
			View earningsView = mInflater.inflate(R.layout.earning_month_bonus_layout, null);
			View achievementView = mInflater.inflate(R.layout.earning_month_bonus_layout, null);
			
			((TextView)earningsView.findViewById(R.id.txtMonth)).setText(getString(R.string.month)+ " "+actualMonth+": ");
			((TextView)earningsView.findViewById(R.id.txtEarning)).setText(Util.getFormattedPrice(mCountryInfo.currency, 
					mCountryInfo.centsSeparatorSymbol,mCountryInfo.thousandSeparatorSymbol, monthCoupon.mount));
			mMonthCouponFastTrackLayout.addView(earningsView);
			
			((TextView)achievementView.findViewById(R.id.txtMonth)).setText(getString(R.string.month)+ " "+actualMonth+": ");
			((TextView)achievementView.findViewById(R.id.txtEarning)).setText(Util.getFormattedPrice(mCountryInfo.currency, 
					mCountryInfo.centsSeparatorSymbol,mCountryInfo.thousandSeparatorSymbol, (monthCoupon.mount+mTotalBonus)));
			mAchievementLayout.addView(achievementView);
		}


	}

	/**
	 * The chosen tier is the one whose mount is at or below totalPoints while the next tier's
	 * mount is above it; tiers are assumed to be sorted by ascending mount. With mounts 0, 1000,
	 * 5000 and percents 5, 10, 15, totalPoints 2000 picks 10 and 6000 picks 15. An empty tier list
	 * leaves the percentage at 0, which makes the bonus 0.
	 */
	private void loadBonusData() {

		int count = 0;
		int percentage = 0;
		float initialPointsBonus = 0;
		for (int i = 0; i < mCountryInfo.mPerformanceBonus.size(); i++) {
			if (i == (mCountryInfo.mPerformanceBonus.size() - 1)) {
				if (mProspectData.totalPoints >= mCountryInfo.mPerformanceBonus
						.get(i).mount) {
					percentage = mCountryInfo.mPerformanceBonus.get(i).percent;
					break;

				}
			} else {
				if (mProspectData.totalPoints >= mCountryInfo.mPerformanceBonus
						.get(i).mount
						&& mProspectData.totalPoints < mCountryInfo.mPerformanceBonus
								.get(i + 1).mount) {
					percentage = mCountryInfo.mPerformanceBonus.get(i).percent;
					break;
				}
				
			}

			// The counter only reaches the list size on the last pass when even the top tier was
			// not reached, for example points below the first mount.
			count++;
			// no matching range: fall back to the first bonus level
			if (count == mCountryInfo.mPerformanceBonus.size()) {
				percentage = mCountryInfo.mPerformanceBonus.get(0).percent;
				
			}
		}
		
		initialPointsBonus = ((mCountryInfo.pvbv * mCountryInfo.initialPoints)*percentage)/100.0F;
		float earnedPointsBonus = ((mCountryInfo.pvbv * mProspectData.totalPoints)*percentage)/100.0F;
		mTotalBonus = initialPointsBonus + earnedPointsBonus;
		txtTotalBonus.setText(Util.getFormattedPrice(mCountryInfo.currency,
				mCountryInfo.centsSeparatorSymbol,mCountryInfo.thousandSeparatorSymbol,mTotalBonus));
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			getParentFragment().getChildFragmentManager().popBackStackImmediate();
			break;
		case R.id.btnContinue:
			Gson gson = new Gson();
			String json = gson.toJson(mProspectData);
			Log.i("prospectdata", json);
			showCheckListFragment();
			break;
		}
	}

	private void showCheckListFragment() {
		((GoldmineFragment)getParentFragment()).showCheckListFragment();
	}

	@Override
	public boolean allowBackPress() {
		return true;
	}

}
