/*
 * Registers a user through a form with name, email, phone and a country spinner, then sends the
 * values to a login service through the inherited request task. Countries are shown first from the
 * local database, then refreshed from the server, stored and shown again. Validation copies the
 * form into fields that login and the success callback both read. A successful login saves the
 * user, closes this screen and opens the home screen.
 */
package com.bravimex.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.model.Country;
import com.bravimex.model.JsonEntities;
import com.bravimex.model.User;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Registration extends ParentActivity implements
		OnItemSelectedListener, OnClickListener {

	private Button mBtnCancel, mBtnSubmit;
	private Spinner mSpinnerLocation;
	private EditText txtName, txtEmail, txtPhone;
	/**
	 * Country list behind the spinner; showCountries builds the entries in this list's order, so a
	 * spinner position indexes straight into it.
	 */
	private ArrayList<Country> mCountryItems;

	/**
	 * Set by isFormFieldsValid and read later by login and by the login success callback, so they
	 * hold the values of the last valid submit.
	 */
	private String mName, mEmail, mPhone;
	private int mCountryId;
	private String mCountryName;

	private String[] location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		initViews();
		loadCountries();
	}

	private void initViews() {
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
		mSpinnerLocation = (Spinner) findViewById(R.id.spinnerLocation);
		txtName = (EditText) findViewById(R.id.txtName);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPhone = (EditText) findViewById(R.id.txtPhoneNumber);
		mSpinnerLocation.setOnItemSelectedListener(this);
		mBtnSubmit.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	private void loadCountries() {
		mCountryItems = dbManager.getCountries();
		if (mCountryItems.size() > 0) {
			showCountries();
		}
		// Runs even when cached countries were shown, so the spinner is rebuilt once the server
		// answers.
		getCountries();
	}

	private void getCountries() {
		mAqueryTask.sendRequest(
				Constants.GET_COUNTRIES_URL, null);
	}

	@Override
	public void onAqueryServiceSuccess(String url, Object object) {
		super.onAqueryServiceSuccess(url, object);
		// Countries are matched by the whole URL, while the login URL carries a query string and
		// so is matched with contains.
		if (url.equalsIgnoreCase(
				Constants.GET_COUNTRIES_URL)) {
			Gson gson = new Gson();
			mCountryItems = gson.fromJson(object.toString(),
					JsonEntities.class).getmCountriesList();
			dbManager.storeCountries(mCountryItems);
			showCountries();
		} else if (url.contains(
				Constants.GET_LOGIN_URL)) {
			// The service reply is not read; the user is built from the values captured at
			// validation.
			User mUser = new User();
			mUser.mName = mName;
			mUser.mEmail = mEmail;
			mUser.mPhone = mPhone;
			mUser.mCountryId = mCountryId;
			mUser.mCountryName = mCountryName;
			mBravimexApplication.saveCurrentUser(mUser);
			finish();
			startActivity(new Intent(Registration.this, HomeActivity.class));
		}
	}

	private void showCountries() {
		location = new String[mCountryItems.size()];
		for (int i = 0; i < location.length; i++) {
			location[i] = mCountryItems.get(i).countryName;
		}
		mSpinnerLocation.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, location));
	}

	@Override
	public void onAqueryServiceError(String url, AjaxStatus status) {
		super.onAqueryServiceError(url, status);
		Log.i("url", url);
		// Any other failed request, such as login, gets the login error toast.
		if (url.contains(Constants.GET_COUNTRIES_URL)) {
			showToast(getString(R.string.error_loading_countries));
		} else {
			showToast(getString(R.string.error_in_login));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// instanceof is false for a null view, so only a TextView row has its text turned white.
		if (view instanceof TextView) {
			((TextView) view).setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit) {
			if (isFormFieldsValid()) {
				login();
			}
		} else {
			finish();
		}
	}

	private boolean isFormFieldsValid() {
		// Checks run in the order name, email, country list; the first failure shows its toast and
		// later fields are not read, so those fields keep whatever an earlier call stored.
		boolean isValid = false;
		mName = txtName.getText().toString().trim();
		if (mName.length() == 0) {
			showToast(getString(R.string.please_enter_your_name));
		} else {
			mEmail = txtEmail.getText().toString().trim();
			if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
				showToast(getString(R.string.please_enter_a_valid_email));
			} else if (mCountryItems == null || mCountryItems.size() == 0) {
				showToast(getString(R.string.unable_to_load_country));
			} else {
				// The phone number is only trimmed and may be empty.
				mPhone = txtPhone.getText().toString().trim();
				// With countries [A (id 7), B (id 9)] and position 0 selected, this gives id 7 and
				// name "A", since both come from the same list.
				mCountryId = mCountryItems.get(
						mSpinnerLocation.getSelectedItemPosition()).countryId;
				mCountryName = (String) mSpinnerLocation.getSelectedItem();
				isValid = true;
			}
		}
		return isValid;
	}

	private void login() {
		// For country id 5 and name "Ana María", the URL gets COUNTRY_PARAM, then 5, then
		// "&name=Ana+Mar%C3%ADa", with each text value URL-encoded.
		String loginUrl = Constants.GET_LOGIN_URL + Constants.COUNTRY_PARAM
				+ mCountryId+"&name="+encode(mName)+"&mail="+encode(mEmail)+"&telephone="+encode(mPhone);
		mAqueryTask.sendStringRequest(loginUrl,
				getString(R.string.logging_in_));
	}

	// URL-encodes a query parameter value so user input cannot break the request
	private String encode(String value) {
		// If UTF-8 were not supported, the raw value is returned unencoded.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
