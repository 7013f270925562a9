/*
 * Robolectric tests of the blackboard screens that read real pixels from DrawingView. One long
 * test walks drawing, a text box, saving, starting anew, opening through BrowseBlackboardActivity,
 * saving again and deleting; the others check listing of a file name without a dot, the tablet
 * picker handing its file to BlackboardFragment, and strokes surviving pause and resume. Helpers
 * send synthetic touches, idle the looper and snapshot a view into a bitmap.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.activities.BlackboardActivity;
import com.bravimex.activities.BrowseBlackboardActivity;
import com.bravimex.activities.HomeActivity;
import com.bravimex.es.R;
import com.bravimex.fragments.BlackboardFragment;
import com.bravimex.views.DrawingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Native graphics mode makes Canvas calls produce real pixels, which every getPixel check here
 * depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackboardTest extends AppTestBase {

	/**
	 * Down time and event time are both now, with meta state 0, for a single-pointer event.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Draws a horizontal line from x 20 to x 220 at height y; the pixel checks sample its middle
	 * at x 120.
	 */
	private static void stroke(View view, float y) {
		touch(view, MotionEvent.ACTION_DOWN, 20, y);
		touch(view, MotionEvent.ACTION_MOVE, 120, y);
		touch(view, MotionEvent.ACTION_UP, 220, y);
	}

	/**
	 * A view that draws nothing at a point leaves that pixel transparent in the fresh bitmap.
	 */
	private static Bitmap snapshot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames();
	}

	/**
	 * Advances the main looper 200 ms so posted work and dialog changes finish before the next
	 * check.
	 */
	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static AlertDialog clickMenu(Activity activity, int id) {
		activity.findViewById(id).performClick();
		frames();
		// Returns the newest dialog, which is an earlier one when the click shows none; the second
		// save relies on that.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void drawsSavesOpensAndDeletes() {
		BlackboardActivity activity = Robolectric.buildActivity(BlackboardActivity.class).setup().get();
		DrawingView drawing = (DrawingView) activity.findViewById(R.id.drawingView);
		// The stroke at y 30 is later expected red and the one at y 80, after picking blue, blue.
		stroke(drawing, 30);
		activity.findViewById(R.id.arcMain).performClick();
		activity.findViewById(R.id.menuColor).performClick();
		activity.findViewById(R.id.menuColorBlue).performClick();
		stroke(drawing, 80);

		activity.findViewById(R.id.arcMain).performClick();
		activity.findViewById(R.id.menuText).performClick();
		ViewGroup textArea = (ViewGroup) activity.findViewById(R.id.layoutTextArea);
		// Touching the text area adds an EditText as its first child; the text check later scans y
		// 150 to 190 for it.
		touch(textArea, MotionEvent.ACTION_DOWN, 20, 190);
		EditText text = (EditText) textArea.getChildAt(0);
		text.setText("HOLA HOLA");
		frames();

		AlertDialog nameDialog = clickMenu(activity, R.id.menuDocSave);
		// Opening the save dialog has already emptied the text area, so the text was baked in
		// first.
		assertEquals(0, textArea.getChildCount());
		EditText name = (EditText) shadowOf(nameDialog).getView();
		// OK with an empty name sets an error and leaves the dialog open.
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(name.getError());
		assertTrue(nameDialog.isShowing());
		name.setText("nota uno");
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "Blackboard/nota uno.jpg");
		assertTrue(saved.isFile());
		assertFalse(nameDialog.isShowing());

		confirm(clickMenu(activity, R.id.menuDocNew));
		// The pixel on the first stroke's line must be transparent after the confirmed new board.
		assertEquals(Color.TRANSPARENT, snapshot(drawing).getPixel(120, 30));

		activity.findViewById(R.id.menuDocOpen).performClick();
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity browse = Robolectric.buildActivity(BrowseBlackboardActivity.class, open).setup().get();
		assertEquals(1, ((ListView) browse.findViewById(R.id.listViewExistingProspects)).getCount());
		browse.findViewById(R.id.btnSelect).performClick();
		assertTrue(browse.isFinishing());
		// The browse result is delivered by hand since the test starts that activity itself.
		shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(browse).getResultIntent());
		frames();
		Bitmap opened = snapshot(drawing);
		int red = opened.getPixel(120, 30), blue = opened.getPixel(120, 80);
		assertTrue(Color.red(red) > 150 && Color.blue(red) < 100);
		assertTrue(Color.blue(blue) > 150 && Color.red(blue) < 100);
		boolean textBaked = false;
		for (int x = 20; x < 200 && !textBaked; x++) {
			for (int y = 150; y < 190 && !textBaked; y++) {
				textBaked = Color.blue(opened.getPixel(x, y)) > 150 && Color.red(opened.getPixel(x, y)) < 100;
			}
		}
		assertTrue(textBaked);

		// Zeroing the time stamp and the toast shows the second save: no new dialog, the saved
		// toast, and a newer time stamp.
		saved.setLastModified(0);
		ShadowToast.reset();
		AlertDialog lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lastDialog, clickMenu(activity, R.id.menuDocSave));
		assertEquals(activity.getString(R.string.blackboard_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.lastModified() > 0);

		confirm(clickMenu(activity, R.id.menuDocDelete));
		assertFalse(saved.exists());
	}

	/**
	 * Writes a 40 by 40 all-green PNG into the Blackboard folder, creating the folder if needed.
	 */
	private static File greenBoard(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Blackboard/" + name);
		file.getParentFile().mkdirs();
		Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(file)) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static HomeActivity tabletHome(ActivityController<HomeActivity> controller) {
		saveUser("Ana", 1);
		HomeActivity home = controller.setup().get();
		home.showBlackboardView(null, null);
		frames();
		return home;
	}

	@Test
	public void fileNameWithoutDotIsListed() throws Exception {
		greenBoard("dibujopng");
		Activity browse = Robolectric.buildActivity(BrowseBlackboardActivity.class).setup().get();
		ListView list = (ListView) browse.findViewById(R.id.listViewExistingProspects);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("dibujopng", ((TextView) row.findViewById(R.id.txtCheckListName)).getText().toString());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletPickerHandsTheFileToTheBlackboard() throws Exception {
		greenBoard("pizarra.png");
		HomeActivity home = tabletHome(Robolectric.buildActivity(HomeActivity.class));
		home.showBrowseBlackboardView();
		frames();
		home.findViewById(R.id.btnSelect).performClick();
		frames();
		assertFalse(home.isFinishing());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof BlackboardFragment);
		// Point (120, 30) lies outside the 40 by 40 image, so green there shows the image was
		// scaled to the view.
		assertEquals(Color.GREEN, snapshot(home.findViewById(R.id.drawingView)).getPixel(120, 30));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void openedFileKeepsNewStrokesAfterResume() throws Exception {
		File file = greenBoard("pizarra.png");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
		HomeActivity home = tabletHome(controller);
		home.showBlackboardView(file.getName(), file.getAbsolutePath());
		frames();
		View drawing = home.findViewById(R.id.drawingView);
		stroke(drawing, 30);
		controller.pause().resume();
		frames();
		// A red stroke over the green image must still show red at x 120 after pause and resume.
		assertTrue(Color.red(snapshot(drawing).getPixel(120, 30)) > 150);
	}
}
