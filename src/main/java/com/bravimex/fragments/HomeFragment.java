/*
 * Shows home-slider banners in one ViewPager on phones and in three (the main band plus side bands
 * B and C) when the inflated layout contains the extra pagers. The item list is read from the
 * local database and shown at once, and then a request by the user's country fetches a fresh list,
 * which replaces it, is stored back to the database and is split again across the bands. Adapters
 * start with size 0 and are resized through updateSize. Each page fragment reads its item back
 * through getItemAtPosition and reads the image directory from mHomeSlider. initViews must run
 * before initViewPager, because it sets isTablet.
 */
package com.bravimex.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.bravimex.adapters.HomeViewPagerAdapter;
import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.helpers.Util;
import com.bravimex.model.HomeSlider;
import com.bravimex.model.HomeSliderItem;
import com.bravimex.model.JsonEntities;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class HomeFragment extends ParentFragment implements OnClickListener{
	
	/**
	 * Arrow buttons for each band; the B and C views stay null unless the layout has the side
	 * bands, and each pair is made visible only once its band has items.
	 */
	private View imgArrowNext;
	private View imgArrowPrev;
	private View imgArrowNextB;
	private View imgArrowPrevB;
	private View imgArrowNextC;
	private View imgArrowPrevC;
	
	private ViewPager		mHomeViewPager;
	private ViewPager		mHomeViewPagerB;
	private ViewPager		mHomeViewPagerC;
	
	private HomeViewPagerAdapter mHomeViewPagerAdapter;
	private HomeViewPagerAdapter mHomeViewPagerAdapterB;
	private HomeViewPagerAdapter mHomeViewPagerAdapterC;
	
	
	private CirclePageIndicator mViewPagerIndicator;
	private CirclePageIndicator mViewPagerIndicatorB;
	private CirclePageIndicator mViewPagerIndicatorC;
	/**
	 * The main band's list; on tablets loadHomeSliderItems removes the B and C items from it in
	 * place.
	 */
	private ArrayList<HomeSliderItem> mHomeSliderItems;
	private ArrayList<HomeSliderItem> mHomeSliderItemsB;
	private ArrayList<HomeSliderItem> mHomeSliderItemsC;
	/**
	 * Set from the layout contents rather than from ParentFragment.isTablet(), so the band count
	 * follows whichever layout resource was inflated.
	 */
	private boolean isTablet;
	
	/**
	 * Band numbers shared with HomeItemFragment; any other value, such as 0, selects the main
	 * band.
	 */
	public static final int TABLET_POSITION_B = 1;
	public static final int TABLET_POSITION_C = 2;
	
	/**
	 * Public so that child pages can read serverImageDir when they build image URLs.
	 */
	public HomeSlider	mHomeSlider;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment_layout, container, false);
		initViews(view);
	return view;
	}
	
	@Override
	public void initViews(View view){
		super.initViews(view);
		mHomeViewPager 	= (ViewPager) view.findViewById(R.id.homeViewPager);
		mViewPagerIndicator = (CirclePageIndicator)view.findViewById(R.id.circlePagerIndicator);
		
		imgArrowNext			= view.findViewById(R.id.imgArrowNext);
		imgArrowPrev			= view.findViewById(R.id.imgArrowPrev);
		imgArrowNext.setOnClickListener(this);
		imgArrowPrev.setOnClickListener(this);
		
		mHomeViewPagerB 	= (ViewPager) view.findViewById(R.id.homeViewPagerB);
		
		// A second pager in the layout is taken as the tablet layout, and the C band views are
		// then assumed to exist too.
		if(mHomeViewPagerB != null){
			isTablet = true;
			mViewPagerIndicatorB = (CirclePageIndicator)view.findViewById(R.id.circlePagerIndicatorB);
			imgArrowNextB			= view.findViewById(R.id.imgArrowNextB);
			imgArrowPrevB			= view.findViewById(R.id.imgArrowPrevB);
			imgArrowNextB.setOnClickListener(this);
			imgArrowPrevB.setOnClickListener(this);
			
			mHomeViewPagerC 	= (ViewPager) view.findViewById(R.id.homeViewPagerC);
			mViewPagerIndicatorC = (CirclePageIndicator)view.findViewById(R.id.circlePagerIndicatorC);
			imgArrowNextC			= view.findViewById(R.id.imgArrowNextC);
			imgArrowPrevC			= view.findViewById(R.id.imgArrowPrevC);
			imgArrowNextC.setOnClickListener(this);
			imgArrowPrevC.setOnClickListener(this);
		}
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewPager();
		
		// Cached items are shown first; the network request below is sent in every case, cache or
		// not.
		mHomeSliderItems = dbManager.getHomeSliderItems();
		Log.i("homesliders",""+mHomeSliderItems.size());
		if(mHomeSliderItems!=null && mHomeSliderItems.size() >0){
			mHomeSlider = new HomeSlider();
			mHomeSlider.mHomeSliderItems = mHomeSliderItems;
			// Rebuilds the slider from the cache and stored preferences, so pages created before
			// the server replies still have an image directory.
			mHomeSlider.serverImageDir = mBravimexApplication.getAppSettings(Constants.SERVER_IMAGE_DIR);
			mHomeSlider.modifiedTimeStamp = mBravimexApplication.getAppModified(Constants.HOME_SLIDER_MODIFIED);
			loadHomeSliderItems();
		}
		getHomeSliderItems();
	}
	
	private void initViewPager(){
		// The third constructor argument (0, 1 or 2) matches the band number that
		// getItemAtPosition uses, and the size starts at 0 until items are loaded.
		mHomeViewPagerAdapter = new HomeViewPagerAdapter(getChildFragmentManager(),0,0);
		mHomeViewPager.setAdapter(mHomeViewPagerAdapter);
		mViewPagerIndicator.setViewPager(mHomeViewPager);
		mViewPagerIndicator.setFillColor(getResources().getColor(R.color.home_circlePager_indicator_color_selected));
		mViewPagerIndicator.setPageColor(getResources().getColor(R.color.brand_circlePager_indicator_color_default));
		mViewPagerIndicator.setStrokeColor(getResources().getColor(R.color.home_circlePager_indicator_color_selected));
		// Converts 8 dp to pixels; for example, a density of 2.0 gives a radius of 16 px.
		float radius = getActivity().getResources().getDisplayMetrics().density * 8;
		mViewPagerIndicator.setRadius(radius);
		
		if(isTablet){
			mHomeViewPagerAdapterB = new HomeViewPagerAdapter(getChildFragmentManager(),0,1);
			mHomeViewPagerB.setAdapter(mHomeViewPagerAdapterB);
			mViewPagerIndicatorB.setViewPager(mHomeViewPagerB);
			mViewPagerIndicatorB.setFillColor(getResources().getColor(R.color.home_circlePager_indicator_color_selected));
			mViewPagerIndicatorB.setPageColor(getResources().getColor(R.color.brand_circlePager_indicator_color_default));
			mViewPagerIndicatorB.setStrokeColor(getResources().getColor(R.color.home_circlePager_indicator_color_selected));
			
			
			mViewPagerIndicatorB.setRadius(radius);
			
			mHomeViewPagerAdapterC = new HomeViewPagerAdapter(getChildFragmentManager(),0,2);
			mHomeViewPagerC.setAdapter(mHomeViewPagerAdapterC);
			mViewPagerIndicatorC.setViewPager(mHomeViewPagerC);
			mViewPagerIndicatorC.setFillColor(getResources().getColor(R.color.home_circlePager_indicator_color_selected));
			mViewPagerIndicatorC.setPageColor(getResources().getColor(R.color.brand_circlePager_indicator_color_default));
			mViewPagerIndicatorC.setStrokeColor(getResources().getColor(R.color.home_circlePager_indicator_color_selected));
			mViewPagerIndicatorC.setRadius(radius);
		}
	}
	
	/**
	 * Appends the user's country id to the slider URL, and the reply arrives in
	 * onAqueryServiceSuccess or onAqueryServiceError.
	 */
	private void getHomeSliderItems(){
		int countryId = user.mCountryId;
		mAqueryTask.sendRequest(Constants.GET_HOME_SLIDER_URL + Constants.COUNTRY_PARAM+countryId, null);
	}
	
	private void loadHomeSliderItems(){
		if(isTablet){
			mHomeSliderItemsB = new ArrayList<HomeSliderItem>();
			mHomeSliderItemsC = new ArrayList<HomeSliderItem>();
			// Items whose tabletPosition is "b" or "c" (case-insensitive) go to the side bands;
			// all other items stay in the main band.
			for(HomeSliderItem slider :mHomeSliderItems){
				Log.e("tabletposition", slider.tabletPosition+slider.imageTab7);
				if(slider.tabletPosition.equalsIgnoreCase("b")){
					mHomeSliderItemsB.add(slider);
				}else if(slider.tabletPosition.equalsIgnoreCase("c")){
					mHomeSliderItemsC.add(slider);
				}
			}
			
			// Removing the side-band items leaves the main list with the rest; for example,
			// positions a, b, c, b give main 1, B 2 and C 1.
			mHomeSliderItems.removeAll(mHomeSliderItemsB);
			mHomeSliderItems.removeAll(mHomeSliderItemsC);
			
			Log.i("sliders","mHomeSliderItemsA: "+mHomeSliderItems.size()+", mHomeSliderItemsB:"
					+mHomeSliderItemsB.size()+"");
			
			// The new size must be set before notifyDataSetChanged so that the pager asks for the
			// right number of pages.
			mHomeViewPagerAdapterB.updateSize(mHomeSliderItemsB.size());
			mHomeViewPagerAdapterB.notifyDataSetChanged();
	 
			// Arrows are only shown here; they are not hidden again if a later load leaves the
			// band empty.
			if(mHomeSliderItemsB.size()>0)
			{
				imgArrowNextB.setVisibility(View.VISIBLE);
				imgArrowPrevB.setVisibility(View.VISIBLE);
			}
			
			//c
			mHomeViewPagerAdapterC.updateSize(mHomeSliderItemsC.size());
			mHomeViewPagerAdapterC.notifyDataSetChanged();
			if(mHomeSliderItemsC.size()>0)
			{
				imgArrowNextC.setVisibility(View.VISIBLE);
				imgArrowPrevC.setVisibility(View.VISIBLE);
			}
		
		}
		mHomeViewPagerAdapter.updateSize(mHomeSliderItems.size());
		mHomeViewPagerAdapter.notifyDataSetChanged();
		if(mHomeSliderItems.size()>0)
		{
			imgArrowNext.setVisibility(View.VISIBLE);
			imgArrowPrev.setVisibility(View.VISIBLE);
		}
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgArrowPrev:
			// ViewPager clamps out-of-range indices, so Prev on the first page and Next on the
			// last page leave the page unchanged.
			mHomeViewPager.setCurrentItem(mHomeViewPager.getCurrentItem()-1);
			break;
			
		case R.id.imgArrowNext:
			 mHomeViewPager.setCurrentItem(mHomeViewPager.getCurrentItem()+1);
			 break;
			 
		case R.id.imgArrowPrevB:
			mHomeViewPagerB.setCurrentItem(mHomeViewPagerB.getCurrentItem()-1);
			break;
			
		case R.id.imgArrowNextB:
			mHomeViewPagerB.setCurrentItem(mHomeViewPagerB.getCurrentItem()+1);
			break;
			
		case R.id.imgArrowPrevC:
			mHomeViewPagerC.setCurrentItem(mHomeViewPagerC.getCurrentItem()-1);
			break;
			
		case R.id.imgArrowNextC:
			mHomeViewPagerC.setCurrentItem(mHomeViewPagerC.getCurrentItem()+1);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Called by HomeItemFragment pages: band 1 reads list B, band 2 reads list C, and anything
	 * else reads the main list; position must be within that list.
	 */
	public  HomeSliderItem getItemAtPosition(int position,int tabletPosition)
	{
		HomeSliderItem sliderItem;
		if(tabletPosition == TABLET_POSITION_B)
			sliderItem = mHomeSliderItemsB.get(position);
		else if(tabletPosition == TABLET_POSITION_C)
			sliderItem = mHomeSliderItemsC.get(position);
		else
			sliderItem = mHomeSliderItems.get(position);
		return sliderItem;
	}
	
	@Override
	public void onAqueryServiceSuccess(String url, Object object) {
		super.onAqueryServiceSuccess(url, object);
		Gson gson = new Gson();
		// The response body is parsed as JsonEntities, and its home slider becomes the current
		// slider.
		mHomeSlider	 = gson.fromJson(object.toString(), JsonEntities.class).getmHomeSlider();
		// The server's modified date and image directory are saved, so the next cached start can
		// rebuild mHomeSlider without the network.
		long modified =  Util.getTimeStamp(mHomeSlider.modifiedDate);		
		mBravimexApplication.setAppPreferences(Constants.HOME_SLIDER_MODIFIED, modified);
		mBravimexApplication.setAppPreferences(Constants.SERVER_IMAGE_DIR, mHomeSlider.serverImageDir);
		
		// Refills the existing list in place with the full server list before it is split again by
		// band.
		mHomeSliderItems.clear();
		mHomeSliderItems.addAll(mHomeSlider.mHomeSliderItems);
		
		// Stores the complete list, which includes the B and C items before loadHomeSliderItems
		// removes them from the main list.
		dbManager.storeHomeSliders(mHomeSliderItems);
		loadHomeSliderItems();
	}
	
	
	@Override
	public void onAqueryServiceError(String url, AjaxStatus status) {
		super.onAqueryServiceError(url,status);
		// On failure, any cached items already shown stay on screen.
		Log.e("HomeFragment", "Error loading home slider");
	}
}
