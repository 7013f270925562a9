/*
 * Static helpers that turn a date-time string into epoch milliseconds and format floats either as
 * short decimals or as prices with given separators.
 */
package com.bravimex.helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Util {

	public static long getTimeStamp(String time){

		// Null, empty or unparseable input all return 0, so a caller cannot tell a failed parse
		// from the epoch itself.
		long timestamp = 0;

		if (time != null && time.length() != 0) {
			// Parsed in the JVM's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			try {
				timestamp = sdf.parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return timestamp;
	}

	public static String getFormattedString(float point){
		// At most two decimals with trailing zeros dropped: 3.5f gives 3.5 and 2.0f gives 2.
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		return decimalFormat.format(point);
	}
	
	public static String getFormattedPrice(String symbol, String centsSeparator, String thousandSeparator, float mount){
		char centsSeparatorChar = 0;
		char thousandSeparatorChar = 0;

		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		
		// Only the first character of each separator string is used; null or empty falls back to
		// '.' for cents and ',' for thousands.
		if (centsSeparator == null || centsSeparator.length() == 0){
			centsSeparatorChar = '.';
		} else {
			centsSeparatorChar = centsSeparator.charAt(0);
		}
		otherSymbols.setDecimalSeparator(centsSeparatorChar);

		if (thousandSeparator == null || thousandSeparator.length() == 0){
			thousandSeparatorChar = ',';
		} else {
			thousandSeparatorChar = thousandSeparator.charAt(0);
		}
		otherSymbols.setGroupingSeparator(thousandSeparatorChar);	
		otherSymbols.setCurrencySymbol(symbol);
		
		// Always two decimals, grouped by three, with the symbol prefixed directly: symbol $ and
		// 1234.5f with default separators give $1,234.50.
		DecimalFormat df = new DecimalFormat("###,##0.00", otherSymbols);
		return symbol + df.format(mount);
	}
}
