/*
 * Pages through home items, creating a HomeItemFragment for each position and passing the same
 * tabletPos to every page.
 */
package com.bravimex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bravimex.fragments.HomeItemFragment;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {
	int size = 0, tabletPos;

	public HomeViewPagerAdapter(FragmentManager fm, int size, int tabletPos) {
		super(fm);
		this.size = size;
		this.tabletPos = tabletPos;
	}

	@Override
	public Fragment getItem(int position) {
		return HomeItemFragment.newInstance(position, tabletPos);
	}

	@Override
	public int getCount() {
		return size;
	}

	public void updateSize(int bannerListSize) {
		size = bannerListSize;
	}

	/**
	 * POSITION_NONE makes all pages rebuild on notifyDataSetChanged, so a new count from
	 * updateSize takes effect.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
