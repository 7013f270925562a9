/*
 * Tests the brands screen opened from the home menu: the pager is expected to fill with three
 * pages, each showing its content text, while the root background turns black on the first page
 * and back to the brand page colour on the second. A second test stores a brand with content but
 * no colour and expects the screen still to fill its pager. The helpers read the text of the page
 * at a position and the root's background colour.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bravimex.activities.HomeActivity;
import com.bravimex.database.DbManager;
import com.bravimex.es.R;
import com.bravimex.model.BrandItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class BrandsTest extends AppTestBase {

	@Test
	public void brandPagesShownAndBlackPageTurnsBackgroundBlack() {
		saveUser("Ana", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.txtMenuBrands).performClick();
		settle(100);
		ViewPager pager = (ViewPager) home.findViewById(R.id.brandsViewPager);
		// Waits for all three pages and at least one laid-out page view, failing after 15 s.
		waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
		View root = home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
		assertEquals("Suplementos y alimentos para toda la familia.", content(pager, 0));
		assertEquals(Color.BLACK, background(root));

		// Next moves to page 1, whose background is expected to switch to the brand page colour;
		// previous brings black back.
		home.findViewById(R.id.imgArrowNext).performClick();
		settle(100);
		assertEquals("Cuidado de la piel y cosméticos.", content(pager, 1));
		assertEquals(home.getResources().getColor(R.color.brand_page_bg_color), background(root));
		home.findViewById(R.id.imgArrowPrev).performClick();
		settle(100);
		assertEquals(Color.BLACK, background(root));
	}

	@Test
	public void storedBrandWithoutColourOpens() {
		saveUser("Ana", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		BrandItem item = new BrandItem();
		item.content = "Sin color";
		ArrayList<BrandItem> stored = new ArrayList<BrandItem>();
		stored.add(item);
		// Only content is set, so the stored item has no colour; the test passes when the pager
		// still fills.
		DbManager.getInstance(home).storeBrandItems(stored);
		home.findViewById(R.id.txtMenuBrands).performClick();
		// Runs the menu's fragment transaction now so the pager exists before it is looked up.
		home.getSupportFragmentManager().executePendingTransactions();
		ViewPager pager = (ViewPager) home.findViewById(R.id.brandsViewPager);
		waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
	}

	private static String content(ViewPager pager, int position) {
		assertEquals(position, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side, so the page at position p starts at p times the pager width;
			// with a width of 480, position 1 starts at 480.
			if (page.getLeft() == position * pager.getWidth()) {
				return ((TextView) page.findViewById(R.id.txtContent)).getText().toString();
			}
		}
		return null;
	}

	private static int background(View view) {
		// The cast requires the background to be a plain ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
