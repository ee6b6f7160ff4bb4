package de.galvedex.smsflatrate.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	/**
	 * The day header of a conversation: the full German date without a time,
	 * e.g. "Dienstag, 16. Dezember 2014".
	 */
	public static String formatDate(long timestamp) {
		return DateFormat.getDateInstance(DateFormat.FULL, Locale.GERMANY)
				.format(new Date(timestamp));
	}
}
