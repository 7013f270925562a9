/*
 * Runs the earn-money wizard end to end and supplies the step helpers that WizardRulesTest
 * imports. Each step is a fragment in the goldmine fragment's child container. next waits until
 * the wanted step is there with its view built, and view, text and click act on that step's views.
 * The phone test fills every step, saves a generated PDF, checks it with iText, then checks the
 * stored prospect and reopens it. The tablet test runs the wizard inside home. The class runs with
 * native graphics mode.
 */
package com.bravimex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.activities.EarnMoneyWizardActivity;
import com.bravimex.activities.HomeActivity;
import com.bravimex.database.DbManager;
import com.bravimex.es.R;
import com.bravimex.fragments.CheckListFragment;
import com.bravimex.fragments.ConsumptionFragment;
import com.bravimex.fragments.FastTrackFragment;
import com.bravimex.fragments.FinalizationFragment;
import com.bravimex.fragments.GoldmineFragment;
import com.bravimex.fragments.ProspectusFragment;
import com.bravimex.fragments.RecommendedFragment;
import com.bravimex.fragments.TotalEarningsFragment;
import com.bravimex.fragments.WizardPdfFragment;
import com.bravimex.model.Checklist;
import com.bravimex.model.ProspectData;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WizardTest extends AppTestBase {

	/** A registered user whose country info HomeActivity has stored, then the phone wizard. */
	static EarnMoneyWizardActivity startWizard() {
		saveUser("Ana", 1);
		// The home controller is not kept; only the country info it stores is used.
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> app().getCountryInfo().length() > 0);
		return openWizard();
	}

	static EarnMoneyWizardActivity openWizard() {
		// Returns once the prospect step is shown and the goldmine fragment holds package info,
		// which later steps read.
		EarnMoneyWizardActivity a = Robolectric.buildActivity(EarnMoneyWizardActivity.class).setup().get();
		next(a, ProspectusFragment.class);
		waitFor(() -> gold(a).mPackageInfo != null);
		return a;
	}

	/**
	 * First goldmine fragment among the activity's top-level fragments, or null when none is
	 * added.
	 */
	static GoldmineFragment gold(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof GoldmineFragment) {
				return (GoldmineFragment) f;
			}
		}
		return null;
	}

	/**
	 * Polls until the container holds an instance of step with a created view, then returns it
	 * cast. Checking the view means the helpers never read views before the fragment has built
	 * them.
	 */
	static <T extends Fragment> T next(FragmentActivity a, Class<T> step) {
		waitFor(() -> {
			Fragment f = gold(a).getChildFragmentManager().findFragmentById(R.id.goldmineContainer);
			return step.isInstance(f) && f.getView() != null;
		});
		return step.cast(gold(a).getChildFragmentManager().findFragmentById(R.id.goldmineContainer));
	}

	static View view(FragmentActivity a, int id) {
		return gold(a).getChildFragmentManager().findFragmentById(R.id.goldmineContainer).getView()
				.findViewById(id);
	}

	static String text(FragmentActivity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/**
	 * Clicks, then lets 200 ms of queued work run so the next read sees the result.
	 */
	static void click(FragmentActivity a, int id) {
		view(a, id).performClick();
		settle(200);
	}

	/**
	 * Collects EditText views depth first in layout order, so index 0 is the first product or
	 * package field.
	 */
	static List<EditText> fields(View v) {
		List<EditText> out = new ArrayList<>();
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(fields(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	@Test
	public void phoneWizardSavesTheProspectAndChoosesItAgain() throws Exception {
		EarnMoneyWizardActivity a = startWizard();
		click(a, R.id.btnCreateNew);
		((EditText) view(a, R.id.txtName)).setText("Carlos");
		((EditText) view(a, R.id.txtEmail)).setText("carlos@example.com");
		// Saving the new prospect's name and email moves the wizard to the consumption step.
		click(a, R.id.btnSave);
		next(a, ConsumptionFragment.class);
		// Four products at 400 each; the stored prospect later has four products, and the fourth
		// has a count of 400.
		for (EditText product : fields(view(a, R.id.productsLayout))) {
			product.setText("400");
		}
		click(a, R.id.btnCalculate);
		click(a, R.id.btnContinue);
		next(a, RecommendedFragment.class);
		// Person 1 takes one of the second package and person 2 one of the third. The saved maps
		// later hold these as keys 2 and 3, each with quantity 1.
		fields(view(a, R.id.person1PackageLayout)).get(1).setText("1");
		fields(view(a, R.id.person2PackageLayout)).get(2).setText("1");
		((EditText) view(a, R.id.txtPerson1Name)).setText("Luis");
		((EditText) view(a, R.id.txtPerson2Name)).setText("Eva");
		click(a, R.id.btnContinue);
		next(a, FastTrackFragment.class);
		click(a, R.id.btnContinue);
		next(a, TotalEarningsFragment.class);
		click(a, R.id.btnContinue);
		next(a, CheckListFragment.class);
		ListView checklist = (ListView) view(a, R.id.listViewCheckList);
		// Ticks row 2. The saved checklist then holds ids 1 and 3, so the first item is kept
		// without a click.
		checklist.performItemClick(checklist.getChildAt(2), 2, 2);
		click(a, R.id.btnContinue);
		next(a, WizardPdfFragment.class);
		// Advances the main looper by one second before polling for the preview layout.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> view(a, R.id.layoutPdfPreview).isShown());
		// Path under external storage where the test expects the saved PDF.
		File pdf = new File(Environment.getExternalStorageDirectory(), "Bravimex/Prospects/prospectdata.pdf");
		click(a, R.id.imgSavePdf);
		next(a, FinalizationFragment.class);
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		assertEquals(5, reader.getNumberOfPages());
		// Matches the first image placement in page 1's content stream, written as "w 0 0 h x y
		// cm". Group 1 is the width and group 2 is the x offset.
		Matcher image = Pattern.compile("([\\d.]+) 0 0 [\\d.]+ ([\\d.]+) [\\d.]+ cm")
				.matcher(new String(reader.getPageContent(1), "ISO-8859-1"));
		assertTrue(image.find());
		// Width plus left offset must stay within the A4 width less 36 points, so the image ends
		// inside the right margin.
		assertTrue(Float.parseFloat(image.group(1)) + Float.parseFloat(image.group(2)) <= PageSize.A4.getWidth() - 36);
		click(a, R.id.btnFinish);
		assertTrue(a.isFinishing());

		// The prospect just finished is the one at index 0.
		ProspectData saved = DbManager.getInstance(a).getProspectData().get(0);
		assertEquals("Carlos", saved.name);
		assertEquals(4, saved.mProducts.size());
		assertEquals(400f, saved.mProducts.get(3).count, 0);
		assertEquals("Luis", saved.person1Data.name);
		assertEquals(Integer.valueOf(1), saved.person1Data.mSelectedPackage.get(2));
		assertEquals("Eva", saved.person2Data.name);
		assertEquals(Integer.valueOf(1), saved.person2Data.mSelectedPackage.get(3));
		List<Integer> ids = new ArrayList<>();
		for (Checklist item : saved.mChecklist) {
			ids.add(item.checklistId);
		}
		assertEquals(List.of(1, 3), ids);

		// Reopening the wizard and choosing the existing prospect must restore its inputs.
		EarnMoneyWizardActivity again = openWizard();
		click(again, R.id.btnChooseExisting);
		click(again, R.id.btnSelect);
		next(again, ConsumptionFragment.class);
		assertEquals("400", fields(view(again, R.id.productsLayout)).get(0).getText().toString());
		click(again, R.id.btnCalculate);
		click(again, R.id.btnContinue);
		next(again, RecommendedFragment.class);
		assertEquals("Luis", text(again, R.id.txtPerson1Name));
		assertEquals("Eva", text(again, R.id.txtPerson2Name));
		// One of the second package and one of the third give 270 points, recomputed from the
		// restored selection.
		assertEquals("270", text(again, R.id.txtTotalPoints));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletWizardRunsInHomeAndFinalizationLeavesIt() {
		saveUser("Ana", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> app().getCountryInfo().length() > 0);
		// Opens the wizard straight inside home instead of through a separate activity.
		home.showGoldMineFragment();
		next(home, ProspectusFragment.class);
		click(home, R.id.btnCreateNew);
		((EditText) view(home, R.id.txtName)).setText("Carlos");
		((EditText) view(home, R.id.txtEmail)).setText("carlos@example.com");
		click(home, R.id.btnSave);
		next(home, ConsumptionFragment.class);
		// On the tablet, productsLayout has a single direct child.
		assertEquals(1, ((ViewGroup) view(home, R.id.productsLayout)).getChildCount());
		// Jumps straight to the final step.
		gold(home).showFinalizationFragment();
		next(home, FinalizationFragment.class);
		click(home, R.id.btnFinish);
		// After finishing, no goldmine fragment may remain added, and home itself stays open.
		assertFalse(gold(home) != null && gold(home).isAdded());
		assertFalse(home.isFinishing());
	}
}
