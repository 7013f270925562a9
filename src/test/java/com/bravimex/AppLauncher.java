package com.bravimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a user does: the manifest's LAUNCHER activity, against the CMS stand-in;
 * follows each screen it opens and prints its name and visible text. Run through README's start
 * command; -Dlauncher.user=NAME -Dlauncher.country=ID starts as a saved user.
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		if (System.getProperty("launcher.user") != null) {
			// Integer.getInteger falls back to country 1 when the property is missing or not a
			// number.
			saveUser(System.getProperty("launcher.user"), Integer.getInteger("launcher.country", 1));
		}
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// At most five screens are followed, so activities that keep starting one another still
		// end the run.
		for (int screen = 0; intent != null && screen < 5; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			settle(3000);
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			}
			// This is null when the screen started nothing, which ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view) {
		// A hidden view is skipped with all its children.
		if (!view.isShown()) {
			return;
		}
		// An adapter view prints each item's toString and skips its child views.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("   - " + list.getAdapter().getItem(i));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
