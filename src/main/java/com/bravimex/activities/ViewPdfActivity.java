package com.bravimex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ProgressBar;

import com.bravimex.es.R;
import com.bravimex.fragments.ViewPdfFragment;

/**
 * Hosts a ViewPdfFragment built from the PDF, FILE_URL and PAGE_TITLE intent extras.
 */
public class ViewPdfActivity extends ParentActivity {
	private String pageTitle;
	ProgressBar progress;
	private String fileName;
	private String fileUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pdf);
		fileName = getIntent().getStringExtra("PDF");
		fileUrl = getIntent().getStringExtra("FILE_URL");
		pageTitle = getIntent().getStringExtra("PAGE_TITLE");
		ViewPdfFragment fragment=ViewPdfFragment.newInstance(fileName,fileUrl,pageTitle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Adds the fragment on every create, including re-creation after a configuration change.
		ft.add(R.id.contentFrame, fragment);
		ft.commit();
	}
}
