/*
 * Shows one wizard step: a title built from the prospect's name, then one row per month coupon of
 * the country with its amount formatted in the country's currency and separators. onCreate copies
 * the country and prospect info from the parent GoldmineFragment, onCreateView inflates the layout
 * and wires both buttons, and onActivityCreated fills the title and rows. Continue asks the parent
 * to push the total earnings step; Back pops the parent's child back stack.
 */
package com.bravimex.fragments;

import android.os.Bundle;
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

/**
 * Wizard step between the recommended packages and the total earnings: lists the country's month
 * coupons, each number with its amount in the country's price format.
 */
public class FastTrackFragment extends ParentFragment implements
		View.OnClickListener, OnFragmentBackPressedListener {

	private Button btnContinue;
	private Button btnBack;
	private TextView txtTitleProspect;
	private LinearLayout mMonthCouponLayout;
	private CountryInfo mCountryInfo;
	private ProspectData mProspectData;
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The casts need the parent to be a GoldmineFragment, and that parent must already hold
		// the info when this step is created, since onActivityCreated dereferences both fields.
		mCountryInfo = ((GoldmineFragment) getParentFragment()).mCountryInfo;
		mProspectData = ((GoldmineFragment) getParentFragment()).mProspectData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so onActivityCreated can inflate one coupon row per month after the view exists.
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fast_track_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		btnContinue = (Button) view.findViewById(R.id.btnContinue);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		txtTitleProspect = (TextView) view.findViewById(R.id.txtTitleProspect);
		mMonthCouponLayout = (LinearLayout) view
				.findViewById(R.id.layoutMonthCoupons);
		btnContinue.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The name and the resource text are joined with nothing between them, so the resource
		// text supplies any spacing.
		txtTitleProspect.setText(mProspectData.name
				+ getString(R.string.wizard_fast_track_title_text));

		// A null coupon list leaves the coupon layout empty instead of throwing.
		if (mCountryInfo.mMonthCoupon != null) {
			for (MonthCoupon monthCoupon : mCountryInfo.mMonthCoupon) {
				// Inflated without a parent, so the row gets the LinearLayout's default layout
				// params from addView; for coupon number 2 the label reads the month text, a
				// space, then "2: ".
				View couponView = mInflater.inflate(
						R.layout.earning_month_bonus_layout, null);
				((TextView) couponView.findViewById(R.id.txtMonth))
						.setText(getString(R.string.month) + " "
								+ monthCoupon.number + ": ");
				((TextView) couponView.findViewById(R.id.txtEarning))
						.setText(Util.getFormattedPrice(mCountryInfo.currency,
								mCountryInfo.centsSeparatorSymbol,
								mCountryInfo.thousandSeparatorSymbol,
								monthCoupon.mount));
				// Rows go into the layout just inflated by onCreateView, so coming back to this
				// step from the back stack builds a new list rather than doubling the old one.
				mMonthCouponLayout.addView(couponView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:
			((GoldmineFragment) getParentFragment()).showTotalEarningsFragment();
			break;
		case R.id.btnBack:
			// Pops the parent's child back stack at once, the same step back
			// GoldmineFragment.onBackPressed takes.
			getParentFragment().getChildFragmentManager()
					.popBackStackImmediate();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean allowBackPress() {
		// Always true, so GoldmineFragment.onBackPressed pops this step without it keeping the
		// key.
		return true;
	}

}
