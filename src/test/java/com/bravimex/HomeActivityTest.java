/*
 * Checks the home activity after start-up. It downloads the country's two PDFs into the app's pdf
 * folder, and it stores country info that parses to the expected country. Each drawer item must
 * put its fragment into the content frame. A second test feeds the country-info callback a
 * response without PDF fields and expects the activity to stay open.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravimex.activities.HomeActivity;
import com.bravimex.es.R;
import com.bravimex.fragments.BrandsFragment;
import com.bravimex.fragments.BusinessOpportunityFragment;
import com.bravimex.fragments.EarnMoneyFragment;
import com.bravimex.fragments.HomeFragment;
import com.bravimex.fragments.SettingsFragment;
import com.bravimex.helpers.Constants;
import com.bravimex.model.CountryInfo;
import com.bravimex.model.JsonEntities;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void drawerSwapsContentAndCountryDataIsStored() {
		saveUser("Ana", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		File pdf = new File(home.getFilesDir(), "pdf");
		File achievements = new File(pdf, "construye_logros_mx.pdf");
		File opportunity = new File(pdf, "oportunidad_negocio_mx.pdf");
		// Waits until each local file has the size of its stub copy under stubs/cms, so a download
		// still being written does not pass.
		waitFor(() -> achievements.length() == new File("stubs/cms/files/pdf/construye_logros_mx.pdf").length()
				&& opportunity.length() == new File("stubs/cms/files/pdf/oportunidad_negocio_mx.pdf").length());
		CountryInfo info = new Gson().fromJson(app().getCountryInfo(), JsonEntities.class).getmCountryInfo();
		assertEquals("México", info.countryName);
		assertEquals(1, app().getCountryId());

		// Menus and expected screens are paired by index. Home comes last, so the loop ends back
		// on the start screen.
		int[] menus = { R.id.txtMenuBusinessOpportunity, R.id.txtMenuEarnMoney, R.id.txtMenuBrands,
				R.id.txtMenuSettings, R.id.txtMenuHome };
		Class<?>[] screens = { BusinessOpportunityFragment.class, EarnMoneyFragment.class, BrandsFragment.class,
				SettingsFragment.class, HomeFragment.class };
		assertEquals(HomeFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getClass());
		for (int i = 0; i < menus.length; i++) {
			home.findViewById(menus[i]).performClick();
			// Each click gets 500 ms of queued work so the fragment swap completes before the
			// frame is read.
			settle(500);
			assertEquals(screens[i], home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getClass());
		}
	}

	@Test
	public void countryInfoWithoutPdfUrlsKeepsHomeOpen() {
		saveUser("Ana", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Calls the success callback directly, with the URL for country 1 built from the constants
		// as a real request would use.
		home.onAqueryServiceSuccess(Constants.GET_COUNTRY_INFO_URL + Constants.COUNTRY_PARAM + 1,
				"{\"get_country_info\":{\"country_id\":1,\"country_name\":\"México\"}}");
		assertFalse(home.isFinishing());
	}
}
