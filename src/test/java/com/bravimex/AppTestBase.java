package com.bravimex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravimex.app.BravimexApplication;
import com.bravimex.database.DbManager;
import com.bravimex.model.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared setup: a fresh DbManager per test (Robolectric wipes the app's data between tests), and
 * waiting for AQuery, whose callbacks come from worker threads through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void freshDatabase() throws Exception {
		// Clearing the static instance makes the next access build a new DbManager for this test's
		// application.
		Field instance = DbManager.class.getDeclaredField("DBINSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected static BravimexApplication app() {
		return (BravimexApplication) RuntimeEnvironment.getApplication();
	}

	protected static void saveUser(String name, int countryId) {
		User user = new User();
		user.mName = name;
		user.mEmail = "ana@example.com";
		user.mPhone = "5550101";
		user.mCountryId = countryId;
		user.mCountryName = "México";
		app().saveCurrentUser(user);
	}

	/** Idles the main looper until the condition holds; fails after 15 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// AQuery results are posted to the main looper, and idling runs them on the test
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
				// Real time passes here so worker threads can finish their HTTP requests.
				Thread.sleep(40);
			} catch (Exception e) {
				// An exception from the condition fails the test at once instead of waiting out
				// the 15 s.
				throw new AssertionError(e);
			}
		}
		fail("condition not met in time");
	}

	/** Lets pending requests and posted work finish for the given time. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
		// This runs work posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
