/*
 * Shows the current user's name, email, phone and country in an editable form, with the spinner
 * filled from the countries in the local database and preselected at the user's stored country.
 * Submit checks the fields in a fixed order (name, then email, then the country list) and caches
 * the accepted values in fields. After the user confirms a dialog, the local database is reset and
 * two requests go out: one with the new details and one for the chosen country's info. Success
 * callbacks either pass the country info to HomeActivity or save a new User built from the cached
 * fields.
 */
package com.bravimex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravimex.activities.HomeActivity;
import com.bravimex.database.DbManager;
import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.model.Country;
import com.bravimex.model.User;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SettingsFragment extends ParentFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private View mLayoutSettingsFragment;
	private Button mBtnCancel;
	private Button mBtnSubmit;
	private Spinner mSpinnerLocation;
	private EditText txtName;
	private EditText txtEmail;
	private EditText txtPhone;
	private String mName;
	private String mEmail;
	private String mPhone;
	private String mCountryName;
	private ArrayList<Country> mCountryItems;
	private String[] location;
	private HomeActivity mHomeActivity;
	private int mCountryId;
	private User mCurrentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here because onActivityCreated, which runs later, fills the form and picks the
		// spinner row from this user.
		mCurrentUser = mBravimexApplication.getCurrentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutSettingsFragment = inflater.inflate(
				R.layout.settings_fragment_layout, container, false);
		initViews(mLayoutSettingsFragment);
		return mLayoutSettingsFragment;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
		mBtnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		mSpinnerLocation = (Spinner) view.findViewById(R.id.spinnerLocation);
		txtName = (EditText) view.findViewById(R.id.txtName);
		txtEmail = (EditText) view.findViewById(R.id.txtEmail);
		txtPhone = (EditText) view.findViewById(R.id.txtPhoneNumber);
		mSpinnerLocation.setOnItemSelectedListener(this);
		mBtnSubmit.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The country list must be loaded before showCountries, and it is kept because the spinner
		// position is later used as an index into it.
		mCountryItems = dbManager.getCountries();
		showCountries();
		txtName.setText(mCurrentUser.mName);
		txtEmail.setText(mCurrentUser.mEmail);
		txtPhone.setText(mCurrentUser.mPhone);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			mHomeActivity = (HomeActivity) getActivity();
			if (mHomeActivity instanceof HomeActivity)
				mHomeActivity.selectMenuFromSettings(v);
			break;
		case R.id.btnSubmit:
			if (isFormFieldsValid()) {
				submitUserInfo();
			}
			break;
		}
	}

	/**
	 * Each check runs only if the previous one passed, so at most one toast is shown per attempt.
	 * The fields are cached only once every check passes, and they are read later when the dialog
	 * builds its request.
	 */
	private boolean isFormFieldsValid() {
		boolean valid = false;
		mName = txtName.getText().toString().trim();

		if (mName.length() == 0) {
			showToast(getActivity().getString(R.string.please_enter_your_name));
		} else {
			mEmail = txtEmail.getText().toString().trim();
			// The trimmed email must match the whole platform email pattern, so an empty string
			// fails here as well.
			if (!android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
				showToast(getActivity().getString(
						R.string.please_enter_a_valid_email));

			} else {
				// Without countries there is no id to send, so submitting is blocked.
				if (mCountryItems == null || mCountryItems.size() == 0) {
					showToast(getActivity().getString(
							R.string.unable_to_load_country));
				} else {
					mPhone = txtPhone.getText().toString().trim();
					// The spinner adapter is built from mCountryItems in the same order, so the
					// position maps straight to a list entry; choosing the third row gives
					// position 2 and mCountryItems.get(2).countryId.
					mCountryId = mCountryItems.get(mSpinnerLocation.getSelectedItemPosition()).countryId;
					// The adapter holds Strings, so the selected item can be cast to the displayed
					// country name.
					mCountryName = (String) mSpinnerLocation.getSelectedItem();
					valid = true;
				}
			}
		}

		return valid;
	}

	private void submitUserInfo() {	
		showAlertDialog(getString(R.string.change_country_alert_title), getString(R.string.change_country_alert_message));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long rowId) {
		// The instanceof test also skips a null view, so only a real TextView row is recoloured
		// white.
		if (view instanceof TextView) {
			((TextView) view).setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onAqueryServiceSuccess(String url, Object object) {
		super.onAqueryServiceSuccess(url, object);
		// The country info response is handed to the activity unchanged; every other successful
		// response is treated as the details update.
		if (url.contains(Constants.GET_COUNTRY_INFO_URL)) {
			((HomeActivity) getActivity()).onAqueryServiceSuccess(url, object);
			return;
		}
		// The saved user takes the values cached at validation time, not whatever is in the text
		// boxes now.
		User mUser = new User();
		mUser.mName = mName;
		mUser.mEmail = mEmail;
		mUser.mPhone = mPhone;
		mUser.mCountryId = mCountryId;
		mUser.mCountryName = mCountryName;
		mBravimexApplication.saveCurrentUser(mUser);		
	}

	/**
	 * If no country matches the user's stored id, index 0 stays selected, and if several match,
	 * the last one wins.
	 */
	private void showCountries() {
		int mSelectedLocationIndex = 0;
		location = new String[mCountryItems.size()];
		for (int i = 0; i < location.length; i++) {
			location[i] = mCountryItems.get(i).countryName;
			if (mCountryItems.get(i).countryId == mCurrentUser.mCountryId) {
				mSelectedLocationIndex = i;
			}
		}

		mSpinnerLocation
				.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, location));
		mSpinnerLocation.setSelection(mSelectedLocationIndex);
	}
	
	@Override
	public void onAqueryServiceError(String url, AjaxStatus status) {
		super.onAqueryServiceError(url, status);
		// The same toast appears for a failure of either request sent from the dialog.
		showToast(getActivity().getString(R.string.error_updating_data));
	}
	
	private void showAlertDialog(String title, String message) {
        AlertDialog.Builder newDialog = new AlertDialog.Builder(getActivity());
        newDialog.setTitle(title);
        newDialog.setMessage(message);
        // Only the OK button does any work, so closing the dialog any other way sends nothing and
        // leaves the database as it is.
        newDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The database is reset before the requests are sent, so the country data for the
                // new country arrives into a cleared store.
                DbManager.getInstance(getActivity().getApplicationContext()).resetDatabase();
        		// The text values are URL-encoded so spaces, ampersands or at-signs cannot break
        		// the query string, while the numeric country id is added as it is.
        		String postStringUrl = Constants.GET_LOGIN_URL + Constants.COUNTRY_PARAM
    					+ mCountryId + "&name=" + encodeParam(mName) + "&mail=" + encodeParam(mEmail)
    					+ "&telephone=" + encodeParam(mPhone);

    			mAqueryTask.sendStringRequest(postStringUrl,getActivity().getString(R.string.updating_data_));
    			String url = Constants.GET_COUNTRY_INFO_URL + Constants.COUNTRY_PARAM+mCountryId;
    	    	mAqueryTask.sendStringRequest(url, null);
            }
        });    
        newDialog.show();
    }

	/**
	 * UTF-8 is a charset every Java platform must support, so the checked exception is rethrown
	 * unchecked instead of being handled.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
