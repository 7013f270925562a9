/*
 * Tests the calculation and validation rules of single wizard steps, using the helpers from
 * WizardTest. Each test starts the phone wizard and gives the goldmine fragment a new prospect
 * directly. It then calls one step's show method and reads values or alert messages from the
 * fragment in the goldmine container. The tests cover the bonus picked for a points total, the
 * consumption alerts and savings percentage, the recommended packages' points and name checks, and
 * the checklist total.
 */
package com.bravimex;

import static com.bravimex.WizardTest.click;
import static com.bravimex.WizardTest.fields;
import static com.bravimex.WizardTest.gold;
import static com.bravimex.WizardTest.next;
import static com.bravimex.WizardTest.startWizard;
import static com.bravimex.WizardTest.text;
import static com.bravimex.WizardTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.bravimex.activities.EarnMoneyWizardActivity;
import com.bravimex.es.R;
import com.bravimex.fragments.CheckListFragment;
import com.bravimex.fragments.ConsumptionFragment;
import com.bravimex.fragments.GoldmineFragment;
import com.bravimex.fragments.ProspectusFragment;
import com.bravimex.fragments.RecommendedFragment;
import com.bravimex.fragments.TotalEarningsFragment;
import com.bravimex.fragments.WizardPdfFragment;
import com.bravimex.model.Checklist;
import com.bravimex.model.ProspectData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class WizardRulesTest extends AppTestBase {

	/**
	 * The current wizard activity. withProspect sets it, and each test reads it afterwards.
	 */
	private EarnMoneyWizardActivity wizard;

	/**
	 * Starts the wizard and puts a named prospect straight into the goldmine fragment, skipping
	 * the prospect form.
	 */
	private GoldmineFragment withProspect() {
		wizard = startWizard();
		GoldmineFragment gold = gold(wizard);
		gold.mProspectData = new ProspectData();
		gold.mProspectData.name = "Carlos";
		return gold;
	}

	/** The message of the alert shown since the last call, or null. */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		// Dismissing it means a later call returns null unless a new alert has been shown.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void bonusTierBelowBetweenAndAboveTheTiers() {
		GoldmineFragment gold = withProspect();
		// Points fall below, between and above the tiers; for example 50 gives $15.00 and 700
		// gives $192.00. Each bonus must match on both the totals step and the PDF step.
		float[] points = { 50, 300, 400, 700 };
		String[] bonus = { "$15.00", "$64.00", "$80.00", "$192.00" };
		for (int i = 0; i < points.length; i++) {
			gold.mProspectData.totalPoints = points[i];
			gold.showTotalEarningsFragment();
			next(wizard, TotalEarningsFragment.class);
			assertEquals(bonus[i], text(wizard, R.id.txtTotalBonus));
			gold.showPdfFragment();
			next(wizard, WizardPdfFragment.class);
			assertEquals(bonus[i], text(wizard, R.id.txtTotalBonus));
		}
	}

	@Test
	public void consumptionAlertsAndSavings() {
		withProspect().showConsumptionFragment(false);
		next(wizard, ConsumptionFragment.class);
		List<EditText> products = fields(view(wizard, R.id.productsLayout));
		// The same alert is expected for no values, three of four filled, and a lone dot in the
		// fourth.
		String empty = "Escribe el gasto de cada producto para calcular.";
		click(wizard, R.id.btnCalculate);
		assertEquals(empty, alert());
		products.get(0).setText("312.5");
		products.get(1).setText("312.5");
		products.get(2).setText("312.5");
		click(wizard, R.id.btnCalculate);
		assertEquals(empty, alert());
		products.get(3).setText(".");
		click(wizard, R.id.btnCalculate);
		assertEquals(empty, alert());
		// Once all four are numbers (312.5 three times and 312.49), the alert changes to the
		// minimum points message.
		products.get(3).setText("312.49");
		click(wizard, R.id.btnCalculate);
		assertEquals("La recomendación requiere un mínimo de 200 puntos.", alert());
		// Comma decimals are accepted. Four values of 1250,00 give an actual price of $5,000.00
		// and savings of 75.00%.
		for (EditText product : products) {
			product.setText("1250,00");
		}
		click(wizard, R.id.btnCalculate);
		assertNull(alert());
		// A successful calculation shows the expenditure layout with the results.
		assertTrue(view(wizard, R.id.expenditureLayout).isShown());
		assertEquals("$5,000.00", text(wizard, R.id.txtActualPrice));
		assertEquals("Ahorro: 75.00%", text(wizard, R.id.txtSaving));
		// The first back press goes from the results to the product inputs; the second leaves the
		// step for the prospect step.
		wizard.onBackPressed();
		assertTrue(view(wizard, R.id.productsLayout).isShown());
		wizard.onBackPressed();
		next(wizard, ProspectusFragment.class);
	}

	@Test
	public void recommendedTotalsMinimumPointsAndNames() {
		withProspect().showRecommendedFragment();
		next(wizard, RecommendedFragment.class);
		List<EditText> person1 = fields(view(wizard, R.id.person1PackageLayout));
		List<EditText> person2 = fields(view(wizard, R.id.person2PackageLayout));
		// One of the first package is under the 200-point minimum; two pass, so the next alert is
		// about the missing name.
		person1.get(0).setText("1");
		click(wizard, R.id.btnContinue);
		assertEquals("Se necesita un mínimo de 200 puntos para continuar.", alert());
		person1.get(0).setText("2");
		click(wizard, R.id.btnContinue);
		assertEquals("Escribe el nombre de la persona 1.", alert());
		// Adding one of the second package for person 2 brings the totals to 320 points and a
		// $4,800.00 bonus, shown without pressing continue.
		person2.get(1).setText("1");
		assertEquals("320", text(wizard, R.id.txtTotalPoints));
		assertEquals("$4,800.00", text(wizard, R.id.txtTotalBonus));
		((EditText) view(wizard, R.id.txtPerson1Name)).setText("Luis");
		click(wizard, R.id.btnContinue);
		// Person 1's name clears that check, so the missing second name is reported next.
		assertEquals("Escribe el nombre de la persona 2.", alert());
	}

	@Test
	public void checklistTotalKeepsTheFirstItem() {
		GoldmineFragment gold = withProspect();
		Checklist saved = new Checklist();
		saved.checklistId = 3;
		// A saved item with id 3 is added. The starting total of $470.00 is expected to include
		// the first item as well.
		gold.mProspectData.mChecklist.add(saved);
		gold.showCheckListFragment();
		next(wizard, CheckListFragment.class);
		assertEquals("$470.00", text(wizard, R.id.txtTotal));
		ListView list = (ListView) view(wizard, R.id.listViewCheckList);
		// Clicking row 1 raises the total by $45.50, to $515.50, and the first item stays counted.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("$515.50", text(wizard, R.id.txtTotal));
	}
}
