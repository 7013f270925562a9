/*
 * Stand-in for the PDFView library's view (the library is not served by any registry here), with
 * only the members that com.bravimex.fragments.ViewPdfFragment calls. Compiled with the app.
 *
 * It does not render PDF content: it draws a plain placeholder, a white page with
 * "Página X de N". But load() reads the real page count of the file with iText 5's PdfReader
 * (already in the build), keeps the current page, moves it on a horizontal swipe when swiping is
 * enabled, and reports the page to the OnPageChangeListener.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

	private static final float PAGE_RATIO = 11f / 8.5f;

	private File mFile;
	private int mPageCount;
	private int mCurrentPage;
	private boolean mSwipeEnabled;
	private OnPageChangeListener mOnPageChangeListener;
	private String mError;

	private float mDownX;
	private final float mSwipeDistance;
	private final Paint mPagePaint;
	private final Paint mBorderPaint;
	private final Paint mTextPaint;
	private final RectF mRect = new RectF();

	public PDFView(Context context) {
		this(context, null);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mSwipeDistance = 48 * density;

		mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPagePaint.setColor(Color.WHITE);
		mPagePaint.setStyle(Paint.Style.FILL);

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setColor(Color.GRAY);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(density);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));

		setBackgroundColor(Color.LTGRAY);
	}

	/** Starts configuring the view for a PDF file; nothing is read until load(). */
	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** The page count read by the last load(); 0 before a file is loaded. */
	public int getPageCount() {
		return mPageCount;
	}

	public class Configurator {

		private final File file;
		private int defaultPage = 1;
		private boolean enableSwipe = true;
		private OnPageChangeListener onPageChangeListener;

		private Configurator(File file) {
			this.file = file;
		}

		/** The page shown first, 1-based. */
		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		/** The placeholder has no minimap to show. */
		public Configurator showMinimap(boolean showMinimap) {
			return this;
		}

		public Configurator enableSwipe(boolean enableSwipe) {
			this.enableSwipe = enableSwipe;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
			this.onPageChangeListener = onPageChangeListener;
			return this;
		}

		/**
		 * Reads the page count of the file, shows the default page and reports it to the listener.
		 * Throws IllegalStateException when the file can't be read as a PDF.
		 */
		public void load() {
			mFile = file;
			mSwipeEnabled = enableSwipe;
			mOnPageChangeListener = onPageChangeListener;
			mPageCount = 0;
			mCurrentPage = 0;
			mError = null;
			try {
				mPageCount = readPageCount(file);
			} catch (IOException e) {
				Log.e("PDFView", "Cannot read " + file, e);
				mError = "No se pudo abrir el PDF";
				invalidate();
				throw new IllegalStateException("Cannot read PDF " + file, e);
			}
			showPage(defaultPage);
		}
	}

	private static int readPageCount(File file) throws IOException {
		if (file == null) {
			throw new IOException("no file");
		}
		PdfReader reader = new PdfReader(file.getAbsolutePath());
		try {
			return reader.getNumberOfPages();
		} finally {
			reader.close();
		}
	}

	/** Shows a page (clamped to the document) and reports it when it changes. */
	private void showPage(int page) {
		if (mPageCount <= 0) {
			return;
		}
		int target = Math.max(1, Math.min(page, mPageCount));
		boolean changed = target != mCurrentPage;
		mCurrentPage = target;
		invalidate();
		if (changed && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mSwipeEnabled || mPageCount <= 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			if (dx <= -mSwipeDistance) {
				showPage(mCurrentPage + 1);
			} else if (dx >= mSwipeDistance) {
				showPage(mCurrentPage - 1);
			} else {
				performClick();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		String label = mError;
		if (label == null && mPageCount > 0) {
			label = "Página " + mCurrentPage + " de " + mPageCount;
		}
		if (label == null) {
			return;
		}

		// A portrait page fitted into the view with a margin.
		float margin = 16 * getResources().getDisplayMetrics().density;
		float pageWidth = width - 2 * margin;
		float pageHeight = pageWidth * PAGE_RATIO;
		if (pageHeight > height - 2 * margin) {
			pageHeight = height - 2 * margin;
			pageWidth = pageHeight / PAGE_RATIO;
		}
		float left = (width - pageWidth) / 2;
		float top = (height - pageHeight) / 2;
		mRect.set(left, top, left + pageWidth, top + pageHeight);
		canvas.drawRect(mRect, mPagePaint);
		canvas.drawRect(mRect, mBorderPaint);
		canvas.drawText(label, width / 2f, height / 2f, mTextPaint);
	}
}
