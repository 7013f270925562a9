/*
 * Checks the home slider. Slides fetched for country 1 fill the main pager and are stored, and a
 * later start with country 99 still shows the five stored slides. On a large landscape tablet the
 * slides split across three pagers by tablet position: three in the main pager and one each in
 * bands B and C. The visible read-more link on the second slide then opens an image fragment.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bravimex.activities.HomeActivity;
import com.bravimex.database.DbManager;
import com.bravimex.es.R;
import com.bravimex.fragments.ReadMoreImageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class HomeSliderTest extends AppTestBase {

	private static HomeActivity startHome(int countryId) {
		saveUser("Ana", countryId);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Page count of the adapter behind the pager with the given id.
	 */
	private static int count(HomeActivity home, int pagerId) {
		return ((ViewPager) home.findViewById(pagerId)).getAdapter().getCount();
	}

	@Test
	public void slidesFromCmsAreStoredAndShownFromDbWhenCmsFails() {
		HomeActivity home = startHome(1);
		waitFor(() -> count(home, R.id.homeViewPager) == 5);
		assertEquals(5, DbManager.getInstance(home).getHomeSliderItems().size());

		// A start for country 99 is where fetching fails, so its five pages can only come from the
		// rows stored by the first start.
		HomeActivity offline = startHome(99);
		settle(1500);
		assertEquals(5, count(offline, R.id.homeViewPager));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletBandsFollowTabletPositionAndReadMoreOpensImage() {
		HomeActivity home = startHome(1);
		waitFor(() -> count(home, R.id.homeViewPager) == 3);
		settle(300);
		assertEquals(1, count(home, R.id.homeViewPagerB));
		assertEquals(1, count(home, R.id.homeViewPagerC));
		assertEquals("Catálogo de temporada", title(home, R.id.homeViewPagerB));
		assertEquals("Testimonios", title(home, R.id.homeViewPagerC));

		ViewPager main = (ViewPager) home.findViewById(R.id.homeViewPager);
		main.setCurrentItem(1, false);
		settle(100);
		// Pager children include neighbouring pages, so the loop keeps only the visible read-more
		// link; readMore stays null if none is visible.
		View readMore = null;
		for (int i = 0; i < main.getChildCount(); i++) {
			View candidate = main.getChildAt(i).findViewById(R.id.txtReadMore);
			if (candidate.getVisibility() == View.VISIBLE) {
				readMore = candidate;
			}
		}
		readMore.performClick();
		settle(100);
		assertEquals(ReadMoreImageFragment.class,
				home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getClass());
	}

	/**
	 * Reads the title text of the pager's first child page.
	 */
	private static String title(HomeActivity home, int pagerId) {
		ViewPager pager = (ViewPager) home.findViewById(pagerId);
		return ((TextView) pager.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString();
	}
}
