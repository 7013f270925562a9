/*
 * Builds the wizard's pages by position, with fixed fragments at positions 0, 1, 3, 4, 5 and 7 and
 * a BrandItemFragment at every other position. The page count comes from the constructor or from
 * updateSize.
 */
package com.bravimex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bravimex.fragments.BrandItemFragment;
import com.bravimex.fragments.CheckListFragment;
import com.bravimex.fragments.ConsumptionFragment;
import com.bravimex.fragments.FastTrackFragment;
import com.bravimex.fragments.FinalizationFragment;
import com.bravimex.fragments.ParentFragment;
import com.bravimex.fragments.ProspectusFragment;
import com.bravimex.fragments.TotalEarningsFragment;

public class WizardViewPagerAdapter extends FragmentStatePagerAdapter {
	int size = 0;

	public WizardViewPagerAdapter(FragmentManager fm, int size) {
		super(fm);
		this.size = size;
	}

	@Override
	public Fragment getItem(int position) {
		ParentFragment fragment;
		// Positions 2 and 6, and any position of 8 or more, fall to the default; each call creates
		// a new fragment.
		switch (position) {
		case 0:
			fragment = new ProspectusFragment();
			break;
		case 1:
			fragment = new ConsumptionFragment();
			break;
		case 3:
			fragment = new FastTrackFragment();
			break;
		case 4:
			fragment = new TotalEarningsFragment();
			break;
		case 5:
			fragment = new CheckListFragment();
			break;
		case 7:
			
			fragment = new FinalizationFragment();
			break;
		default:
			fragment = new BrandItemFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return size;
	}

	public void updateSize(int bannerListSize) {
		size = bannerListSize;
	}

	/**
	 * POSITION_NONE rebuilds every page on notifyDataSetChanged, so a count set through updateSize
	 * shows up.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
