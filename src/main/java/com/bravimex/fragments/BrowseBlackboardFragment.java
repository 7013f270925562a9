/*
 * Builds a list of image files from one external storage folder, keeps exactly one entry selected
 * while it is not empty, and passes the chosen name and path on when Accept is pressed.
 * onActivityCreated reads the folder and wires the list, onClick handles both buttons, and
 * initToolbar sets up navigation. The host is tested with instanceof: inside
 * BrowseBlackboardActivity back and cancel act like the back key and the choice goes out as an
 * activity result, while other hosts have their fragment back stack popped.
 */
package com.bravimex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bravimex.activities.BrowseBlackboardActivity;
import com.bravimex.activities.HomeActivity;
import com.bravimex.adapters.BlackboardListAdapter;
import com.bravimex.es.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Lists images in the external "Blackboard" folder and returns the chosen one as a result to the
 * hosting activity, or, inside the home activity, hands it to the blackboard it returns to.
 */
public class BrowseBlackboardFragment extends ParentFragment implements View.OnClickListener {

	private ListView blackboardListView;
	private Button btnCancel, btnAccept;

	/**
	 * The selected flags on these entries are the only record of the choice.
	 */
	private ArrayList<Blackboard> mBlackboardFiles;
	private BlackboardListAdapter mBlackboardListAdapter;

	/**
	 * Compared with the lowercased end of each name, so "photo.JPG" and "scan.jpeg" both pass.
	 */
	final String[] imageFileExtensions = new String[] { "jpg", "jpeg", "png" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.browse_blackboard_fragment_layout, container, false);

		blackboardListView = (ListView) view.findViewById(R.id.listViewExistingProspects);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnAccept = (Button) view.findViewById(R.id.btnSelect);

		btnCancel.setOnClickListener(this);
		btnAccept.setOnClickListener(this);

		initToolbar(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mBlackboardFiles = readBlackboardFiles();
		
		// With no files no adapter or item listener is set, and Accept finds nothing selected and
		// does nothing.
		if (mBlackboardFiles.size() > 0) {
			mBlackboardListAdapter = new BlackboardListAdapter(getActivity(), 0, mBlackboardFiles);
			// The first file is preselected so Accept works without a tap.
			mBlackboardFiles.get(0).selected = true;
			blackboardListView.setAdapter(mBlackboardListAdapter);
			blackboardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clearing every flag before setting the tapped one keeps a single selection;
					// notifyDataSetChanged redraws the rows.
					for (Blackboard file : mBlackboardFiles) {
						file.selected = false;
					}
					mBlackboardFiles.get(position).selected = true;
					mBlackboardListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void initToolbar(View view) {
		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbarLayout);
		// Only in BrowseBlackboardActivity does this toolbar become the action bar, with title and
		// home hidden and a back arrow acting like the back key; elsewhere no icon is set here and
		// a navigation click pops the back stack.
		if (getActivity() instanceof BrowseBlackboardActivity) {
			((ActionBarActivity) getActivity()).setSupportActionBar(mToolbar);
			((BrowseBlackboardActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
			mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_prev_pink));
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("toolbar", "nav icon clicked");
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
	}

	private ArrayList<Blackboard> readBlackboardFiles() {
		ArrayList<Blackboard> blackboards = new ArrayList<Blackboard>();
		File directory = new File(Environment.getExternalStorageDirectory(), "/Blackboard");
		// only image files with an allowed extension
		FileFilter fileFilter = new FileFilter() {

			@Override
			public boolean accept(File file) {
				return file.isFile() && isFileExtensionAllowed(file.getName());
			}
		};
		File[] files = directory.listFiles(fileFilter);

		// listFiles gives null when the folder is missing or unreadable, which yields an empty
		// list; entries keep the unsorted order listFiles returns.
		if (files == null) {
			return blackboards;
		} else {
			for (int i = 0; i < files.length; i++) {
				Blackboard blackboard = new Blackboard();
				blackboard.filePath = files[i].getAbsolutePath();
				blackboard.fileName = files[i].getName();
				blackboards.add(blackboard);
			}
		}

		return blackboards;
	}

	private boolean isFileExtensionAllowed(String fileName) {
		for (String fileExtension : imageFileExtensions) {
			if (fileName.toLowerCase().endsWith(fileExtension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One entry per image file: filePath is absolute and fileName is the bare name.
	 */
	public class Blackboard {
		public String filePath;
		public String fileName;
		public boolean selected;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			if (getActivity() instanceof BrowseBlackboardActivity) {
				getActivity().onBackPressed();
			} else {
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
			break;
		case R.id.btnSelect:
			// Only the first selected entry is used; the inner break ends the loop after it.
			for (Blackboard file : mBlackboardFiles) {
				if (file.selected) {
					// The activity host gets "FILE_NAME" and "FILE_PATH" extras with RESULT_OK and
					// is finished; in HomeActivity this fragment is popped first and the file then
					// goes to loadSelectedBlackboard; any other host gets nothing.
					if (getActivity() instanceof BrowseBlackboardActivity) {
						Log.i("PHONES", "2");
						Intent resultIntent = new Intent();
						resultIntent.putExtra("FILE_NAME", file.fileName);
						resultIntent.putExtra("FILE_PATH", file.filePath);
						getActivity().setResult(Activity.RESULT_OK, resultIntent);
						getActivity().finish();
					}  else if (getActivity() instanceof HomeActivity) {
						Log.i("TABLET", "2");
						HomeActivity home = (HomeActivity) getActivity();
						home.getSupportFragmentManager().popBackStackImmediate();
						home.loadSelectedBlackboard(file.fileName, file.filePath);
					}
					break;
				}
			}
			break;
		}
	}
}
