/*
 * Shows a PDF stored under the app's private pdf folder, downloading it first when no file with
 * that name is there. newInstance puts the file name, download URL and page title into the
 * arguments, and onCreate reads them back under the same keys. The toolbar acts as the action bar
 * inside ViewPdfActivity and otherwise pops the fragment back stack. Page labels are set on load
 * and kept current by the page change listener.
 */
package com.bravimex.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.activities.ViewPdfActivity;
import com.bravimex.es.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileFilter;

public class ViewPdfFragment extends ParentFragment {

	private PDFView pdfView;
	private String fileName;
	private String fileUrl;
	private Toolbar mToolbar;
	private String pageTitle;

	private TextView txtCurrentPage;
	private TextView txtTotalPages;
	ProgressBar progress;

	/**
	 * The library reports page changes here, keeping the labels set by loadPdf in step as the user
	 * swipes.
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageChanged(int page, int pageCount) {

			txtCurrentPage.setText(String.valueOf(page));
			txtTotalPages.setText("/" + " " + pageCount);
		}
	};

	/**
	 * The keys written here must match the ones read in onCreate.
	 */
	public static ViewPdfFragment newInstance(String fileName, String fileUrl, String pageTitle) {
		ViewPdfFragment viewPdfFragment = new ViewPdfFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("FILE_NAME", fileName);
		mBundle.putString("FILE_URL", fileUrl);
		mBundle.putString("PAGE_TITLE", pageTitle);
		viewPdfFragment.setArguments(mBundle);
		return viewPdfFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileName = getArguments().getString("FILE_NAME");
		fileUrl = getArguments().getString("FILE_URL");
		Log.i("file url" , fileUrl);
		pageTitle = getArguments().getString("PAGE_TITLE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_pdf_layout, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkIfFileExists();
	}

	@Override
	public void initViews(View view) {
		mToolbar = (Toolbar) view.findViewById(R.id.toolbarLayout);
		Log.i("viewpdffragment", getActivity().getClass().getName());
		// Inside ViewPdfActivity the toolbar becomes the action bar with its title and home items
		// hidden, and the arrow sends a back press to the activity; in any other host the arrow
		// only pops the activity's fragment back stack.
		if (getActivity() instanceof ViewPdfActivity) {
			((ActionBarActivity) getActivity()).setSupportActionBar(mToolbar);
			((ViewPdfActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
			mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_prev_home));
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.e("toolbar","nav icon clicked");
					getActivity().onBackPressed();
				}
			});
		} else {
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStackImmediate();
				}
			});
		}
		pdfView = (PDFView) view.findViewById(R.id.pdfView);
		txtCurrentPage = (TextView) view.findViewById(R.id.currentPage);
		txtTotalPages = (TextView) view.findViewById(R.id.pageCount);
		progress = (ProgressBar) view.findViewById(R.id.progressBar);
		// The title is shown only when one was passed to newInstance.
		if (pageTitle != null) {
			((TextView)mToolbar.findViewById(R.id.txtActionTitle)).setText(pageTitle);
		}
	}

	
	/**
	 * Loads the pdf from local storage, downloading it first if it is not stored yet.
	 **/
	private void checkIfFileExists() {
		// mkdirs makes sure the folder exists before it is listed and before the download writes
		// into it.
		File folder = new File(getActivity().getFilesDir() + "/pdf");
		folder.mkdirs();
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile();
			}

		};
		File[] files = folder.listFiles(fileFilter);
		boolean isPdfExists = false;
		for (int i = 0; i < files.length; i++) {
			// Names are compared ignoring case, so a stored file whose name differs only in case
			// counts as present.
			if (files[i].getName().equalsIgnoreCase(fileName)) {
				isPdfExists = true;
				break;
			}
		}

		if (!isPdfExists) {
			File parent = new File(getActivity().getFilesDir() + "/pdf");
			File output = new File(parent, fileName);
			AQuery aq = new AQuery(getActivity());
			// AQuery shows the layout's progress bar while it writes the file into the pdf folder.
			aq.progress(R.id.progressBar).download(fileUrl, output,
					new AjaxCallback<File>() {
						@Override
						public void callback(String url, File file,
								AjaxStatus status) {
							// The user may have left the screen while the file downloaded.
							if (!isAdded()) {
								return;
							}
							// A null file means the download failed, so the error toast is shown
							// in place of loading.
							if (file != null) {
								loadPdf();
							} else {
								Log.e("viewpdf", "download Failed");
								Toast.makeText(getActivity(), R.string.pdf_load_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			loadPdf();
		}

	}

	private void loadPdf() {
		// The progress bar is hidden on both paths, since it is visible while a download runs.
		progress.setVisibility(View.GONE);
		File pdfFile = new File(getActivity().getFilesDir() + "/pdf/" + fileName);

		if (pdfFile != null) {
			try {
				// Page 1 is the default page, and the labels are set by hand because they may not
				// update until the page changes.
				pdfView.fromFile(pdfFile).defaultPage(1).showMinimap(true)
						.enableSwipe(true).onPageChange(onPageChangeListener)
						.load();
				txtCurrentPage.setText("1");
				txtTotalPages.setText("/" + " " + pdfView.getPageCount());
			} catch (Exception e) {
				// A damaged file is dropped so that the next opening downloads it again.
				pdfFile.delete();
				Toast.makeText(getActivity(), R.string.pdf_load_error, Toast.LENGTH_SHORT).show();
			}
		}

	}

}
