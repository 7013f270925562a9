/*
 * Opens a screen that hands the extras "PDF", "FILE_URL" and "PAGE_TITLE" to a ViewPdfFragment
 * placed in the content frame.
 */
package com.bravimex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ProgressBar;

import com.bravimex.es.R;
import com.bravimex.fragments.ViewPdfFragment;

public class ViewPdfActivity extends ParentActivity {
	private String pageTitle;
	ProgressBar progress;
	private String fileName;
	private String fileUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pdf);
		// getStringExtra returns null for a missing extra, and that null is passed on to the
		// fragment as is.
		fileName = getIntent().getStringExtra("PDF");
		fileUrl = getIntent().getStringExtra("FILE_URL");
		pageTitle = getIntent().getStringExtra("PAGE_TITLE");
		// After a configuration change the restored fragment is kept, so one is added only on
		// the first create.
		if (savedInstanceState == null) {
			ViewPdfFragment fragment=ViewPdfFragment.newInstance(fileName,fileUrl,pageTitle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.contentFrame, fragment);
			ft.commit();
		}
	}
}
