/*
 * Collects how much a prospect spends on each product of the country's basic basket and compares
 * that total with the basket's price. onActivityCreated takes the country and prospect data from
 * the parent GoldmineFragment and builds one input cell per product, prefilled from the prospect's
 * saved products. Calculate walks the cells and sums the entries. It stores them on the prospect
 * and in the database, then swaps the input panel for a monthly-expenditure panel showing both
 * totals and the saving. Continue copies the totals onto the shared prospect data and asks the
 * parent to show the recommendation step.
 */
package com.bravimex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.helpers.Util;
import com.bravimex.interfaces.OnFragmentBackPressedListener;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.Product;
import com.bravimex.model.ProspectData;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;

public class ConsumptionFragment extends ParentFragment implements View.OnClickListener, OnFragmentBackPressedListener
{
	private AQuery mAquery;
	private View mConsumptionLayout;
	private View mMonthlyExpenditureLayout;
	private Button btnCalculate;
	private Button btnContinue;
	private Button btnBackExpenditure;
	private Button btnBack;

	private LinearLayout mProductsLayout;
	private CountryInfo mCountryInfo;

	private TextView txtActualPrice;
	private TextView txtBravimexPrice;
	private TextView txtBravimexPoints;
	private TextView txtSaving;

	/**
	 * Sum of the amounts entered in the cells. It is reset and rebuilt on each Calculate press, or
	 * restored from the prospect in onResume.
	 */
	private float actualPrice;
	/**
	 * Basket total price and points, copied in onActivityCreated; both stay zero when the country
	 * has no basic basket.
	 */
	private float bravimexPrice;
	private float bravimexPoints;
	/**
	 * Kept from onCreateView so addProductView can inflate cells later, in onActivityCreated.
	 */
	private LayoutInflater mInflater;
	private ProspectData mProspectData;
	private TextView txtTitleProspect;
	private TextView txtTitleProspect2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAquery = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInflater = inflater;
		View view = inflater.inflate(R.layout.consumption_fragment_layout, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view)
	{
		super.initViews(view);

		mConsumptionLayout = view.findViewById(R.id.consumptionLayout);
		mMonthlyExpenditureLayout = view.findViewById(R.id.expenditureLayout);
		mProductsLayout = (LinearLayout) view.findViewById(R.id.productsLayout);

		btnCalculate = (Button) view.findViewById(R.id.btnCalculate);
		btnContinue = (Button) view.findViewById(R.id.btnContinue);
		btnBackExpenditure = (Button) view.findViewById(R.id.btnBackExpenditure);
		btnBack = (Button) view.findViewById(R.id.btnBack);

		btnBackExpenditure.setOnClickListener(this);
		btnCalculate.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		txtActualPrice = (TextView) view.findViewById(R.id.txtActualPrice);
		txtTitleProspect2 = (TextView) view.findViewById(R.id.txtTitleProspect2);

		txtBravimexPrice = (TextView) view.findViewById(R.id.txtBravimexPrice);
		txtBravimexPoints = (TextView) view.findViewById(R.id.txtBravimexPoints);
		txtSaving = (TextView) view.findViewById(R.id.txtSaving);
		txtTitleProspect = (TextView) view.findViewById(R.id.txtTitleProspect);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The parent must be a GoldmineFragment that already holds the country and prospect data;
		// any other parent makes the cast throw.
		mCountryInfo = ((GoldmineFragment) getParentFragment()).mCountryInfo;
		mProspectData = ((GoldmineFragment) getParentFragment()).mProspectData;

		txtTitleProspect.setText(mProspectData.name + getString(R.string.consumption_title_text));

		if (mCountryInfo.mBasicBasket != null)
		{
			ArrayList<Product> mProducts = mCountryInfo.mBasicBasket.products;
			// Products are laid out in rows: two per row on phones, four on tablets
			for (int i = 0; i < mProducts.size(); i++)
			{
				// Each pass builds one row, and the inner i++ steps consume the row's extra
				// products so the loop's own increment starts the next row. With five products,
				// phones get rows of indexes 0-1, 2-3 and 4, and tablets get rows 0-3 and 4.
				LinearLayout layout = new LinearLayout(getActivity());
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.setPadding(0, 15, 0, 0);
				addProductView(layout, mProducts.get(i));
				i++;
				if (i < mProducts.size())
				{
					addProductView(layout, mProducts.get(i));
				}
				if (isTablet())
				{
					i++;
					if (i < mProducts.size())
					{
						addProductView(layout, mProducts.get(i));
					}
					i++;
					if (i < mProducts.size())
					{
						addProductView(layout, mProducts.get(i));
					}
				}
				else
				{
					// Each cell has weight 0.5, so a sum of 1 makes two cells fill a phone row and
					// keeps a lone last cell at half width. Tablet rows leave the sum unset and
					// split the width by the cells' own weights.
					layout.setWeightSum(1.0f);
				}
				mProductsLayout.addView(layout);
			}

			bravimexPrice = mCountryInfo.mBasicBasket.totalPrice;
			bravimexPoints = mCountryInfo.mBasicBasket.totalPoints;
		}
	}

