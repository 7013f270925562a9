package com.bravimex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bravimex.es.R;
import com.bravimex.fragments.GoldmineFragment;

/**
 * Hosts the prospect wizard on phones.
 */
public class EarnMoneyWizardActivity extends ParentActivity {

	GoldmineFragment goldmineFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pdf);

		// Not on the back stack: when the wizard has no step left to go back to, back finishes
		// the activity.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		goldmineFragment = new GoldmineFragment();
		ft.add(R.id.contentFrame, goldmineFragment);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// GoldmineFragment.onBackPressed returns true only when its child back stack is empty. In
		// every other case the wizard has popped a step or kept the key, so the activity stays
		// open.
		if (goldmineFragment != null && goldmineFragment.isAdded()) {
			if (goldmineFragment.onBackPressed())
				super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

}
