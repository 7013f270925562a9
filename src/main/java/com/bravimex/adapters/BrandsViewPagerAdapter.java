/*
 * Pages through brand items, one BrandItemFragment per position, with the page count set by the
 * constructor or by updateSize.
 */
package com.bravimex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bravimex.fragments.BrandItemFragment;

public class BrandsViewPagerAdapter extends FragmentStatePagerAdapter {
	int size = 0;

	public BrandsViewPagerAdapter(FragmentManager fm, int size) {
		super(fm);
		this.size = size;
	}

	@Override
	public Fragment getItem(int position) {
		return BrandItemFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return size;
	}

	public void updateSize(int bannerListSize) {
		size = bannerListSize;
	}

	/**
	 * Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, which
	 * is needed after updateSize changes the count.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
