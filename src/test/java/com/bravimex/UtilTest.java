/*
 * Checks the timestamp parser and the price and number formatters.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;

import com.bravimex.helpers.Util;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UtilTest extends AppTestBase {

	@Test
	public void timeStamps() {
		// The expected millis come from GregorianCalendar in the default time zone.
		assertEquals(new GregorianCalendar(2024, Calendar.MAY, 12, 18, 30, 15).getTimeInMillis(),
				Util.getTimeStamp("2024-05-12 18:30:15"));
		// Empty text, null and a different date layout all give 0.
		assertEquals(0, Util.getTimeStamp(""));
		assertEquals(0, Util.getTimeStamp(null));
		assertEquals(0, Util.getTimeStamp("12/05/2024"));
	}

	@Test
	public void formats() {
		assertEquals("$1.234.567,50", Util.getFormattedPrice("$", ",", ".", 1234567.5f));
		// With a null or empty separator, the output falls back to comma grouping and dot
		// decimals, as these two cases expect.
		assertEquals("$1,234.50", Util.getFormattedPrice("$", null, "", 1234.5f));
		assertEquals("€0.05", Util.getFormattedPrice("€", "", null, 0.05f));
		// Two decimals at most, and none for a whole number: 100f prints as 100.
		assertEquals("12.35", Util.getFormattedString(12.345f));
		assertEquals("100", Util.getFormattedString(100f));
	}
}
