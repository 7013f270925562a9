/*
 * Tests the PDF viewer activity with a catalogue file name and URL. A missing file is downloaded
 * into the app's pdf folder at the same size as its stub, then shown at page 1 of 2. Recreating
 * the activity must leave exactly one viewer fragment.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bravimex.activities.ViewPdfActivity;
import com.bravimex.es.R;
import com.bravimex.fragments.ViewPdfFragment;
import com.bravimex.helpers.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ViewPdfTest extends AppTestBase {

	/**
	 * Intent extras under the keys the viewer reads: the file name and its URL under the files
	 * base.
	 */
	private static Intent catalogue() {
		return new Intent(app(), ViewPdfActivity.class)
				.putExtra("PDF", "catalogo_temporada.pdf")
				.putExtra("FILE_URL", Constants.FILES_BASE_URL + "pdf/catalogo_temporada.pdf");
	}

	@Test
	public void missingPdfIsDownloadedThenShownWithPageCount() {
		saveUser("Ana", 1);
		ViewPdfActivity viewer = Robolectric.buildActivity(ViewPdfActivity.class, catalogue()).setup().get();
		TextView pageCount = (TextView) viewer.findViewById(R.id.pageCount);
		// The page count text stays empty until the file has been downloaded and opened.
		waitFor(() -> pageCount.getText().length() > 0);
		assertEquals(new File("stubs/cms/files/pdf/catalogo_temporada.pdf").length(),
				new File(viewer.getFilesDir(), "pdf/catalogo_temporada.pdf").length());
		assertEquals("/ 2", pageCount.getText().toString());
		assertEquals("1", ((TextView) viewer.findViewById(R.id.currentPage)).getText().toString());
	}

	@Test
	public void recreatedViewerKeepsOnePdfScreen() {
		saveUser("Ana", 1);
		// recreate() rebuilds the activity; a second viewer fragment here would show the PDF
		// screen twice.
		ViewPdfActivity viewer = Robolectric.buildActivity(ViewPdfActivity.class, catalogue()).setup().recreate().get();
		int screens = 0;
		for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
			screens += fragment instanceof ViewPdfFragment ? 1 : 0;
		}
		assertEquals(1, screens);
	}
}
