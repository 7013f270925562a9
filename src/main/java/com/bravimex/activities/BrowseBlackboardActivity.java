/*
 * Shows a BrowseBlackboardFragment in the contentFrame of the activity_view_pdf layout, added
 * without a back stack entry.
 */
package com.bravimex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bravimex.es.R;
import com.bravimex.fragments.BrowseBlackboardFragment;

public class BrowseBlackboardActivity extends ParentActivity {

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_view_pdf);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.contentFrame, new BrowseBlackboardFragment());
		ft.commit();
	}

}
