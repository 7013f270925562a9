/*
 * Checks the application object's preference store and login state. Values written through
 * setAppPreferences must come back through the typed getters, and a saved user counts as logged in
 * only when it has a non-empty name.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravimex.app.BravimexApplication;
import com.bravimex.model.User;

import org.junit.Test;

public class BravimexApplicationTest extends AppTestBase {

	@Test
	public void preferencesRoundTripByTypeAndIgnoreOthers() {
		BravimexApplication app = app();
		app.setAppPreferences("server_image_directory", "assets/uploads/files/");
		app.setAppPreferences("countryId", 2);
		app.setAppPreferences("version", 1.5f);
		app.setAppPreferences("home_slider_modified", 1715512800123d);
		// The assertions expect this long write to leave the earlier int 2 under countryId.
		app.setAppPreferences("countryId", 7L);

		assertEquals("assets/uploads/files/", app.getAppSettings("server_image_directory"));
		assertEquals(2, app.getCountryId());
		assertEquals(1.5f, app.getAppVersion(), 0);
		assertEquals(1715512800123d, app.getAppModified("home_slider_modified"), 0);
	}

	@Test
	public void savedUserReadsBackAndLogsInOnlyWithName() {
		assertFalse(app().isUserLoggedIn());
		// A saved user with an empty name still does not count as logged in.
		saveUser("", 1);
		assertFalse(app().isUserLoggedIn());
		saveUser("Ana", 2);
		assertTrue(app().isUserLoggedIn());
		User user = app().getCurrentUser();
		// All five saved fields are joined into one string, so a single comparison reports any
		// field that differs.
		assertEquals("Ana ana@example.com 5550101 2 México",
				user.mName + " " + user.mEmail + " " + user.mPhone + " " + user.mCountryId + " " + user.mCountryName);
	}
}
