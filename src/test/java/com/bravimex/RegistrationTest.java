/*
 * Tests the registration screen. A valid form with the second country selected sends one login
 * entry, which appears as the last line of the file named by the bravimex.cms.log property. The
 * user is then saved and home starts as the activity finishes. In the second test only a country
 * the server refuses is stored. There, a blank name and an email without a domain suffix are
 * rejected by toasts. A well-formed submit ends on the login error toast with nobody logged in.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.bravimex.activities.HomeActivity;
import com.bravimex.activities.Registration;
import com.bravimex.database.DbManager;
import com.bravimex.es.R;
import com.bravimex.model.Country;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class RegistrationTest extends AppTestBase {

	/**
	 * Fills the three form fields. The phone number is the same every time and keeps its spaces,
	 * which the logged line expects.
	 */
	private static void fill(Registration activity, String name, String email) {
		((EditText) activity.findViewById(R.id.txtName)).setText(name);
		((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
		((EditText) activity.findViewById(R.id.txtPhoneNumber)).setText("55 01 02");
	}

	@Test
	public void registersWithTheCmsAndOpensHome() throws Exception {
		final Registration activity = Robolectric.buildActivity(Registration.class).setup().get();
		final Spinner countries = (Spinner) activity.findViewById(R.id.spinnerLocation);
		// Waits until the countries list from the server has two entries; index 1 is the second
		// country.
		waitFor(() -> countries.getCount() == 2);
		assertEquals("Colombia", countries.getItemAtPosition(1));
		assertEquals(2, DbManager.getInstance(activity).getCountries().size());

		fill(activity, "Ana López", "ana@example.com");
		countries.setSelection(1);
		activity.findViewById(R.id.btnSubmit).performClick();
		// Submission is asynchronous, so the test waits for the activity to finish.
		waitFor(() -> activity.isFinishing());

		// The last log line must hold exactly the country id, name, email and phone that were
		// sent.
		List<String> log = Files.readAllLines(Paths.get(System.getProperty("bravimex.cms.log")));
		assertEquals("{\"country_id\":2,\"name\":\"Ana López\",\"mail\":\"ana@example.com\",\"telephone\":\"55 01 02\"}",
				log.get(log.size() - 1));
		assertEquals("Ana López", app().getCurrentUser().mName);
		assertEquals(2, app().getCurrentUser().mCountryId);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checksTheFormAndShowsARefusedLogin() {
		// Only this unknown country is stored, so the spinner offers nothing else and the login is
		// refused.
		Country unknown = new Country();
		unknown.countryId = 99;
		unknown.countryName = "Atlántida";
		ArrayList<Country> stored = new ArrayList<Country>();
		stored.add(unknown);
		DbManager.getInstance(app()).storeCountries(stored);

		// The activity is only created, which is enough to click submit and read the toasts.
		ActivityController<Registration> controller = Robolectric.buildActivity(Registration.class).create();
		final Registration activity = controller.get();
		// A single space must count as no name.
		fill(activity, " ", "ana@example.com");
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals(activity.getString(R.string.please_enter_your_name), ShadowToast.getTextOfLatestToast());
		fill(activity, "Ana", "ana@example");
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals(activity.getString(R.string.please_enter_a_valid_email), ShadowToast.getTextOfLatestToast());

		fill(activity, "Ana", "ana@example.com");
		activity.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> activity.getString(R.string.error_in_login).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertFalse(app().isUserLoggedIn());
	}
}
