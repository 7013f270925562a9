/*
 * Shows the wizard's closing step: a title built from the prospect's name and a finish button.
 * onCreate reads the prospect from the parent GoldmineFragment, so this step has to be hosted
 * there. How finish leaves depends on the host activity: finishing EarnMoneyWizardActivity, or
 * popping the activity's own fragment back stack otherwise.
 */
package com.bravimex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.activities.EarnMoneyWizardActivity;
import com.bravimex.es.R;
import com.bravimex.model.ProspectData;

/**
 * Last wizard step: a closing message and a button that leaves the wizard.
 */
public class FinalizationFragment extends ParentFragment implements
		View.OnClickListener {

	private Button btnFinish;
	private TextView txtTitleProspect;
	private ProspectData mProspectData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs a GoldmineFragment parent whose prospect is set, because
		// onActivityCreated reads its name.
		mProspectData = ((GoldmineFragment) getParentFragment()).mProspectData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.finalization_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		txtTitleProspect = (TextView) view.findViewById(R.id.txtTitleProspect);
		btnFinish = (Button) view.findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The name and the resource text are joined with no separator.
		txtTitleProspect.setText(mProspectData.name
				+ getString(R.string.wizard_finalization_title_text));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFinish:
			// The else branch pops the activity's fragment manager, not the parent's child
			// manager, so the whole wizard with all its steps goes in one pop rather than one
			// step.
			if (getActivity() instanceof EarnMoneyWizardActivity) {
				// phone: the wizard has its own activity
				getActivity().finish();
			} else {
				// tablet: the wizard is on HomeActivity's back stack
				getActivity().getSupportFragmentManager()
						.popBackStackImmediate();
			}
			break;
		default:
			break;
		}
	}

}
