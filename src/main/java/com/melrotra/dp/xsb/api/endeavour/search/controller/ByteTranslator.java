/*
 * Converts a size with a byte-unit suffix, such as "10KB" or "3gib", into a byte count. Each
 * pattern captures the digits as group 1, getStringValue hands them on, and calculate multiplies
 * them by the unit value fixed at construction. getPatternMap builds one translator per unit,
 * keyed by its compiled pattern, for a caller that tries each pattern against a value. Every unit
 * is a power of 1024, so "KB" and "KiB" give the same result.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteTranslator extends UnitTranslator {
	/**
	 * A caller picks a translator only when the whole value matches, so "10KB" matches but "10 KB"
	 * with a space does not.
	 */
	public static final String UNIT_KB_PATTERN = "(\\d+)(k|K|KB|Kb|kB|kb|KiB|kib|kilobyte|kilobytes)";
	public static final long UNIT_KB_VALUE = 1024L;
	public static final String UNIT_MB_PATTERN = "(\\d+)(m|M|MB|Mb|mB|mb|MiB|mib|megabyte|megabytes)";
	public static final long UNIT_MB_VALUE = 1024L * 1024L;
	public static final String UNIT_GB_PATTERN = "(\\d+)(g|G|GB|Gb|gB|gb|GiB|gib|gigabyte|gigabytes)";
	public static final long UNIT_GB_VALUE = 1024L * 1024L * 1024L;
	public static final String UNIT_TB_PATTERN = "(\\d+)(t|T|TB|Tb|tB|tb|TiB|tib|terabyte|terabytes)";
	public static final long UNIT_TB_VALUE = 1024L * 1024L * 1024L * 1024L;
	public static final String UNIT_PB_PATTERN = "(\\d+)(p|P|PB|Pb|pB|pb|PiB|pib|petabyte|petabytes)";
	public static final long UNIT_PB_VALUE = 1024L * 1024L * 1024L * 1024L * 1024L;

	ByteTranslator(long unitValue) {
		super(unitValue);
	}

	@Override
	public long calculate(String str, boolean endrange) {
		// The digits come from group 1 of the pattern, so they hold no sign; a count too long for
		// a long makes parseLong throw NumberFormatException.
		long longValue = Long.parseLong(str);
		// Worked example: "3g" gives 3 * 1073741824 = 3221225472 bytes.
		return longValue * getUnitValue();
	}

	@Override
	public String getStringValue(Matcher matcher) {
		return matcher.group(1);
	}

	public static Map<Pattern, UnitTranslator> getPatternMap() {
		Map<Pattern, UnitTranslator> patternMap = new HashMap<Pattern, UnitTranslator>();
		patternMap.put(Pattern.compile(UNIT_KB_PATTERN), new ByteTranslator(UNIT_KB_VALUE));
		patternMap.put(Pattern.compile(UNIT_MB_PATTERN), new ByteTranslator(UNIT_MB_VALUE));
		patternMap.put(Pattern.compile(UNIT_GB_PATTERN), new ByteTranslator(UNIT_GB_VALUE));
		patternMap.put(Pattern.compile(UNIT_TB_PATTERN), new ByteTranslator(UNIT_TB_VALUE));
		patternMap.put(Pattern.compile(UNIT_PB_PATTERN), new ByteTranslator(UNIT_PB_VALUE));
		return patternMap;
	}
}
