/*
 * Hosts one BlackboardFragment in the contentFrame of the activity_view_pdf layout and routes two
 * events to it. A successful activity result becomes a loadFile call with the FILE_NAME and
 * FILE_PATH extras, and the back key opens the fragment's exit confirmation.
 */
package com.bravimex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.bravimex.es.R;
import com.bravimex.fragments.BlackboardFragment;

public class BlackboardActivity extends ParentActivity {

	BlackboardFragment blackboardFragment;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("BlackboardActivity", "onCreate");
		setContentView(R.layout.activity_view_pdf);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		blackboardFragment = new BlackboardFragment();
		ft.add(R.id.contentFrame, blackboardFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			Log.i("BlackboardActivity", requestCode+", "+resultCode+", "+data.getStringExtra("FILE_NAME"));
			blackboardFragment.loadFile(data.getStringExtra("FILE_NAME"), data.getStringExtra("FILE_PATH"));
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key never finishes this activity
		// directly; leaving depends on the fragment's dialog.
		blackboardFragment.showExitConfirmDialog();
	}

}
