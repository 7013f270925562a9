/*
 * Hosts the brand slider: a ViewPager whose adapter knows only a page count, while each page
 * fragment fetches its BrandItem from this fragment by index. onActivityCreated first fills the
 * pager from items in the local database, then requests the current list for the user's country.
 * The success handler refills the shared list in place, refreshes the pager and stores the items.
 * Selecting a page records its index, which sets the dark or light background here and, through
 * updateBackground called by each page, the indicator and arrow colours.
 */
package com.bravimex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.activities.HomeActivity;
import com.bravimex.adapters.BrandsViewPagerAdapter;
import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.helpers.Util;
import com.bravimex.model.BrandItem;
import com.bravimex.model.BrandSlider;
import com.bravimex.model.JsonEntities;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class BrandsFragment extends ParentFragment implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private View view;

	private ViewPager mBrandsViewPager;
	private BrandsViewPagerAdapter mBrandsViewPagerAdapter;
	private CirclePageIndicator mViewPagerIndicator;

	private ImageView imgArrowNext, imgArrowPrev;

	/**
	 * The one list getItemAtPosition reads; server updates clear and refill it, so pages keep
	 * reading the same object.
	 */
	private ArrayList<BrandItem> mBrandSliderItems;
	
	public BrandSlider mBrandSlider;
	/**
	 * Index of the selected page, reset to -1 in onActivityCreated so updateBackground does
	 * nothing until onPageSelected runs.
	 */
	int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.brands_fragment_layout, container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		
		Toolbar toolbar = ((HomeActivity) getActivity()).mToolbar;
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer_pink);
		}

		mBrandsViewPager = (ViewPager) view.findViewById(R.id.brandsViewPager);
		mViewPagerIndicator = (CirclePageIndicator) view.findViewById(R.id.circlePagerIndicator);

		imgArrowNext = (ImageView) view.findViewById(R.id.imgArrowNext);
		imgArrowPrev = (ImageView) view.findViewById(R.id.imgArrowPrev);

		imgArrowNext.setOnClickListener(this);
		imgArrowPrev.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViewPager();
		position=-1;

		// load cached brand slider data
		if (mBrandSliderItems != null && mBrandSliderItems.size() > 0) {
			loadBrandSliderItems();
		}
		
		mBrandSliderItems = dbManager.getBrandItems();
		Log.i("mbrandslider", mBrandSliderItems.size()+"");
		if (mBrandSliderItems != null && mBrandSliderItems.size() > 0) {
			mBrandSlider = new BrandSlider();
			mBrandSlider.mBannerSliderItems = mBrandSliderItems;
			// The image directory and modified time come from preferences that
			// onAqueryServiceSuccess writes.
			mBrandSlider.serverImageDir = mBravimexApplication.getAppSettings(Constants.BRAND_IMAGE_DIR);
			mBrandSlider.modifiedTimeStamp = mBravimexApplication.getAppModified(Constants.BRAND_SLIDER_MODIFIED);
			loadBrandSliderItems();
		}
		// get latest brand slider data
		getBrandSliderItems();

	}

	private void initViewPager() {
		// The adapter starts with zero pages; loadBrandSliderItems sets the real count.
		mBrandsViewPagerAdapter = new BrandsViewPagerAdapter(getChildFragmentManager(), 0);
		mBrandsViewPager.setAdapter(mBrandsViewPagerAdapter);
		mViewPagerIndicator.setViewPager(mBrandsViewPager);
		mViewPagerIndicator.setFillColor(getResources().getColor(R.color.brand_circlePager_indicator_color_selected));
		mViewPagerIndicator.setPageColor(getResources().getColor(R.color.brand_circlePager_indicator_color_default));
		mViewPagerIndicator.setStrokeColor(getResources().getColor(R.color.brand_circlePager_indicator_color_selected));
		mViewPagerIndicator.setOnPageChangeListener(this);

		// An 8 dp radius in pixels; density 2.0 gives 16.
		float radius = getActivity().getResources().getDisplayMetrics().density * 8;
		mViewPagerIndicator.setRadius(radius);
	}



	private void getBrandSliderItems() {
		// The country id is appended after COUNTRY_PARAM, so id 5 ends the URL with "5".
		int countryID=user.mCountryId;
		mAqueryTask.sendRequest(Constants.GET_MARK_SLIDER_URL + Constants.COUNTRY_PARAM+countryID, null);
	}

	private void loadBrandSliderItems() {
		// The new count plus notifyDataSetChanged makes the pager add or drop pages; calling
		// onPageSelected directly colours the background for the page on screen without waiting
		// for a swipe.
		mBrandsViewPagerAdapter.updateSize(mBrandSliderItems.size());
		mBrandsViewPagerAdapter.notifyDataSetChanged();
		if (mBrandSliderItems.size() > 0) { // show prev/next arrows
			imgArrowNext.setVisibility(View.VISIBLE);
			imgArrowPrev.setVisibility(View.VISIBLE);
			onPageSelected(mBrandsViewPager.getCurrentItem());
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgArrowPrev:
			// Stepping past either end has no effect, since ViewPager clamps the index to the page
			// range.
			mBrandsViewPager.setCurrentItem(mBrandsViewPager.getCurrentItem() - 1);
			break;

		case R.id.imgArrowNext:
			mBrandsViewPager.setCurrentItem(mBrandsViewPager.getCurrentItem() + 1);
			break;
		}
	}
	
	/**
	 * Called by each page; an index outside the current list makes get throw
	 * IndexOutOfBoundsException.
	 */
	public BrandItem getItemAtPosition(int position) {
		return mBrandSliderItems.get(position);
	}

	@Override
	public void onAqueryServiceSuccess(String url,Object object) {
		
		super.onAqueryServiceSuccess(url, object);
		Log.i("Home items response",object.toString());
		Gson gson=new Gson();
		// Gson turns the reply text into JsonEntities, of which only the brand slider is used.
		JsonEntities jsonEntities=gson.fromJson(object.toString(), JsonEntities.class);
		mBrandSlider=jsonEntities.getmBrandSlider();

		long timeStamp=Util.getTimeStamp(mBrandSlider.modifiedDate);
		// The list is replaced when the server copy is newer, has a different item count, or the
		// user's country differs from the stored one; equal timestamps with 5 server items against
		// 4 local ones still trigger it.
		if (timeStamp > mBravimexApplication.getAppModified(Constants.BRAND_SLIDER_MODIFIED)
				|| mBrandSlider.mBannerSliderItems.size()!= mBrandSliderItems.size()
				|| user.mCountryId != mBravimexApplication.getCountryId()) {
			// These are the preferences onActivityCreated reads back next to the database items.
			mBravimexApplication.setAppPreferences(Constants.BRAND_SLIDER_MODIFIED, timeStamp);
			mBravimexApplication.setAppPreferences(Constants.BRAND_IMAGE_DIR, mBrandSlider.serverImageDir);
			mBrandSliderItems.clear();
			mBrandSliderItems.addAll(mBrandSlider.mBannerSliderItems);
			loadBrandSliderItems();
			
			dbManager.storeBrandItems(mBrandSliderItems);
		}

	}

	@Override
	public void onAqueryServiceError(String fromUrl,AjaxStatus ajaxStatus) {
		super.onAqueryServiceError(fromUrl, ajaxStatus);
		Log.e("BrandsFragment", "Error loading brand slider");
	}

	/**
	 * Uses the field position, not a page's own index; an item coloured "Black" gives a black page
	 * colour, white stroke and fill and the _home arrow icons, and any other value restores the
	 * resource colours.
	 */
	public void updateBackground() {
		int blackColor = Color.BLACK;
		int whiteColor = Color.WHITE;
		if (position < 0) return;

		BrandItem item = mBrandSliderItems.get(position);
		boolean isBlackBackground = "black".equalsIgnoreCase(item.mBackgroundColor);

		mViewPagerIndicator.setPageColor(isBlackBackground ? blackColor : getResources().getColor(R.color.brand_circlePager_indicator_color_default));
		mViewPagerIndicator.setStrokeColor(isBlackBackground ? whiteColor : getResources().getColor(R.color.brand_circlePager_indicator_color_selected));
		mViewPagerIndicator.setFillColor(!isBlackBackground ? getResources().getColor(R.color.brand_circlePager_indicator_color_selected) : whiteColor);
		
		
		imgArrowNext.setImageResource(isBlackBackground ? R.drawable.ic_arrow_next_home : R.drawable.ic_arrow_next);
		imgArrowPrev.setImageResource(isBlackBackground ? R.drawable.ic_arrow_prev_home : R.drawable.ic_arrow_prev);
	}

	@Override
	public void onPageSelected(int position) {
		// The index is stored before colouring so that a page calling updateBackground afterwards
		// reads this page; a null colour counts as light.
		BrandItem item = mBrandSliderItems.get(position);
		this.position=position;
		if (item.mBackgroundColor != null && item.mBackgroundColor.equalsIgnoreCase("black")) {
			view.setBackgroundColor(Color.BLACK);
		}
		else {
			view.setBackgroundColor(getResources().getColor(R.color.brand_page_bg_color));
		}	
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
}
