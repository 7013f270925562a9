/*
 * Starts the package's launcher activity and reads where it goes: registration with no saved user,
 * and home once a user is saved.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravimex.activities.HomeActivity;
import com.bravimex.activities.Registration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTestBase {

	/**
	 * Finds the launcher class through the package manager rather than by name and builds it with
	 * the launch intent. It waits until the activity finishes and returns the class of the
	 * activity it started.
	 */
	private String routeFromLauncher() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		final Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		waitFor(() -> splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void routesNewUserToRegistrationAndSavedUserHome() throws Exception {
		assertEquals(Registration.class.getName(), routeFromLauncher());
		saveUser("Ana", 1);
		assertEquals(HomeActivity.class.getName(), routeFromLauncher());
	}
}
