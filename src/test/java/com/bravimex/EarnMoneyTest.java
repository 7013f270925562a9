/*
 * Opens the earn-money screen from the home drawer. It checks that the help data fetched for it is
 * stored as JSON in app settings with eight entries. On a phone, starting the wizard opens its own
 * activity. On a large landscape tablet, the goldmine fragment fills the home content frame and no
 * activity starts.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.bravimex.activities.EarnMoneyWizardActivity;
import com.bravimex.activities.HomeActivity;
import com.bravimex.es.R;
import com.bravimex.fragments.GoldmineFragment;
import com.bravimex.model.JsonEntities;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class EarnMoneyTest extends AppTestBase {

	private static HomeActivity openEarnMoney() {
		saveUser("Ana", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.txtMenuEarnMoney).performClick();
		// Waits until the help settings value is non-empty, since both tests read or depend on it
		// next.
		waitFor(() -> app().getAppSettings("help_info").length() > 0);
		return home;
	}

	@Test
	public void helpIsStoredAndWizardStartsInItsActivity() {
		HomeActivity home = openEarnMoney();
		JsonEntities help = new Gson().fromJson(app().getAppSettings("help_info"), JsonEntities.class);
		// The stored string is parsed back with Gson to count the help entries.
		assertEquals(8, help.getmHelpInfo().size());

		home.findViewById(R.id.layoutStartWizard).performClick();
		assertEquals(EarnMoneyWizardActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletStartsWizardInsideHome() {
		HomeActivity home = openEarnMoney();
		home.findViewById(R.id.layoutStartWizard).performClick();
		settle(300);
		// No activity starts on a tablet; the wizard's fragment replaces the content instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(GoldmineFragment.class,
				home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getClass());
	}
}
