/*
 * Converts "N units ago" text, such as "3daysago" or "2weeks", into an epoch-seconds instant N
 * units before now. Each pattern captures the count as group 1, and calculate multiplies it by the
 * unit's length in seconds and subtracts that from the current time. The result is not aligned to
 * any calendar boundary, and it shifts with every call because the clock is read inside calculate.
 * getPatternMap supplies one translator per unit.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateAgoTranslator extends UnitTranslator {
	/**
	 * Years and months use fixed lengths in seconds rather than calendar lengths, so "1month"
	 * always subtracts 2629743 seconds whatever the current month.
	 */
	public static final String UNIT_YEARS_PATTERN = "(\\d+)(years|yearsago|year|yearago)";
	public static final long UNIT_YEARS_VALUE = 31556926L;
	public static final String UNIT_MONTHS_PATTERN = "(\\d+)(months|monthsago|month|monthago)";
	public static final long UNIT_MONTHS_VALUE = 2629743L;
	public static final String UNIT_WEEKS_PATTERN = "(\\d+)(weeks|weeksago|week|weekago)";
	public static final long UNIT_WEEKS_VALUE = 7 * 24 * 60 * 60;
	public static final String UNIT_DAYS_PATTERN = "(\\d+)(days|daysago|day|dayago)";
	public static final long UNIT_DAYS_VALUE = 24 * 60 * 60;
	public static final String UNIT_HOURS_PATTERN = "(\\d+)(hours|hoursago|hour|hourago)";
	public static final long UNIT_HOURS_VALUE = 60 * 60;
	public static final String UNIT_MINUTES_PATTERN = "(\\d+)(minutes|minutesago|minute|minuteago)";
	public static final long UNIT_MINUTES_VALUE = 60;

	DateAgoTranslator(long unitValue) {
		super(unitValue);
	}

	@Override
	public long calculate(String str, boolean endrange) {
		// Worked example: "2hours" gives 2 * 3600 = 7200, so the result is the instant 7200
		// seconds before now.
		long agoSeconds = Long.parseLong(str) * getUnitValue();
		return getCurrentTimeSecs() - agoSeconds;
	}

	@Override
	public String getStringValue(Matcher matcher) {
		return matcher.group(1);
	}

	public static Map<Pattern, UnitTranslator> getPatternMap() {
		Map<Pattern, UnitTranslator> patternMap = new HashMap<Pattern, UnitTranslator>();
		patternMap.put(Pattern.compile(UNIT_DAYS_PATTERN), new DateAgoTranslator(UNIT_DAYS_VALUE));
		patternMap.put(Pattern.compile(UNIT_HOURS_PATTERN), new DateAgoTranslator(UNIT_HOURS_VALUE));
		patternMap.put(Pattern.compile(UNIT_MINUTES_PATTERN), new DateAgoTranslator(UNIT_MINUTES_VALUE));
		patternMap.put(Pattern.compile(UNIT_WEEKS_PATTERN), new DateAgoTranslator(UNIT_WEEKS_VALUE));
		patternMap.put(Pattern.compile(UNIT_MONTHS_PATTERN), new DateAgoTranslator(UNIT_MONTHS_VALUE));
		patternMap.put(Pattern.compile(UNIT_YEARS_PATTERN), new DateAgoTranslator(UNIT_YEARS_VALUE));
		return patternMap;
	}

	private long getCurrentTimeSecs() {
		// Integer division drops the milliseconds, so the result is whole epoch seconds.
		return System.currentTimeMillis() / 1000L;
	}

}
