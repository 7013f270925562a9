/*
 * Drives the business-opportunity screen from the home drawer, on a phone and on a large landscape
 * tablet. On a phone, the PDF image starts a separate viewer activity with the file name and its
 * URL under the files base. The register image first shows a confirmation dialog, and only its
 * positive button launches a view intent. On a tablet, the same PDF click swaps a viewer fragment
 * into the home content frame instead of starting an activity.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bravimex.activities.HomeActivity;
import com.bravimex.activities.ViewPdfActivity;
import com.bravimex.es.R;
import com.bravimex.fragments.ViewPdfFragment;
import com.bravimex.helpers.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class BusinessOpportunityTest extends AppTestBase {

	/**
	 * Saves a user with country 1 and waits until home has loaded its country info. Only then does
	 * it click the menu item, and it lets 100 ms of queued work run so the screen is in place.
	 */
	private static HomeActivity openBusinessOpportunity() {
		saveUser("Ana", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> home.mCountryInfo != null);
		home.findViewById(R.id.txtMenuBusinessOpportunity).performClick();
		settle(100);
		return home;
	}

	@Test
	public void phoneOpensPdfActivityAndRegisterLinkAsksFirst() {
		HomeActivity home = openBusinessOpportunity();
		home.findViewById(R.id.imgPresentBusinessOpportunityPdf).performClick();
		Intent pdf = shadowOf(home).getNextStartedActivity();
		assertEquals(ViewPdfActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("oportunidad_negocio_mx.pdf", pdf.getStringExtra("PDF"));
		assertEquals(Constants.FILES_BASE_URL + "pdf/oportunidad_negocio_mx.pdf", pdf.getStringExtra("FILE_URL"));

		home.findViewById(R.id.imgRegisterNewBusiness).performClick();
		// No activity is started yet, because the click only shows the dialog.
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button handler may post work, so the main looper is drained before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/mx/registro", browser.getDataString());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletOpensPdfInsideHome() {
		HomeActivity home = openBusinessOpportunity();
		home.findViewById(R.id.imgPresentBusinessOpportunityPdf).performClick();
		settle(100);
		// On a tablet the click must not start any activity; the PDF is shown in place.
		assertNull(shadowOf(home).getNextStartedActivity());
		Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		assertEquals(ViewPdfFragment.class, shown.getClass());
		assertEquals("oportunidad_negocio_mx.pdf", shown.getArguments().getString("FILE_NAME"));
		assertEquals(Constants.FILES_BASE_URL + "pdf/oportunidad_negocio_mx.pdf",
				shown.getArguments().getString("FILE_URL"));
		// The tablet viewer's title must not be the achievements title string.
		assertNotEquals(home.getString(R.string.construye_grandes_logros),
				((TextView) shown.getView().findViewById(R.id.txtActionTitle)).getText().toString());
	}
}
