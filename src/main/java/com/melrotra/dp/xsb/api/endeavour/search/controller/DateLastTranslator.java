/*
 * Converts "last/past N units" text, and keywords such as "yesterday" or "lastweek", into an
 * epoch-seconds bound aligned to the start of a unit. calculate floors the current time to the
 * unit, moves to the last second of that unit when the value ends a range, and then steps back N
 * whole units. The keyword patterns have no capture groups, so getStringValue supplies a count of
 * one for them. getPatternMap maps each pattern to a translator for its unit.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.DateUtils;

public class DateLastTranslator extends UnitTranslator {
	/**
	 * The count is group 2 because group 1 holds the "past" or "last" prefix; "last3days" gives
	 * the count "3".
	 */
	public static final String UNIT_YEARS_PATTERN = "(past|last)(\\d+)(year|years)";
	public static final long UNIT_YEARS_VALUE = 31556926L;
	public static final String UNIT_MONTHS_PATTERN = "(past|last)(\\d+)(month|months)";
	public static final long UNIT_MONTHS_VALUE = 2629743L;
	public static final String UNIT_WEEKS_PATTERN = "(past|last)(\\d+)(week|weeks)";
	public static final long UNIT_WEEKS_VALUE = 7 * 24 * 60 * 60;
	public static final String UNIT_DAYS_PATTERN = "(past|last)(\\d+)(day|days)";
	public static final long UNIT_DAYS_VALUE = 24 * 60 * 60;
	public static final String UNIT_HOURS_PATTERN = "(past|last)(\\d+)(hour|hours)";
	public static final long UNIT_HOURS_VALUE = 60 * 60;
	public static final String UNIT_MINUTES_PATTERN = "(past|last)(\\d+)(minute|minutes)";
	public static final long UNIT_MINUTES_VALUE = 60;
	/**
	 * Each keyword has no digits and no groups, so it stands for one unit; "yesterday" acts like
	 * "last1day".
	 */
	public static final String UNIT_YESTERDAY_PATTERN = "yesterday";
	public static final String UNIT_LAST_MONTH_PATTERN = "lastmonth";
	public static final String UNIT_PAST_MONTH_PATTERN = "pastmonth";
	public static final String UNIT_LAST_WEEK_PATTERN = "lastweek";
	public static final String UNIT_PAST_WEEK_PATTERN = "pastweek";
	public static final String UNIT_LAST_YEAR_PATTERN = "lastyear";
	public static final String UNIT_PAST_YEAR_PATTERN = "pastyear";

	DateLastTranslator(long unitValue) {
		super(unitValue);
	}

	@Override
	public long calculate(String str, boolean endrange) {
		long retVal = getCurrentTimeUnitFloor(getUnitValue());
		long agoSeconds = Long.parseLong(str) * getUnitValue();
		// For a range end, adding one unit minus a second makes the bound inclusive of the whole
		// unit. Worked example for "yesterday" with today's floor D: as a start bound the result
		// is D - 86400, and as an end bound it is D + 86399 - 86400 = D - 1, the last second of
		// yesterday.
		if (endrange) {
			retVal = retVal + getUnitValue() - 1L;
		}
		// Stepping back uses the fixed unit length, so for months and years the result is the
		// calendar floor minus N times 2629743 or 31556926 seconds.
		return retVal - agoSeconds;
	}

	@Override
	public String getStringValue(Matcher matcher) {
		// A keyword pattern has no groups, so its matcher reports zero groups; every numeric
		// pattern has three groups.
		if (matcher.groupCount() == 0) {
			return "1";
		} else {
			return matcher.group(2);
		}
	}

	public static Map<Pattern, UnitTranslator> getPatternMap() {
		Map<Pattern, UnitTranslator> patternMap = new HashMap<Pattern, UnitTranslator>();
		patternMap.put(Pattern.compile(UNIT_YESTERDAY_PATTERN), new DateLastTranslator(UNIT_DAYS_VALUE));
		patternMap.put(Pattern.compile(UNIT_LAST_MONTH_PATTERN), new DateLastTranslator(UNIT_MONTHS_VALUE));
		patternMap.put(Pattern.compile(UNIT_LAST_WEEK_PATTERN), new DateLastTranslator(UNIT_WEEKS_VALUE));
		patternMap.put(Pattern.compile(UNIT_LAST_YEAR_PATTERN), new DateLastTranslator(UNIT_YEARS_VALUE));
		patternMap.put(Pattern.compile(UNIT_PAST_MONTH_PATTERN), new DateLastTranslator(UNIT_MONTHS_VALUE));
		patternMap.put(Pattern.compile(UNIT_PAST_WEEK_PATTERN), new DateLastTranslator(UNIT_WEEKS_VALUE));
		patternMap.put(Pattern.compile(UNIT_PAST_YEAR_PATTERN), new DateLastTranslator(UNIT_YEARS_VALUE));
		patternMap.put(Pattern.compile(UNIT_DAYS_PATTERN), new DateLastTranslator(UNIT_DAYS_VALUE));
		patternMap.put(Pattern.compile(UNIT_HOURS_PATTERN), new DateLastTranslator(UNIT_HOURS_VALUE));
		patternMap.put(Pattern.compile(UNIT_MINUTES_PATTERN), new DateLastTranslator(UNIT_MINUTES_VALUE));
		patternMap.put(Pattern.compile(UNIT_WEEKS_PATTERN), new DateLastTranslator(UNIT_WEEKS_VALUE));
		patternMap.put(Pattern.compile(UNIT_MONTHS_PATTERN), new DateLastTranslator(UNIT_MONTHS_VALUE));
		patternMap.put(Pattern.compile(UNIT_YEARS_PATTERN), new DateLastTranslator(UNIT_YEARS_VALUE));
		return patternMap;
	}

	private long getCurrentTimeSecs() {
		return System.currentTimeMillis() / 1000L;
	}

	private long getCurrentTimeUnitFloor(long unitSecs) {
		long retVal = getCurrentTimeSecs();
		// The unit is recognised by its length in seconds. Year and month floors come from
		// Calendar truncation in the JVM default time zone, while the other units are floored on
		// multiples of their length since the epoch, in UTC.
		if (unitSecs == UNIT_YEARS_VALUE) {
			Date date = new Date();
			date.setTime(System.currentTimeMillis());
			retVal = DateUtils.truncate(date, Calendar.YEAR).getTime() / 1000L;
		} else if (unitSecs == UNIT_MONTHS_VALUE) {
			Date date = new Date();
			date.setTime(System.currentTimeMillis());
			retVal = DateUtils.truncate(date, Calendar.MONTH).getTime() / 1000L;
		} else {
			// Worked example: with a day unit, a time of 90000 seconds floors to 90000 - 3600 =
			// 86400. Week floors land on Thursday 00:00 UTC, because the epoch began on a
			// Thursday.
			retVal = (retVal - (retVal % unitSecs));
		}
		return retVal;
	}

}