	/**
	 * Inflates one product cell and appends it to the given row. The cell's EditText gets the
	 * product id as its view id and the Product itself as its tag, which getActualPrice later
	 * reads back to store the entered value.
	 */
	private void addProductView(LinearLayout layout, final Product mProduct)
	{
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.layout_product, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		lp.setMargins(15, 15, 0, 0);
		view.setLayoutParams(lp);

		final EditText txtProductCount = (EditText) view.findViewById(R.id.txtProductCount);
		// Layouts with a name label show the product name there; others show it as a small-text
		// hint inside the entry field.
		if (view.findViewById(R.id.txtProductName) != null)
		{
			TextView txtProductName = (TextView) view.findViewById(R.id.txtProductName);
			txtProductName.setText(mProduct.name);
		}
		else
		{
			txtProductCount.setHint(Html.fromHtml("<small><small>" + mProduct.name + "</small></small>"));
		}
		txtProductCount.setId(mProduct.productId);
		TextView txtCurrencySymbol = (TextView) view.findViewById(R.id.txtCurrencySymbol);
		txtCurrencySymbol.setText(mCountryInfo.currency);

		final ImageView img = (ImageView) view.findViewById(R.id.imgProduct);
		Log.i("product image ", Constants.MAIN_URL + mCountryInfo.serverImageDir + mProduct.thumbnail);
		// The thumbnail comes through AQuery with memory and file caching at a 400-pixel target
		// width, and the callback sets the loaded bitmap on this cell's image.
		mAquery.id(img).image(Constants.MAIN_URL + mCountryInfo.serverImageDir + mProduct.thumbnail, true, true, 400, 0, new BitmapAjaxCallback()
		{
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
			{
				super.callback(url, iv, bm, status);
				img.setImageBitmap(bm);
			}
		});

		txtProductCount.setTag(mProduct);

		// Prefills the entry from the prospect's saved product with the same id. A saved value of
		// zero or less leaves the field blank so the hint stays visible.
		for (Product product : mProspectData.mProducts)
		{
			if (product.productId == mProduct.productId)
			{
				txtProductCount.setText(product.count > 0.0 ? Util.getFormattedString(product.count) : "");
				break;
			}
		}
		layout.addView(view);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				getParentFragment().getChildFragmentManager().popBackStack();
				break;

			case R.id.btnContinue:
				showRecommendedFragment();
				break;

			case R.id.btnCalculate:
				// Resets the running total, the completeness flag and the collected list before
				// walking every cell, so one press never mixes with an earlier one.
				actualPrice = 0.0f;
				isAllFieldFilled = true;
				mProductsList = new ArrayList<Product>();
				getActualPrice(mProductsLayout);
				// Any parsed entry replaces the prospect's product list and is saved, even when
				// other fields are blank. The panel only changes when every field parsed and the
				// total reaches the basket price; otherwise an alert is shown.
				if (mProductsList.size() > 0)
				{
					mProspectData.mProducts.clear();
					mProspectData.mProducts.addAll(mProductsList);
					dbManager.saveProspectData(mProspectData.prospectId, "products", mProductsList);
					if (isAllFieldFilled)
					{
						// A total below the basket price shows the minimum-points message instead
						// of advancing, and actualSpent is left unchanged.
						if (actualPrice < mCountryInfo.mBasicBasket.totalPrice)
						{
							showAlertDialog("", this.getString(R.string.recommendation_minimum_point_message, mCountryInfo.minimumPoints));
						}
						else
						{
							mProspectData.actualSpent = actualPrice;
							showMonthlyExpenditure();
						}
					}
					else
					{
						showAlertDialog(this.getString(R.string.empty_field_title), this.getString(R.string.empty_field_message));
					}
				}
				else
				{
					showAlertDialog(this.getString(R.string.empty_field_title), this.getString(R.string.empty_field_message));
				}
				break;

			case R.id.btnBackExpenditure:
				showConsumptionLayout();
				break;

			default:
				break;
		}
	}

	private void showMonthlyExpenditure()
	{
		// Swaps to the expenditure panel and formats both totals with the country's currency
		// symbol and separators.
		mConsumptionLayout.setVisibility(View.GONE);
		mMonthlyExpenditureLayout.setVisibility(View.VISIBLE);

		txtTitleProspect2.setText(mProspectData.name + getString(R.string.monthly_expenditure_title_text));
		txtActualPrice
				.setText(Util.getFormattedPrice(mCountryInfo.currency, mCountryInfo.centsSeparatorSymbol, mCountryInfo.thousandSeparatorSymbol, actualPrice));
		txtBravimexPrice.setText(Util.getFormattedPrice(mCountryInfo.currency, mCountryInfo.centsSeparatorSymbol, mCountryInfo.thousandSeparatorSymbol,
				mCountryInfo.mBasicBasket.totalPrice));
		txtBravimexPoints.setText(mCountryInfo.mBasicBasket.totalPoints + " puntos");
		// Saving is the share of the entered total that the basket price saves. An entered 500
		// against a basket of 400 gives (1 - 400/500) * 100 = 20.00%.
		txtSaving.setText("Ahorro: " + String.format("%.2f", (1 - (bravimexPrice / actualPrice)) * 100) + "%");
	}

	/**
	 * Set false by getActualPrice when a cell is blank or fails to parse; onClick reads it after
	 * the walk.
	 */
	boolean isAllFieldFilled;

	/**
	 * Walks the view tree depth-first, reading every EditText whose tag is a Product. A comma is
	 * read as the decimal point, so "12,5" adds 12.5 to actualPrice and the product joins
	 * mProductsList with that value as its count. Blank or unparsable fields only clear
	 * isAllFieldFilled. Results come back through these fields rather than the return value.
	 */
	private float getActualPrice(ViewGroup layout)
	{
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View view = layout.getChildAt(i);
			if (view instanceof EditText)
			{
				String value = ((EditText) view).getText().toString();
				if (value.length() > 0)
				{
					Product mProduct = (Product) view.getTag();
					try
					{
						mProduct.count = Float.valueOf(value.replace(',', '.'));
					}
					catch (NumberFormatException e)
					{
						isAllFieldFilled = false;
						continue;
					}
					actualPrice += mProduct.count;
					mProductsList.add(mProduct);
				}
				else
				{
					isAllFieldFilled = false;
				}
			}
			else if (view instanceof ViewGroup)
			{
				getActualPrice((LinearLayout) view);
			}
		}
		return 0;
	}

	/**
	 * Products with a parsed entry, filled by getActualPrice during one Calculate press.
	 */
	private ArrayList<Product> mProductsList;

	private void showConsumptionLayout()
	{
		mConsumptionLayout.setVisibility(View.VISIBLE);
		mMonthlyExpenditureLayout.setVisibility(View.GONE);
	}

	private void showRecommendedFragment()
	{
		// Publishes the totals on the shared prospect data before the parent moves on, so the next
		// step reads the current values.
		mProspectData.actualSpent = actualPrice;
		mProspectData.bravimexSpent = bravimexPrice;
		mProspectData.bravimexPoints = bravimexPoints;

		((GoldmineFragment) getParentFragment()).showRecommendedFragment();
	}

	public boolean isMonthlyExpenditureLayoutVisible()
	{
		// isShown is true only when the panel and every ancestor are visible.
		return mMonthlyExpenditureLayout.isShown();
	}

	public boolean allowBackPress()
	{
		// Back on the expenditure panel returns to the input panel and answers false so that press
		// goes no further. Otherwise it answers true to let back proceed.
		if (isMonthlyExpenditureLayoutVisible())
		{
			showConsumptionLayout();
			return false;
		}
		else
		{
			return true;
		}
	}

	private void showAlertDialog(String title, String message)
	{
		AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
		newDialog.setTitle(title);
		newDialog.setMessage(message);
		newDialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		newDialog.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A SHOW_EXPENDITURE argument reopens the expenditure panel with the prospect's stored
		// total. mProspectData is set in onActivityCreated, which runs before onResume.
		Bundle data = this.getArguments();
		if (data != null)
		{
			boolean showExpenditure = data.getBoolean("SHOW_EXPENDITURE");
			if (showExpenditure)
			{
				actualPrice = mProspectData.actualSpent;
				showMonthlyExpenditure();
			}
		}
	}

}
