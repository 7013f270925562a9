/*
 * Drives the prospect step of a flow hosted by a GoldmineFragment parent by switching between
 * three panels: a start menu, a form for a new prospect and a list of saved prospects. The button
 * clicks all go through onClick, which shows a panel or hands a prospect to the parent. A new
 * prospect is checked, saved through dbManager and set on the parent, while the list panel reloads
 * from dbManager and keeps one row marked as selected. Both paths end in showConsumptionFragment,
 * which asks the parent to move on.
 */
package com.bravimex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravimex.adapters.ExistingProspectsListAdapter;
import com.bravimex.es.R;
import com.bravimex.model.ProspectData;
import com.bravimex.model.User;

import java.util.ArrayList;
import java.util.Calendar;

public class ProspectusFragment extends ParentFragment implements View.OnClickListener {

    // Variables
    private String mName, mEmail, mPhone;
    private int mCountryId;
    private String mCountryName;
    private ArrayList<ProspectData> mProspectDataList;
    /**
     * Row last chosen in the existing-prospects list, either by a click or by the first-row
     * default when the list loads; it is read only while that list panel is shown.
     */
    private ProspectData mSelectedProspectData;

    // Views
    private View mLayoutSelectProspectus, mLayoutCreateNewProspectus, mLayoutSelectExistingProspectus;
    // Layout Select Existing Prospectus
    private Button btnCancel, btnCancelSelection, btnCreateNew, btnSelectExisting, btnSaveProspectus, btnSelectProspectus;
    private ListView listViewExistingProspectus;
    // Layout Create New Prospectus
    private EditText txtName, txtEmail, txtPhone;
    private Spinner mSpinnerLocation;
    private Button mBtnCancel, mBtnSubmit;
    // Managers
    private ExistingProspectsListAdapter mExistingProspectsListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prospectus_fragment_layout, container, false);

        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // Select Prospectus
        mLayoutSelectProspectus = view.findViewById(R.id.layoutSelectProspectus);
        // Layout Create New Prospectus
        mLayoutCreateNewProspectus = view.findViewById(R.id.layoutCreateNewProspectus);
        // Layout Select Existing Prospectus
        mLayoutSelectExistingProspectus = view.findViewById(R.id.layoutSelectExistingProspectus);
        listViewExistingProspectus = (ListView) view.findViewById(R.id.listViewExistingProspects);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancelSelection = (Button) view.findViewById(R.id.btnCancelSelection);
        btnCreateNew = (Button) view.findViewById(R.id.btnCreateNew);
        btnSelectExisting = (Button) view.findViewById(R.id.btnChooseExisting);
        btnSaveProspectus = (Button) view.findViewById(R.id.btnSave);
        btnSelectProspectus = (Button) view.findViewById(R.id.btnSelect);

        btnCreateNew.setOnClickListener(this);
        btnSelectExisting.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCancelSelection.setOnClickListener(this);
        btnSaveProspectus.setOnClickListener(this);
        btnSelectProspectus.setOnClickListener(this);

        // Must come after the panel lookup above, because the form fields are looked up inside
        // mLayoutCreateNewProspectus.
        initCreateNewProspectViews();

    }

    private void initCreateNewProspectViews() {
        mSpinnerLocation = (Spinner) mLayoutCreateNewProspectus.findViewById(R.id.spinnerLocation);
        txtName = (EditText) mLayoutCreateNewProspectus.findViewById(R.id.txtName);
        txtEmail = (EditText) mLayoutCreateNewProspectus.findViewById(R.id.txtEmail);
        txtPhone = (EditText) mLayoutCreateNewProspectus.findViewById(R.id.txtPhoneNumber);

        mSpinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof test also covers a null view, and it turns the shown selection
                // white after each change.
                if (view instanceof TextView)
                    ((TextView) view).setTextColor(Color.WHITE);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is handed this same list, so later code refills it in place and calls
        // notifyDataSetChanged rather than making a new list.
        mProspectDataList = new ArrayList<>();
        mExistingProspectsListAdapter = new ExistingProspectsListAdapter(getActivity(),
                0, mProspectDataList);
        listViewExistingProspectus.setAdapter(mExistingProspectsListAdapter);
        listViewExistingProspectus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting one keeps at most one row marked: after
                // clicking row 2 while row 0 was marked, only row 2 has isSelected set.
                for (ProspectData pData : mProspectDataList) {
                    pData.isSelected = false;
                }
                mProspectDataList.get(position).isSelected = true;
                mExistingProspectsListAdapter.notifyDataSetChanged();
                mSelectedProspectData = mProspectDataList.get(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel from either panel goes back to the start menu, and Select and Save both end in
        // showConsumptionFragment.
        switch (v.getId()) {
            case R.id.btnCancel:
            case R.id.btnCancelSelection:
                showSelectProspectusLayout();
                break;
            case R.id.btnSelect:
                showConsumptionFragment();
                break;
            case R.id.btnSave:
                createNewProspect();
                break;
            case R.id.btnCreateNew:
                showCreateNewProspectusLayout();
                break;
            case R.id.btnChooseExisting:
                showChooseExistingProspectsLayout();
                break;
        }
    }

    /**
     * Reads and checks the form and stops with a toast at the first failure: an empty trimmed
     * name, then an email that does not match Patterns.EMAIL_ADDRESS. The phone is taken without
     * any check.
     */
    private void createNewProspect() {
        mName = txtName.getText().toString().trim();
        if (mName.length() == 0) {
            showToast(getString(R.string.please_enter_your_name));
            return;
        }

        mEmail = txtEmail.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            showToast(getString(R.string.please_enter_a_valid_email));
            return;
        }

        mPhone = txtPhone.getText().toString().trim();

        // Create new object
        mCountryId = user.mCountryId;
        mCountryName = user.mCountryName;
        ProspectData mProspectData = new ProspectData();
        User prospectUser = new User();
        mProspectData.name = mName;
        prospectUser.mName = mName;
        prospectUser.mCountryId = mCountryId;
        prospectUser.mEmail = mEmail;
        prospectUser.mPhone = mPhone;
        Calendar cal = Calendar.getInstance();
        // Creation time is the current time in epoch milliseconds.
        mProspectData.createdDate = cal.getTimeInMillis();
        mProspectData.user = prospectUser;

        // Save the data in the database
        mProspectData.prospectId = (int) dbManager.saveProspectData(0, "user", prospectUser);

        // Send it to the parent class
        ((GoldmineFragment) getParentFragment()).mProspectData = mProspectData;

        // The create-new panel is showing here, so showConsumptionFragment does not replace the
        // prospect set just above.
        showConsumptionFragment();
    }

    private void showConsumptionFragment() {
        // Only the list panel needs a selection check. From the create path, the parent already
        // holds the new prospect.
        if (mLayoutSelectExistingProspectus.isShown()) {
            if (mSelectedProspectData == null) {
                // Shows a toast and stays on the list when no row has been chosen.
                showToast("Ningun registro seleccionado");
                return;
            }

            ((GoldmineFragment) getParentFragment()).mProspectData = mSelectedProspectData;
        }
        ((GoldmineFragment) getParentFragment()).showConsumptionFragment(false);
    }

    private void showChooseExistingProspectsLayout() {
        // Create list based on real data
        mProspectDataList.clear();
        // The list is refilled from the database each time the panel opens, so rows added since
        // the last visit appear.
        mProspectDataList.addAll(dbManager.getProspectData());
        if (mProspectDataList.size() > 0) {
            // Select first one
            mProspectDataList.get(0).isSelected = true;
            mSelectedProspectData = mProspectDataList.get(0);
        }

        mExistingProspectsListAdapter.notifyDataSetChanged();

        // Show select prospect
        mLayoutSelectExistingProspectus.setVisibility(View.VISIBLE);
        // Hide select
        mLayoutSelectProspectus.setVisibility(View.GONE);
        // Hide create new
        mLayoutCreateNewProspectus.setVisibility(View.GONE);
    }

    private void showCreateNewProspectusLayout() {
        // Reset views
        txtName.setText("");
        txtEmail.setText("");
        txtPhone.setText("");

        // A fresh empty ProspectData replaces whatever the parent held, so an earlier selection is
        // not carried into the new-prospect path.
        ProspectData mProspectData = new ProspectData();
        ((GoldmineFragment) getParentFragment()).mProspectData = mProspectData;
        // Hide show prospect
        mLayoutSelectExistingProspectus.setVisibility(View.GONE);
        // Hide select
        mLayoutSelectProspectus.setVisibility(View.GONE);
        // Show create new
        mLayoutCreateNewProspectus.setVisibility(View.VISIBLE);
    }

    private void showSelectProspectusLayout() {
        // Hide show prospect
        mLayoutSelectExistingProspectus.setVisibility(View.GONE);
        // Show select prospect
        mLayoutSelectProspectus.setVisibility(View.VISIBLE);
        // Hide create new
        mLayoutCreateNewProspectus.setVisibility(View.GONE);
    }


}
