/*
 * Builds a five-page report preview for one prospect, from the prospect, country and package
 * objects held by the parent Goldmine fragment: checklist items, packages, prices and projected
 * monthly earnings. It then captures each page layout as a bitmap and can write the bitmaps into
 * an A4 PDF. onCreate copies the three models from the parent, and onActivityCreated fills the
 * text views and inflates rows. After 800 ms a worker thread draws the five page layouts into
 * bitmaps, and pdfPreviewHandler shows them. The save and mail buttons call saveAsPdf, which needs
 * those bitmaps; it writes the file on another thread and reports to savePdfHandler, which either
 * opens a mail chooser or asks the parent to move to its finalization step.
 */
package com.bravimex.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.helpers.Util;
import com.bravimex.interfaces.OnFragmentBackPressedListener;
import com.bravimex.model.Checklist;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.MonthCoupon;
import com.bravimex.model.PackageInfo;
import com.bravimex.model.Product;
import com.bravimex.model.ProspectData;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Must be hosted as a child of GoldmineFragment, because onCreate and showFinalizationFragment
 * both cast getParentFragment() to it and would throw ClassCastException under any other parent.
 */
public class WizardPdfFragment extends ParentFragment implements
		OnClickListener, OnFragmentBackPressedListener {

	private ProspectData mProspectData;
	private CountryInfo mCountryInfo;
	private PackageInfo mPackageInfo;
	private LayoutInflater mInflater;

	private LinearLayout layoutChecklist;
	private LinearLayout layoutPackages;

	private TextView txtTitleProspect;

	private View layoutPdfPreview;
	private View layoutPdfPreviewLoading;

	private TextView txtProspectDataName;
	private TextView txtUserDataName;
	private TextView txtUserPhone;
	private TextView txtEmail;
	private TextView txtBravimexPrice;
	private TextView txtActualPrice;
	private TextView txtBravimexPoints;
	private TextView txtPriceDiff;
	private TextView txtCurrencySymbol;
	private TextView txtTotalBonus;
	private TextView txtTotalPoints;
	private TextView txtFooterPage2;

	// android-query
	private AQuery mAquery;

	private LinearLayout mMonthCouponFastTrackLayout;
	private LinearLayout mAchievementLayout;

	/**
	 * Bonus amount set by loadBonusData and added to every achievement row in loadEarningsData, so
	 * it has to be computed before those rows are built.
	 */
	private float mTotalBonus;

	/**
	 * The five page layouts drawn into bmpPdf1 to bmpPdf5; their numbering fixes the page order
	 * both in the preview and in the PDF.
	 */
	private LinearLayout pdfLayout1;
	private LinearLayout pdfLayout2;
	private LinearLayout pdfLayout3;
	private LinearLayout pdfLayout4;
	private LinearLayout pdfLayout5;

	private ImageView imgPdf1Preview;
	private ImageView imgPdf2Preview;
	private ImageView imgPdf3Preview;
	private ImageView imgPdf4Preview;
	private ImageView imgPdf5Preview;

	/**
	 * Created in saveAsPdf for each export and dismissed by savePdfHandler if it is still showing.
	 */
	private ProgressDialog dialog;

	/**
	 * Written by the preview worker thread and read on the main thread by pdfPreviewHandler and
	 * saveAsPdf; saving is refused while any of the five is still null.
	 */
	private Bitmap bmpPdf1;
	private Bitmap bmpPdf2;
	private Bitmap bmpPdf3;
	private Bitmap bmpPdf4;
	private Bitmap bmpPdf5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAquery = new AQuery(getActivity());

		mProspectData = ((GoldmineFragment) getParentFragment()).mProspectData;
		mCountryInfo = ((GoldmineFragment) getParentFragment()).mCountryInfo;
		mPackageInfo = ((GoldmineFragment) getParentFragment()).mPackageInfo;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the row inflation done later by loadChecklist, loadPackages and
		// loadEarningsData.
		mInflater = inflater;
		View view = inflater.inflate(R.layout.wizardpdf_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		txtTitleProspect = (TextView) view.findViewById(R.id.txtTitleProspect);
		layoutPdfPreviewLoading = view
				.findViewById(R.id.layoutPdfPreviewProgress);
		layoutPdfPreview = view.findViewById(R.id.layoutPdfPreview);

		pdfLayout1 = (LinearLayout) view.findViewById(R.id.pdfLayout1);
		pdfLayout2 = (LinearLayout) view.findViewById(R.id.pdfLayout2);
		pdfLayout3 = (LinearLayout) view.findViewById(R.id.pdfLayout3);
		pdfLayout4 = (LinearLayout) view.findViewById(R.id.pdfLayout4);
		pdfLayout5 = (LinearLayout) view.findViewById(R.id.pdfLayout5);
		imgPdf1Preview = (ImageView) view.findViewById(R.id.imgPdf1Preview);
		imgPdf2Preview = (ImageView) view.findViewById(R.id.imgPdf2Preview);
		imgPdf3Preview = (ImageView) view.findViewById(R.id.imgPdf3Preview);
		imgPdf4Preview = (ImageView) view.findViewById(R.id.imgPdf4Preview);
		imgPdf5Preview = (ImageView) view.findViewById(R.id.imgPdf5Preview);

		layoutChecklist = (LinearLayout) view.findViewById(R.id.layoutChecklist);
		layoutPackages = (LinearLayout) view.findViewById(R.id.layoutPackages);

		txtProspectDataName = (TextView) view.findViewById(R.id.txtProspectName);
		txtUserDataName = (TextView) view.findViewById(R.id.txtUserName);
		txtUserPhone = (TextView) view.findViewById(R.id.txtPhoneNumber);
		txtEmail = (TextView) view.findViewById(R.id.txtEmail);
		txtBravimexPrice = (TextView) view.findViewById(R.id.txtBravimexPrice);
		txtActualPrice = (TextView) view.findViewById(R.id.txtActualPrice);
		txtBravimexPoints = (TextView) view.findViewById(R.id.txtBravimexPoints);
		txtPriceDiff = (TextView) view.findViewById(R.id.txtPriceDiff);
		txtCurrencySymbol = (TextView) view
				.findViewById(R.id.txtCurrencySymbol);
		txtTotalBonus = (TextView) view.findViewById(R.id.txtTotalBonus);
		txtTotalPoints = (TextView) view.findViewById(R.id.txtTotalPoints);

		mMonthCouponFastTrackLayout = (LinearLayout) view
				.findViewById(R.id.monthCouponFastTrackLayout);
		mAchievementLayout = (LinearLayout) view
				.findViewById(R.id.achievementLayout);

		// Save and mail both run the same export; save then moves on to finalization, while mail
		// opens a chooser with the PDF attached.
		view.findViewById(R.id.imgSavePdf).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						saveAsPdf(false);
					}
				});
		view.findViewById(R.id.imgMailPdf).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						saveAsPdf(true);
					}
				});

		view.findViewById(R.id.btnContinue).setOnClickListener(this);
		view.findViewById(R.id.imgback).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Pops the parent's child fragment stack, returning to whatever fragment
						// it held before this one.
						getParentFragment().getChildFragmentManager()
								.popBackStackImmediate();
					}
				});

		// Highlight the points text in the footer

		txtFooterPage2 = (TextView) view.findViewById(R.id.txtFooterPage2);
		String footerText = getString(R.string.pdf_page2_footertext);
		int startIndex = 0;
		int endIndex = 0;
		// Colors nine characters, the length of "25 puntos", starting at the first "2" in the
		// text; when the phrase is missing both indices stay 0 and the empty span colors nothing.
		if (footerText.contains("25 puntos")) {
			startIndex = footerText.indexOf("2");
			endIndex = startIndex + 9;
		}
		SpannableString text = new SpannableString(footerText);

		text.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_color_pink)), startIndex, endIndex, 0);
		txtFooterPage2.setText(text);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// user is not declared in this class, so it comes from the ParentFragment hierarchy.
		txtTitleProspect.setText(mProspectData.name
				+ getString(R.string.wizardpdf_title_text));
		txtProspectDataName.setText(mProspectData.name);
		txtUserDataName.setText(user.mName);
		// Concatenating with an empty string hands setText a String; a bare int would be read as a
		// string resource id.
		txtUserPhone.setText(user.mPhone + "");
		txtEmail.setText(user.mEmail);
		txtBravimexPrice.setText(Util.getFormattedPrice(mCountryInfo.currency,
				mCountryInfo.centsSeparatorSymbol,
				mCountryInfo.thousandSeparatorSymbol, mProspectData.bravimexSpent)
				+ " " + mCountryInfo.currencyName);
		txtActualPrice.setText(Util.getFormattedPrice(
				mCountryInfo.currency, mCountryInfo.centsSeparatorSymbol,
				mCountryInfo.thousandSeparatorSymbol,
				mProspectData.actualSpent)
				+ " " + mCountryInfo.currencyName);
		txtBravimexPoints.setText(mProspectData.bravimexPoints + "");
		txtCurrencySymbol.setText(mCountryInfo.currency);
		// Difference of actual minus bravimex spending, shown with the currency name.
		txtPriceDiff.setText(mProspectData.actualSpent
				- mProspectData.bravimexSpent + " " + mCountryInfo.currencyName);
		// Every row must be in place before the delayed capture below, since the capture draws
		// whatever the page layouts contain at that moment.
		loadChecklist();
		loadPackages();
		loadEarningsData();

		// The delay lets a layout pass measure the five page layouts first; Bitmap.createBitmap
		// throws for a zero width or height, which an unmeasured view reports.
		layoutPdfPreviewLoading.setVisibility(View.VISIBLE);
		layoutPdfPreviewLoading.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadPdfPreview();
			}
		}, 800);

	}

	/**
	 * RGB_565 stores 2 bytes per pixel and no alpha. The five fields are assigned one after
	 * another, so a save tapped during capture still finds a null and shows the error toast.
	 */
	private void loadPdfPreview() {
		new Thread() {

			public void run() {
				bmpPdf1 = Bitmap.createBitmap(pdfLayout1.getWidth(),
						pdfLayout1.getHeight(), Bitmap.Config.RGB_565);
				Canvas c1 = new Canvas(bmpPdf1);
				pdfLayout1.draw(c1);

				bmpPdf2 = Bitmap.createBitmap(pdfLayout2.getWidth(),
						pdfLayout2.getHeight(), Bitmap.Config.RGB_565);
				Canvas c2 = new Canvas(bmpPdf2);
				pdfLayout2.draw(c2);

				bmpPdf3 = Bitmap.createBitmap(pdfLayout3.getWidth(),
						pdfLayout3.getHeight(), Bitmap.Config.RGB_565);
				Canvas c3 = new Canvas(bmpPdf3);
				pdfLayout3.draw(c3);

				bmpPdf4 = Bitmap.createBitmap(pdfLayout4.getWidth(),
						pdfLayout4.getHeight(), Bitmap.Config.RGB_565);
				Canvas c4 = new Canvas(bmpPdf4);
				pdfLayout4.draw(c4);

				bmpPdf5 = Bitmap.createBitmap(pdfLayout5.getWidth(),
						pdfLayout5.getHeight(), Bitmap.Config.RGB_565);
				Canvas c5 = new Canvas(bmpPdf5);
				pdfLayout5.draw(c5);

				// The message carries nothing; the handler only checks that all five bitmaps
				// exist.
				pdfPreviewHandler.sendEmptyMessage(0);
			}

		}.start();

	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. It reveals the preview area
	 * even when a bitmap is missing, leaving the image views empty in that case.
	 */
	private Handler pdfPreviewHandler = new Handler() {
		public void handleMessage(Message msg) {
			layoutPdfPreview.setVisibility(View.VISIBLE);
			layoutPdfPreviewLoading.setVisibility(View.GONE);
			if (bmpPdf1 != null && bmpPdf2 != null && bmpPdf3 != null
					&& bmpPdf4 != null && bmpPdf5 != null) {
				imgPdf1Preview.setImageBitmap(bmpPdf1);
				imgPdf2Preview.setImageBitmap(bmpPdf2);
				imgPdf3Preview.setImageBitmap(bmpPdf3);
				imgPdf4Preview.setImageBitmap(bmpPdf4);
				imgPdf5Preview.setImageBitmap(bmpPdf5);

			}
		}
	};

	/**
	 * Lists every checklist item of the country and marks those chosen by the prospect; row fields
	 * are located by the view tags name, sku, price and selected. Example: country items 1, 2, 3
	 * with prospect items 2 and 3 give three rows, two of them marked.
	 */
	private void loadChecklist() {
		ArrayList<Integer> selectedIds = new ArrayList<Integer>();
		for (Checklist selected : mProspectData.mChecklist) {
			selectedIds.add(selected.checklistId);
		}
		for (Checklist checklist : mCountryInfo.mCheckLists) {
			View view = mInflater.inflate(
					R.layout.goldmine_pdf_checklist_item_layout, null);
			((TextView) view.findViewWithTag("name")).setText(checklist.name);
			((TextView) view.findViewWithTag("sku")).setText(checklist.sku);
			((TextView) view.findViewWithTag("price"))
					.setText(Util.getFormattedPrice(mCountryInfo.currency,
							mCountryInfo.centsSeparatorSymbol,
							mCountryInfo.thousandSeparatorSymbol,
							checklist.price));
			// contains compares boxed Integers with equals, so matching is by id value, and
			// repeated ids in the prospect's list change nothing.
			if (selectedIds.contains(checklist.checklistId)) {
				view.findViewWithTag("selected").setVisibility(View.VISIBLE);
			}

			layoutChecklist.addView(view);
		}

	}

	/**
	 * Adds one row per package with name, product list, formatted total price and a thumbnail
	 * loaded from Constants.FILES_BASE_URL plus the package's thumbnail path; a null package info
	 * or null package list adds no rows.
	 */
	private void loadPackages() {
		if (mPackageInfo != null && mPackageInfo.mPackages != null) {
			for (final com.bravimex.model.Package mPackage : mPackageInfo.mPackages) {
				View view = mInflater.inflate(
						R.layout.goldmine_pdf_package_item_layout, null);
				final ImageView img = (ImageView) view
						.findViewById(R.id.imgPackageImage);
				((TextView) view.findViewById(R.id.txtPackageName))
						.setText(mPackage.name);

				String products = "";
				for (Product product : mPackage.products) {
					// Every product adds a newline, two spaces and a dash, so the text opens with
					// a line break: products A and B give "\n  -A\n  -B".
					products += "\n  -" + product.name;
				}
				((TextView) view.findViewById(R.id.txtPackageProducts))
						.setText(products);

				((TextView) view.findViewById(R.id.txtPackagePrice))
						.setText(Util.getFormattedPrice(mCountryInfo.currency,
								mCountryInfo.centsSeparatorSymbol,
								mCountryInfo.thousandSeparatorSymbol,
								mPackage.totalPrice)
								+ " "
								+ mCountryInfo.currencyName);
				// The arguments after the URL turn on memory and file caching, request a 400-pixel
				// target width and pass 0 as the fallback resource id; the callback runs super and
				// then sets the bitmap on the captured view.
				mAquery.id(img)
						.image(Constants.FILES_BASE_URL
								+ mPackage.thumbnail, true,
								true, 400, 0, new BitmapAjaxCallback() {
									@Override
									protected void callback(String url,
											ImageView iv, Bitmap bm,
											AjaxStatus status) {
										super.callback(url, iv, bm, status);
										img.setImageBitmap(bm);
									}
								});
				layoutPackages.addView(view);
			}
		}

	}

	/**
	 * Shows group points as prospect points plus the country's initial points, then builds three
	 * month rows in two lists. The fast-track list shows each coupon amount; the achievement list
	 * shows that amount plus mTotalBonus, so a coupon of 500 with a bonus of 60 shows 500 and 560.
	 * Coupons 0 to 2 are read, so mMonthCoupon needs at least three entries or get throws
	 * IndexOutOfBoundsException.
	 */
	private void loadEarningsData() {
		// Must run first, because it sets the mTotalBonus that the achievement rows add.
		loadBonusData();
		txtTotalPoints.setText("Puntos Grupales:  "
				+ Util.getFormattedString(mProspectData.totalPoints
						+ mCountryInfo.initialPoints));
		// Runs 1 to 3 alongside i and is used only in the row labels.
		int month = 1;
		for (int i = 0; i < 3; i++) {
			MonthCoupon monthCoupon = mCountryInfo.mMonthCoupon.get(i);

			View view = mInflater.inflate(
					R.layout.goldmine_earning_month_bonus_layout, null);
			// A second inflation of the same layout is needed because a view can have only one
			// parent and each row goes into a different list.
			View achievementView = mInflater.inflate(
					R.layout.goldmine_earning_month_bonus_layout, null);

			TextView txtMonth = (TextView) view.findViewById(R.id.txtMonth);
			txtMonth.setText(getString(R.string.month) + " " + month + ": ");
			TextView txtEarning = (TextView) view.findViewById(R.id.txtEarning);
			txtEarning.setText(Util.getFormattedPrice(mCountryInfo.currency,
					mCountryInfo.centsSeparatorSymbol,
					mCountryInfo.thousandSeparatorSymbol, monthCoupon.mount));
			mMonthCouponFastTrackLayout.addView(view);

			TextView txtMonthDetail = (TextView) achievementView
					.findViewById(R.id.txtMonth);
			txtMonthDetail.setText(getString(R.string.month) + " " + month
					+ ": ");
			TextView txtEarningDetail = (TextView) achievementView
					.findViewById(R.id.txtEarning);
			txtEarningDetail.setText(Util.getFormattedPrice(
					mCountryInfo.currency, mCountryInfo.centsSeparatorSymbol,
					mCountryInfo.thousandSeparatorSymbol, monthCoupon.mount
							+ mTotalBonus));
			mAchievementLayout.addView(achievementView);
			month++;

		}

	}

	/**
	 * Picks a bonus percent from mPerformanceBonus by the prospect's totalPoints, then sets and
	 * shows mTotalBonus. The bonus is pvbv times (initial points plus prospect points) times that
	 * percent over 100. An empty tier list leaves the percent at 0, so the bonus is 0.
	 */
	private void loadBonusData() {
		// Example with tier mounts 0, 100, 300 and percents 5, 10, 15. For 150 points, i=0 misses
		// (percent 5), then i=1 fits [100, 300) and gives 10. For 400 points the first two miss
		// and the last tier gives 15. For 50 points the result is 5.
		int performanceBonusPercent = 0;

		// Picks the percent of the tier whose mount the points reach; the last tier applies when
		// the points reach its mount, and any miss falls back to the first tier's percent.
		for (int i = 0; i < mCountryInfo.mPerformanceBonus.size(); i++) {
			// last item of the loop and amount is greater
			if (i == mCountryInfo.mPerformanceBonus.size() - 1
					&& mProspectData.totalPoints >= mCountryInfo.mPerformanceBonus
							.get(i).mount) {
				performanceBonusPercent = mCountryInfo.mPerformanceBonus
						.get(i).percent;
				break;
			} else if (mProspectData.totalPoints >= mCountryInfo.mPerformanceBonus
					.get(i).mount
					&& mProspectData.totalPoints < mCountryInfo.mPerformanceBonus
							.get(i + 1).mount) {
				// Reached only when the points fall in [mount i, mount i+1). At the last index
				// this test's first comparison is already false, so get(i + 1) is never read past
				// the end.
				performanceBonusPercent = mCountryInfo.mPerformanceBonus
						.get(i).percent;
				break;
			} else {
				performanceBonusPercent = mCountryInfo.mPerformanceBonus
						.get(0).percent;
			}
		}
		// Dividing by 100.0F keeps fractions. Example: pvbv 2, initial points 100, prospect points
		// 200 and percent 10 give 2*100*10/100 = 20 plus 2*200*10/100 = 40, a bonus of 60.
		mTotalBonus = mCountryInfo.pvbv * mCountryInfo.initialPoints
				* performanceBonusPercent / 100.0F
				+ mCountryInfo.pvbv * mProspectData.totalPoints
				* performanceBonusPercent / 100.0F;
		txtTotalBonus.setText(Util.getFormattedPrice(mCountryInfo.currency,
				mCountryInfo.centsSeparatorSymbol,
				mCountryInfo.thousandSeparatorSymbol, mTotalBonus));

	}

	@Override
	public void onClick(View view) {
		// Only the continue button is routed to this listener; any other id falls through with no
		// action.
		switch (view.getId()) {
		case R.id.btnContinue:
			showFinalizationFragment();
			break;

		default:
			break;
		}

	}

	/**
	 * Delegates the step change to the parent GoldmineFragment.
	 */
	private void showFinalizationFragment() {
		((GoldmineFragment) getParentFragment()).showFinalizationFragment();
	}

	@Override
	public boolean allowBackPress() {
		return true;
	}

	/**
	 * Needs all five preview bitmaps, otherwise it only shows an error toast. It shows a progress
	 * dialog, then on a worker thread writes one A4 page per bitmap and reports to savePdfHandler.
	 * arg1 = 1 means success, arg2 = 1 additionally asks for mail, and any failure sends an empty
	 * message whose arg1 is 0.
	 */
	private void saveAsPdf(final boolean sendMail) {
		if (bmpPdf1 != null && bmpPdf2 != null && bmpPdf3 != null
				&& bmpPdf4 != null && bmpPdf5 != null) {

			dialog = new ProgressDialog(getActivity());
			// Touches outside cannot close the dialog, so it stays up until savePdfHandler closes
			// it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.generating_pdf));
			dialog.show();

			new Thread() {

				public void run() {
					File file = getOutputMediaFile();
					// The storage directory could not be created
					if (file == null) {
						savePdfHandler.sendEmptyMessage(0);
						return;
					}
					// A4 is 595 by 842 points; 36-point margins on every side leave a 523 by 770
					// box, the area each page image is scaled into.
					Document document = new Document(PageSize.A4, 36, 36, 36,
							36);
					try {
						PdfWriter.getInstance(document, new FileOutputStream(
								file));
						document.open();

						ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 has no effect;
						// Image.getInstance detects the format from the bytes.
						bmpPdf1.compress(Bitmap.CompressFormat.PNG, 100,
								stream1);
						byte[] byteArray = stream1.toByteArray();

						Image image = Image.getInstance(byteArray);
						// Scales each capture to fit the page inside its margins, keeping the aspect
						// ratio.
						image.scaleToFit(document.right() - document.left(),
								document.top() - document.bottom());
						document.add(image);

						// A new page between captures gives each bitmap its own page, five pages
						// in all.
						document.newPage();

						ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
						bmpPdf2.compress(Bitmap.CompressFormat.PNG, 100,
								stream2);
						byte[] byteArray2 = stream2.toByteArray();

						image = Image.getInstance(byteArray2);
						image.scaleToFit(document.right() - document.left(),
								document.top() - document.bottom());
						document.add(image);

						document.newPage();

						ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
						bmpPdf3.compress(Bitmap.CompressFormat.PNG, 100,
								stream3);
						byte[] byteArray3 = stream3.toByteArray();

						image = Image.getInstance(byteArray3);
						image.scaleToFit(document.right() - document.left(),
								document.top() - document.bottom());
						document.add(image);

						document.newPage();

						ByteArrayOutputStream stream4 = new ByteArrayOutputStream();
						bmpPdf4.compress(Bitmap.CompressFormat.PNG, 100,
								stream4);
						byte[] byteArray4 = stream4.toByteArray();

						image = Image.getInstance(byteArray4);
						image.scaleToFit(document.right() - document.left(),
								document.top() - document.bottom());
						document.add(image);

						document.newPage();

						ByteArrayOutputStream stream5 = new ByteArrayOutputStream();
						bmpPdf5.compress(Bitmap.CompressFormat.PNG, 100,
								stream5);
						byte[] byteArray5 = stream5.toByteArray();

						image = Image.getInstance(byteArray5);
						image.scaleToFit(document.right() - document.left(),
								document.top() - document.bottom());
						document.add(image);

						// close finishes writing the file, and the success message is sent only
						// after it, so the mail step always gets a complete PDF.
						document.close();
						dialog.dismiss();

						Message msg = new Message();
						msg.obj = file.getAbsoluteFile();
						if (sendMail) {
							msg.arg1 = 1;
							msg.arg2 = 1;
						} else {
							msg.arg1 = 1;
						}
						savePdfHandler.sendMessage(msg);

					} catch (FileNotFoundException e) {
						// Every failure sends an empty message, which the handler turns into the
						// error toast. FileNotFoundException and MalformedURLException must be
						// caught before IOException, since both extend it.
						savePdfHandler.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (DocumentException e) {
						savePdfHandler.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (MalformedURLException e) {
						savePdfHandler.sendEmptyMessage(0);
						e.printStackTrace();
					} catch (IOException e) {
						savePdfHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}

				}
			}.start();
		} else {
			showToast(getString(R.string.error_loading_pdf));
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. It closes the dialog first,
	 * then on success mails the PDF or moves on to finalization, and on failure shows a toast.
	 */
	private Handler savePdfHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			if (msg != null && msg.arg1 == 1) {
				if (msg.arg2 == 1) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);

					emailIntent.setType("application/pdf");
					// Addressed to the email of the user attached to the prospect data, with that
					// user's name opening the subject.
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { mProspectData.user.mEmail });
					emailIntent
							.putExtra(Intent.EXTRA_SUBJECT, mProspectData.user.mName
									+ " Bravimex prospect data");
					Uri uri = Uri.parse("file://" + msg.obj);
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(emailIntent,
							getActivity().getString(R.string.send_mail_)));
				} else {
					showFinalizationFragment();
				}
			} else {
				showToast(getString(R.string.error_loading_pdf));
			}

		}
	};

	/**
	 * Returns the fixed file prospectdata.pdf in Bravimex/Prospects on external storage, or null
	 * if the folders cannot be made. Because the name never changes, each export replaces the
	 * previous one; FileOutputStream truncates an existing file.
	 */
	private File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory(), "/Bravimex/Prospects");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		return new File(mediaStorageDir.getPath() + File.separator
				+ "prospectdata" + ".pdf");
	}

}
