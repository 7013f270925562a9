/*
 * Lets the user pick how many of each package two people in a prospect will take, and totals their
 * points and price (kept as the "bonus"). It reads the prospect, package and country data from the
 * parent GoldmineFragment and builds one grid of package cards for each person. Each card has a
 * count field whose text watcher recomputes that person's points and price by walking the view
 * tree. Tapping a card opens a detail panel with +/- controls, and closing the panel writes the
 * count back into the card's field, which fires the watcher again. Continue checks minimumPoints,
 * then recounts, checks both names and initialPoints, stores the totals and selections in the
 * prospect, saves both persons through dbManager and asks the parent to show the fast-track
 * screen.
 */
package com.bravimex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bravimex.adapters.ProductsGridAdapter;
import com.bravimex.es.R;
import com.bravimex.helpers.BonusComparator;
import com.bravimex.helpers.Constants;
import com.bravimex.helpers.Util;
import com.bravimex.interfaces.OnFragmentBackPressedListener;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.Package;
import com.bravimex.model.PackageInfo;
import com.bravimex.model.ProspectData;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.Collections;
import java.util.HashMap;

public class RecommendedFragment extends ParentFragment implements OnClickListener, OnFragmentBackPressedListener{

	/**
	 * The internal* values are the unit price and points of the package open in the detail panel.
	 * packagePrice and packagePoints are those values times the panel count, and mTotalBonus is
	 * the sum of both persons' price totals.
	 */
	private float internalPackagePrice, mTotalBonus, packagePoints,
	internalPackagePoints, packagePrice;
	private Button btnContinue, btnBack;
	private LinearLayout mLayoutPerson1Package, mLayoutPerson2Package;
	private View mPackagesLayout, mPackageDetailLayout;
	private CountryInfo mCountryInfo;
	private PackageInfo mPackageInfo;
	private ProspectData mProspectData;
	private GridView mPackageProductsGridView;
	private LayoutInflater mInflater;
	private ProductsGridAdapter mProductsGridAdapter;
	/**
	 * Count shown in the detail panel. The +/- clicks change it, and closePackageDetail copies it
	 * back into the card's count field.
	 */
	private int packageCount;
	private AQuery mAquery;
	private TextView txtPerson1Points, txtPerson2Points, txtTotalBonus, txtPerson1Name, 
	txtPerson2Name, txtTotalPoints, txtPackagePrice,
	txtDecreasePackageCount, txtIncreasePackageCount, txtDetailPackageCount, txtPackagePoints, txtPackageActionTitle
	, txtTitleProspect, txtInitialPoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAquery = new AQuery(getActivity());
		// The parent must be a GoldmineFragment or this cast throws. The two maps below must exist
		// before any count watcher runs, because every recount writes into them.
		mProspectData = ((GoldmineFragment) getParentFragment()).mProspectData;
		mPerson1PackageData = new HashMap<Integer, Integer>();
		mPerson2PackageData = new HashMap<Integer, Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.recommended_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		btnContinue = (Button) view.findViewById(R.id.btnContinue);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		mLayoutPerson1Package = (LinearLayout) view.findViewById(R.id.person1PackageLayout);
		mLayoutPerson2Package = (LinearLayout) view
				.findViewById(R.id.person2PackageLayout);
		mPackagesLayout = view.findViewById(R.id.packagesLayout);
		mPackageDetailLayout = view.findViewById(R.id.packageDetailLayout);
		txtPackagePoints = (TextView) view.findViewById(R.id.txtPackagePoints);
		txtPackagePrice = (TextView) view.findViewById(R.id.txtPackagePrice);
		mPackageProductsGridView = (GridView) view.findViewById(R.id.packageProductsGridView);
		txtPerson1Points = (TextView) view.findViewById(R.id.txtPerson1Points);
		txtPerson2Points = (TextView) view.findViewById(R.id.txtPerson2Points);
		txtTotalBonus = (TextView) view.findViewById(R.id.txtTotalBonus);
		txtTotalPoints = (TextView) view.findViewById(R.id.txtTotalPoints);
		txtPerson1Name = (TextView) view.findViewById(R.id.txtPerson1Name);
		txtPerson2Name = (TextView) view.findViewById(R.id.txtPerson2Name);
		btnContinue.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		txtIncreasePackageCount = (TextView) view
				.findViewById(R.id.txtIncreasePackageCount);
		txtDecreasePackageCount = (TextView) view
				.findViewById(R.id.txtDecreasePackageCount);
		txtDetailPackageCount = (TextView) view
				.findViewById(R.id.txtPackageCount);
		 txtTitleProspect = (TextView)view.findViewById(R.id.txtTitleProspect);
		txtIncreasePackageCount.setOnClickListener(this);
		txtDecreasePackageCount.setOnClickListener(this);
		txtInitialPoints = (TextView) view.findViewById(R.id.txtInitialPoints);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPackageInfo = ((GoldmineFragment) getParentFragment()).mPackageInfo;
		mCountryInfo = ((GoldmineFragment) getParentFragment()).mCountryInfo;
		// Sorts the parent's country info list in place, so the new order is also seen through the
		// parent.
		Collections.sort(mCountryInfo.mPerformanceBonus, new BonusComparator());
		// With no package info no cards are built, so the counters below find no fields and every
		// total stays zero.
		if (mPackageInfo != null)
			loadPackages();
		txtPerson1Name.setText(mProspectData.person1Data.name);
		txtPerson2Name.setText(mProspectData.person2Data.name);
		txtTitleProspect.setText(""+mProspectData.name+getString(R.string.recommended_title_text));
		txtInitialPoints.setText(Util.getFormattedString(mCountryInfo.initialPoints));
		// These labels show the points stored in the prospect, not a sum of the fields. The
		// recount below updates the fields' totals but does not rewrite these texts.
		txtPerson1Points.setText(Util.getFormattedString(mProspectData.person1Data.generatedPoints)+" puntos");
		txtPerson2Points.setText(Util.getFormattedString(mProspectData.person2Data.generatedPoints)+" puntos");
		txtTotalPoints.setText(Util.getFormattedString(mProspectData.person2Data.generatedPoints+mProspectData.person1Data.generatedPoints));
		// Restoring saved counts in getPackageView fires the watchers before each row is attached
		// to its person layout, so those passes saw only part of the cards. The totals are
		// therefore reset here and recounted once every card is in place.
		mPerson1Points = 0;
		mPerson2Points = 0;
		mPerson1Bonus = 0;
		mPerson2Bonus = 0;
		getPerson1PackageCount(mLayoutPerson1Package);
		getPerson2PackageCount(mLayoutPerson2Package);
		showTotalBonus();
	}
	
	// Lays the packages out two per row, once for each person
	private void loadPackages()
	{
		// The loop advances i twice per pass, once inside the body and once in the header, so each
		// row holds two packages. With five packages the rows are [0,1], [2,3] and [4]. The second
		// loop repeats this for person 2, so every package gets one card per person.
		for (int i=0;i<mPackageInfo.mPackages.size();i++) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setWeightSum(1f);
			layout.addView(getPackageView(mPackageInfo.mPackages.get(i), true));
			i++;
			if(i<mPackageInfo.mPackages.size())
				layout.addView(getPackageView(mPackageInfo.mPackages.get(i), true));
			mLayoutPerson1Package.addView(layout);
		}
		
		for (int i=0;i<mPackageInfo.mPackages.size();i++) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setWeightSum(1f);
			layout.addView(getPackageView(mPackageInfo.mPackages.get(i), false));
			i++;
			if(i<mPackageInfo.mPackages.size())
				layout.addView(getPackageView(mPackageInfo.mPackages.get(i), false));
			mLayoutPerson2Package.addView(layout);
		}
	}

	private View getPackageView(final Package packageItem,
			boolean isPerson1) {
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.layout_package, null);
		// Width 0 with weight .5 inside a weightSum of 1 makes each card half the row width, and a
		// lone last card still takes only half.
		view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, .5f));
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		((TextView) view.findViewById(R.id.txtPackageName)).setText(packageItem.name);
		final ImageView imgPackage = (ImageView) view.findViewById(R.id.imgPackageImage);		
		Log.i("image",Constants.FILES_BASE_URL+packageItem.thumbnail);
		// Loads the thumbnail with memory and file caching on, a target width of 400 and no
		// fallback resource. The callback also sets the bitmap on the captured view after the
		// default handling.
		mAquery.id(imgPackage).image(Constants.FILES_BASE_URL+packageItem.thumbnail, true, true, 400, 0, new BitmapAjaxCallback(){
			
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				super.callback(url, iv, bm, status);
				imgPackage.setImageBitmap(bm);
			}
			
		});
		final EditText txtPackageCount = (EditText) view
				.findViewById(R.id.txtPackageCount);
		// The tag carries the Package, and the recount methods read price and points from it, so
		// every count field must have this tag.
		txtPackageCount.setTag(packageItem);
		// Person 2 fields are offset by 100 so both sets keep distinct ids
		txtPackageCount
				.setId(isPerson1 ? packageItem.mPackageId : packageItem.mPackageId + 100);
		// Each field gets its own person's watcher, so an edit recomputes only that person's
		// totals.
		txtPackageCount
				.addTextChangedListener(isPerson1 ? onPerson1PackageCountListener
						: onPerson2PackageCountListener);
		((GoldmineFragment) getParentFragment()).mToolbarPackage.findViewById(
				R.id.imgPackageClose).setOnClickListener(this);
		
		// A tap on the name is forwarded to the count field's parent, so both open the same detail
		// panel.
		view.findViewById(R.id.txtPackageName).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((View)txtPackageCount.getParent()).performClick();
			}
		});
		
		((View) txtPackageCount.getParent())
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((GoldmineFragment) getParentFragment()).mToolbarPackage.setVisibility(View.VISIBLE);
						// The tag holds the field itself; closePackageDetail writes the count back
						// to it.
						txtDetailPackageCount.setTag(txtPackageCount);
						mPackageDetailLayout.setVisibility(View.VISIBLE);
						mPackagesLayout.setVisibility(View.GONE);
						mProductsGridAdapter = new ProductsGridAdapter(
								getActivity(), 0, packageItem.products);
						mPackageProductsGridView
								.setAdapter(mProductsGridAdapter);
						// An empty field counts as 0. For example, a count of 3 with totalPrice
						// 250 shows the formatted value 750.
						packageCount = txtPackageCount.getText().toString()
								.length() == 0 ? 0 : Integer
								.valueOf(txtPackageCount.getText().toString());
						txtDetailPackageCount.setText(packageCount + "");
						// The unit price and points are kept so the +/- handlers can rescale them
						// without the Package.
						internalPackagePrice = packageItem.totalPrice;
						txtPackagePrice
								.setText(Util.getFormattedPrice(
										mCountryInfo.currency,
										mCountryInfo.centsSeparatorSymbol,
										mCountryInfo.thousandSeparatorSymbol,
										packageItem.totalPrice * packageCount));
						internalPackagePoints = packageItem.totalPoints;
						txtPackagePoints
								.setText(Util.getFormattedString(internalPackagePoints
										* packageCount)+" puntos");
						txtPackageActionTitle = (TextView) ((GoldmineFragment) getParentFragment())
								.mToolbarPackage
								.findViewById(R.id.txtActionTitle);
						txtPackageActionTitle.setText(packageItem.name);
					}
				});
		
		// Restores a saved count, showing 0 as an empty field. setText fires the watcher attached
		// just above.
		if (isPerson1){
			if(mProspectData.person1Data.mSelectedPackage.containsKey(packageItem.mPackageId)){
				int count = mProspectData.person1Data.mSelectedPackage.get(packageItem.mPackageId);
				txtPackageCount.setText(count>0? count +"": "");
			}			
		}
		else 
			if(mProspectData.person2Data.mSelectedPackage.containsKey(packageItem.mPackageId)){
				int count = mProspectData.person2Data.mSelectedPackage.get(packageItem.mPackageId);
				txtPackageCount.setText(count>0? count +"": "");
			}
		
		
		return view;
	}

	/**
	 * All the work happens in onTextChanged, and the other callbacks are empty.
	 */
	private TextWatcher onPerson1PackageCountListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The totals must be reset because the counter adds onto them. Without the reset they
			// would grow with every keystroke.
			mPerson1Points = 0f;
			mPerson1Bonus = 0f;
			getPerson1PackageCount(mLayoutPerson1Package);
			txtPerson1Points.setText(Util.getFormattedString(mPerson1Points) + " puntos");
			// The overall total uses person 2's points from their own last recount.
			txtTotalPoints.setText(Util.getFormattedString(mPerson1Points
					+ mPerson2Points));
			showTotalBonus();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private TextWatcher onPerson2PackageCountListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mPerson2Points = 0f;
			mPerson2Bonus = 0f;
			getPerson2PackageCount(mLayoutPerson2Package);
			txtPerson2Points.setText(Util.getFormattedString(mPerson2Points) + " puntos");
			txtTotalPoints.setText(Util.getFormattedString(mPerson1Points
					+ mPerson2Points));
			showTotalBonus();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Maps each package id to its count, refilled on every recount. On a successful continue the
	 * prospect is given this same map instance.
	 */
	private HashMap<Integer, Integer> mPerson2PackageData;
	private float mPerson2Points;
	private float mPerson2Bonus;
	private float mPerson1Points;
	private float mPerson1Bonus;
	private HashMap<Integer, Integer> mPerson1PackageData;
	
	
	/**
	 * Walks the layout depth-first, treating every EditText as a count field and recursing into
	 * other ViewGroups. For each field it adds totalPoints×count to the points and
	 * totalPrice×count to the bonus, sets item.amount and records the Package and count by id. For
	 * example, counts 2 and 1 on packages worth 100 and 50 points give 250 points.
	 */
	private void getPerson1PackageCount(ViewGroup layout) {
		for(int i=0; i<layout.getChildCount(); ++i) {
		    View view = layout.getChildAt(i);
		    if(view instanceof EditText) {
		    	Package item = (Package) view.getTag();
		    	String val = ((EditText) view).getText().toString();
		    	// An empty field counts as 0.
		    	int intValue = val.length() > 0 ? Integer.valueOf(val) : 0;
		    	mPerson1Points += item.totalPoints*intValue;
		    	mPerson1Bonus +=item.totalPrice*intValue;
		    	item.amount = intValue;
		    	mProspectData.person1Data.mPackagesData.put(item.mPackageId, item);
		    	mPerson1PackageData.put(item.mPackageId, item.amount);
		    }        
		    else if(view instanceof ViewGroup)
		    	getPerson1PackageCount((ViewGroup)view);
		}		
	}
	
	/**
	 * Works the same way as getPerson1PackageCount, but fills person 2's accumulators and maps.
	 */
	private void getPerson2PackageCount(ViewGroup layout) {
		for(int i=0; i<layout.getChildCount(); ++i) {
		    View view = layout.getChildAt(i);
		    if(view instanceof EditText) {
		    	Package item = (Package) view.getTag();
		    	String val = ((EditText) view).getText().toString();
		    	int intValue = val.length() > 0 ? Integer.valueOf(val) : 0;
		    	mPerson2Points += item.totalPoints*intValue;
		    	mPerson2Bonus +=item.totalPrice*intValue;
		    	item.amount = intValue;
		    	mProspectData.person2Data.mPackagesData.put(item.mPackageId, item);
		    	mPerson2PackageData.put(item.mPackageId, item.amount);
		    }        
		    else if(view instanceof ViewGroup)
		    	getPerson2PackageCount((ViewGroup)view);
		}		
	}

	private void showTotalBonus() {
		// The total is the sum of both persons' price totals. For example, 150 and 300 show as 450
		// in the country's currency format.
		mTotalBonus = mPerson1Bonus + mPerson2Bonus;
		txtTotalBonus.setText(Util.getFormattedPrice(mCountryInfo.currency,
				mCountryInfo.centsSeparatorSymbol,
				mCountryInfo.thousandSeparatorSymbol, mTotalBonus));
	}

	@Override
	public void onClick(View v) {
		// Card fields use package ids as view ids, while the cases here match only the buttons and
		// panel controls.
		switch (v.getId()) {
		case R.id.btnContinue:
			// The threshold here is minimumPoints, separate from the initialPoints check in
			// showFastTrackFragment.
			if (mPerson1Points + mPerson2Points >= mCountryInfo.minimumPoints) {
				showFastTrackFragment();
			}else{
				// The message is formatted with the minimumPoints value.
				showAlertDialog("", getString(R.string.minimum_point_message , mCountryInfo.minimumPoints));
			}
			break;
		case R.id.imgPackageClose:
			closePackageDetail();
			break;
		case R.id.txtDecreasePackageCount:
			// The panel count text is always written by this code as a plain integer, so it
			// parses.
			packageCount = Integer.valueOf(txtDetailPackageCount.getText()
					.toString());
			packageCount--;
			// Clamps at zero, so a count of 0 decremented to -1 shows 0 again.
			packageCount = packageCount >= 0 ? packageCount : 0;
			txtDetailPackageCount.setText(packageCount + "");
			packagePrice = internalPackagePrice * packageCount;
			txtPackagePrice.setText(Util.getFormattedPrice(
					mCountryInfo.currency, mCountryInfo.centsSeparatorSymbol,
					mCountryInfo.thousandSeparatorSymbol, packagePrice));
			packagePoints = internalPackagePoints * packageCount;
			txtPackagePoints.setText(Util.getFormattedString(packagePoints)+" puntos");
			break;
		case R.id.txtIncreasePackageCount:
			packageCount = Integer.valueOf(txtDetailPackageCount.getText()
					.toString());
			// Increasing has no upper bound. Changes here affect only the panel until
			// closePackageDetail copies the count back.
			packageCount++;
			txtDetailPackageCount.setText(packageCount + "");
			packagePrice = internalPackagePrice * packageCount;
			txtPackagePrice.setText(Util.getFormattedPrice(
					mCountryInfo.currency, mCountryInfo.centsSeparatorSymbol,
					mCountryInfo.thousandSeparatorSymbol, packagePrice));
			packagePoints = internalPackagePoints * packageCount;
			txtPackagePoints.setText(Util.getFormattedString(packagePoints)+" puntos");
			break;
		case R.id.btnBack:
			// Pops the parent's child back stack, returning to the previous step.
			getParentFragment().getChildFragmentManager().popBackStackImmediate();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the panel and restores the grid. Writing the count into the card's field fires that
	 * person's watcher, which updates the totals.
	 */
	private void closePackageDetail() {
		((GoldmineFragment) getParentFragment()).mToolbarPackage
				.setVisibility(View.GONE);
		mPackageDetailLayout.setVisibility(View.GONE);
		mPackagesLayout.setVisibility(View.VISIBLE);
		// The count field stored when the panel opened; without one, the count is not written back.
		EditText txtCount = (EditText) txtDetailPackageCount.getTag();
		if (txtCount!=null)
			txtCount.setText(packageCount+"");
	}

	private void showFastTrackFragment() {
		// Recounts from the fields so the stored totals match what is on screen.
		mPerson1Points = 0f;
		mPerson2Points = 0f;
		mPerson1Bonus = 0f;
		mPerson2Bonus = 0f;
		getPerson1PackageCount(mLayoutPerson1Package);
		getPerson2PackageCount(mLayoutPerson2Package);
		// mTotalBonus is not recalculated in this method; it holds the value from the last
		// showTotalBonus call.
		mProspectData.totalBonus = mTotalBonus;
		mProspectData.totalPoints = mPerson1Points+mPerson2Points;
		Log.i("total points",mProspectData.totalPoints+"");
		// The names are read back from the labels and trimmed. A blank name stops the flow with an
		// alert, and person 1 is checked first.
		mProspectData.person1Data.name = txtPerson1Name.getText().toString().trim();
		mProspectData.person2Data.name = txtPerson2Name.getText().toString().trim();
		if(mProspectData.person1Data.name.length()==0)
			showAlertDialog("", getString(R.string.enter_person_one_name_message));
		else if(mProspectData.person2Data.name.length()==0)
			showAlertDialog("", getString(R.string.enter_person_two_name_message));
		else{
			// This second threshold is initialPoints, checked against the fresh recount.
			if(mProspectData.totalPoints < mCountryInfo.initialPoints)
				showAlertDialog("", getString(R.string.recommendation_minimum_point_message,mCountryInfo.initialPoints));
			else{
				mProspectData.person1Data.generatedPoints = mPerson1Points;
				mProspectData.person2Data.generatedPoints = mPerson2Points;
				((GoldmineFragment) getParentFragment()).showFastTrackFragment();
				// The prospect now refers to this fragment's maps, so later recounts keep writing
				// into the same maps.
				mProspectData.person1Data.mSelectedPackage = mPerson1PackageData;
				mProspectData.person2Data.mSelectedPackage = mPerson2PackageData;
				// Each person is saved under the prospect id with the key "person1" or "person2".
				dbManager.saveProspectData(mProspectData.prospectId, "person1",mProspectData.person1Data);
				dbManager.saveProspectData(mProspectData.prospectId, "person2",mProspectData.person2Data);
			}
		}		
	}

	@Override
	public boolean allowBackPress() {
		boolean allowPressBack = false;
		if(mPackageDetailLayout.isShown()){
			closePackageDetail();
		}else{
			allowPressBack = true;
		}
		return allowPressBack;
	}
	
	/**
	 * Builds a dialog with a single negative button that cancels it. Every caller passes an empty
	 * title.
	 */
	private void showAlertDialog(String title, String message){
		AlertDialog.Builder newDialog = new AlertDialog.Builder( getActivity() );
		newDialog.setTitle(title);
		newDialog.setMessage(message);
		newDialog.setNegativeButton(R.string.cancelar, new AlertDialog.OnClickListener(){
            public void onClick( DialogInterface dialog, int which ){
                dialog.cancel();
            }
        });
		newDialog.show();
	}

}
