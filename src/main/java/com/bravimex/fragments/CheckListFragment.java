/*
 * Lets the user pick checklist items for a prospect while showing the total price of the checked
 * items, then saves the picks and asks the parent GoldmineFragment to show its PDF screen. The
 * prospect comes from the parent in onCreate and the country checklist in onActivityCreated.
 * Restoring marks each item checked when its id is saved for the prospect, and the first item is
 * always checked. Taps toggle flags on the shared Checklist objects and recompute the total.
 * Continue persists the checked items, and Back pops the parent's child back stack.
 */
package com.bravimex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.adapters.ChecklistListAdapter;
import com.bravimex.es.R;
import com.bravimex.helpers.Util;
import com.bravimex.interfaces.OnFragmentBackPressedListener;
import com.bravimex.model.Checklist;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.ProspectData;

import java.util.ArrayList;

public class CheckListFragment extends ParentFragment implements
		View.OnClickListener, OnFragmentBackPressedListener {

	private Button btnContinue;
	private Button btnBack;
	private TextView txtTitleProspect;
	private ProspectData mProspectData;
	private CountryInfo mCountryInfo;
	private ListView mListViewCheckList;
	/**
	 * This is the country's own list, so the isChecked flags written here are seen by anything
	 * else holding mCountryInfo.mCheckLists.
	 */
	private ArrayList<Checklist> mCheckList;
	private ChecklistListAdapter mCheckListAdapter;
	private TextView txtTotal;
	private ArrayList<Checklist> mSelectedChecklist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProspectData = ((GoldmineFragment) getParentFragment()).mProspectData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.checklist_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		btnContinue = (Button) view.findViewById(R.id.btnContinue);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		txtTitleProspect = (TextView) view.findViewById(R.id.txtTitleProspect);
		mListViewCheckList = (ListView) view.findViewById(R.id.listViewCheckList);
		mListViewCheckList.setOnItemClickListener(onChecklistItemClicked);
		txtTotal = (TextView) view.findViewById(R.id.txtTotal);
		btnContinue.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCountryInfo = ((GoldmineFragment) getParentFragment()).mCountryInfo;
		// A null list skips the adapter and the total, leaving only the title set.
		mCheckList = mCountryInfo.mCheckLists;
		if (mCheckList != null) {
			if (mCheckList.size() > 0) {
				// unchecked by default unless saved for this prospect
				for (Checklist checklist : mCheckList) {
					checklist.isChecked = false;
					// The saved list is iterated without a null check, so it must be non-null
					// whenever the country list has items.
					for (Checklist savedChecklist : mProspectData.mChecklist) {
						if (checklist.checklistId == savedChecklist.checklistId) {
							checklist.isChecked = true;
						}
					}
				}
				// The first item is forced on after restoring, so a prospect with no saved items
				// starts with only item 0 checked.
				mCheckList.get(0).isChecked = true;
			}
			// The adapter shares the same Checklist objects, so flag toggles followed by
			// notifyDataSetChanged refresh the checkmarks.
			mCheckListAdapter = new ChecklistListAdapter(getActivity(), 0,
					mCountryInfo.currency, mCountryInfo.thousandSeparatorSymbol,
					mCountryInfo.centsSeparatorSymbol, mCheckList);
			mListViewCheckList.setAdapter(mCheckListAdapter);
			loadTotal();
		}
		// The prospect name is joined directly to the string resource, with no separator added
		// here.
		txtTitleProspect.setText(mProspectData.name
				+ getString(R.string.checklist_title_text));
	}

	private AdapterView.OnItemClickListener onChecklistItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View itemView, int position,
				long id) {
			Checklist selectedCheckList = (Checklist) adapter
					.getItemAtPosition(position);
			// Any item can be toggled off here, including the first one forced on during restore.
			selectedCheckList.isChecked = !selectedCheckList.isChecked;
			mCheckListAdapter.notifyDataSetChanged();
			loadTotal();
		}
	};

	private void loadTotal() {
		// The float sum covers checked prices only, e.g. checked items priced 100.5 and 49.5 give
		// 150.0 before formatting.
		float total = 0f;
		for (Checklist chk : mCheckList) {
			if (chk.isChecked) {
				total += chk.price;
			}
		}
		txtTotal.setText(Util.getFormattedPrice(mCountryInfo.currency,
				mCountryInfo.centsSeparatorSymbol,
				mCountryInfo.thousandSeparatorSymbol, total));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:
			showPdfFragment();
			break;
		case R.id.btnBack:
			// Pops the parent's child back stack synchronously rather than this fragment's own.
			getParentFragment().getChildFragmentManager()
					.popBackStackImmediate();
			break;
		default:
			break;
		}

	}

	
	private void showPdfFragment() {
		// A new list replaces the prospect's list instead of clearing the old one.
		mSelectedChecklist = new ArrayList<Checklist>();
		for (Checklist checklist: mCheckList) {
			if(checklist.isChecked) {
				mSelectedChecklist.add(checklist);
			}
		}
		mProspectData.mChecklist = mSelectedChecklist;
		// Saved under the "checklist" key for this prospect before the parent switches to its PDF
		// screen.
		dbManager.saveProspectData(mProspectData.prospectId, "checklist",
				mSelectedChecklist);
		((GoldmineFragment) getParentFragment()).showPdfFragment();
	}

	@Override
	public boolean allowBackPress() {
		// Always true, so back presses are never blocked by this screen.
		return true;
	}

}
