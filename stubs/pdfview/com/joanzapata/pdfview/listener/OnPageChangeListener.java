/*
 * Stand-in for the PDFView library's page listener (the library is not served by any registry
 * here). Only the member that com.bravimex.fragments.ViewPdfFragment uses. Compiled with the app.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

	/**
	 * Called when the shown page changes, and once when a document is loaded.
	 *
	 * @param page      the current page, 1-based
	 * @param pageCount the number of pages of the document
	 */
	void onPageChanged(int page, int pageCount);
}
