/*
 * Walks through the settings screen inside home. Two countries and one prospect are stored first.
 * The test checks the empty-name and bad-email toasts, then submits a new name, email and the
 * second country, and presses the dialog's negative button. It expects the new details to reach
 * the login log, the user to be saved with the new country and saved prospects to be deleted. The
 * new country's two PDFs and its info must then load.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravimex.activities.HomeActivity;
import com.bravimex.database.DbManager;
import com.bravimex.es.R;
import com.bravimex.model.Country;
import com.bravimex.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTestBase {

	@Test
	public void confirmedChangesReachCmsAndClearProspects() throws Exception {
		saveUser("Ana", 1);
		DbManager db = DbManager.getInstance(app());
		// A TypeToken carries the generic list type that Gson needs to build Country elements.
		db.storeCountries(new Gson().<ArrayList<Country>>fromJson(
				"[{country_id:1,country_name:'México'},{country_id:2,country_name:'Colombia'}]",
				new TypeToken<ArrayList<Country>>() {}.getType()));
		User prospect = new User();
		prospect.mName = "Luis";
		db.saveProspectData(0, "user", prospect);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits for the start-up country info before opening settings.
		waitFor(() -> home.mCountryInfo != null);
		home.findViewById(R.id.txtMenuSettings).performClick();
		settle(100);
		EditText name = (EditText) home.findViewById(R.id.txtName);
		EditText email = (EditText) home.findViewById(R.id.txtEmail);
		Spinner country = (Spinner) home.findViewById(R.id.spinnerLocation);
		// The spinner starts on the saved user's country, country 1.
		assertEquals("México", country.getSelectedItem());

		name.setText(" ");
		home.findViewById(R.id.btnSubmit).performClick();
		assertEquals(home.getString(R.string.please_enter_your_name), ShadowToast.getTextOfLatestToast());
		name.setText("Beatriz Ñúñez");
		email.setText("bea@correo");
		home.findViewById(R.id.btnSubmit).performClick();
		assertEquals(home.getString(R.string.please_enter_a_valid_email), ShadowToast.getTextOfLatestToast());

		email.setText("bea@example.com");
		country.setSelection(1);
		home.findViewById(R.id.btnSubmit).performClick();
		// The test answers the dialog with the negative button; the checks below show the change
		// still goes ahead after it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		File log = new File(System.getProperty("bravimex.cms.log"));
		String login = "{\"country_id\":2,\"name\":\"Beatriz Ñúñez\",\"mail\":\"bea@example.com\",\"telephone\":\"5550101\"}";
		// Both conditions are needed: the log line shows the request went out, and the country id
		// shows the reply was saved.
		waitFor(() -> lastLine(log).equals(login) && app().getCurrentUser().mCountryId == 2);
		User saved = app().getCurrentUser();
		assertEquals("Beatriz Ñúñez", saved.mName);
		assertEquals("Colombia", saved.mCountryName);
		assertTrue(db.getProspectData().isEmpty());

		File pdf = new File(home.getFilesDir(), "pdf");
		waitFor(() -> new File(pdf, "construye_logros_co.pdf").length() > 0
				&& new File(pdf, "oportunidad_negocio_co.pdf").length() > 0);
		assertEquals(2, home.mCountryInfo.countryId);
		assertTrue(app().getCountryInfo().contains("construye_logros_co.pdf"));
	}

	/**
	 * Returns an empty string while the log file is missing or empty, so waitFor can poll it
	 * before the first request is written.
	 */
	private static String lastLine(File file) throws Exception {
		if (!file.exists()) {
			return "";
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
	}
}
