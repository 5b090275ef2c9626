/*
 * Converts a "year/month/day" date into epoch seconds for midnight GMT of that day, or for its
 * last second when the date ends a range. getStringValue builds the instant in milliseconds from
 * the three groups and passes it on as text, and calculate turns it into seconds.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateSpecTranslator extends UnitTranslator {
	public static final String UNIT_PATTERN = "(\\d+)/(\\d+)/(\\d+)";
	public static final long UNIT_DAYS_VALUE = 24 * 60 * 60;

	DateSpecTranslator(long unitValue) {
		super(unitValue);
	}

	@Override
	public long calculate(String str, boolean endrange) {
		long retVal = Long.parseLong(str) / 1000L;
		if (endrange) {
			// Adding 86399 seconds to the day's midnight makes an end bound cover the whole named
			// day.
			retVal = retVal + UNIT_DAYS_VALUE - 1L;
		}
		return retVal;
	}

	@Override
	public String getStringValue(Matcher matcher) {
		// A GMT calendar keeps the result independent of the server's time zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int year = Integer.parseInt(matcher.group(1));
		int month = Integer.parseInt(matcher.group(2));
		// Calendar months are zero-based, so the month written as 1 becomes 0.
		month--;
		int date = Integer.parseInt(matcher.group(3));

		// clear resets the time-of-day fields, which getInstance filled from the current time, so
		// the instant is exactly midnight.
		cal.clear();
		cal.set(year, month, date);

		return Long.toString(cal.getTimeInMillis());
	}

	public static Map<Pattern, UnitTranslator> getPatternMap() {
		Map<Pattern, UnitTranslator> patternMap = new HashMap<Pattern, UnitTranslator>();
		patternMap.put(Pattern.compile(UNIT_PATTERN), new DateSpecTranslator(0L));
		return patternMap;
	}

}
