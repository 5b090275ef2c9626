/*
 * Parses a JSON array of property/op/value filters into FilterWithOp objects for a search request,
 * expanding a shorthand query string into several filters. deSerialize reads the array with
 * Jackson, and processDeSerializedFilters then walks it from last to first. An entry whose
 * property is "*" and whose value fits the shorthand grammar is split into "name:value" criteria,
 * and any other entry becomes one filter, with EQUAL as its default op. Property aliases map to
 * canonical names, and time or size values may be ranges "a-b" or unit expressions, turned into
 * numbers through a pattern-to-translator map that the static block builds once. toString writes
 * the expanded filters back out as JSON text.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterWithOpExtended {
	
	
	public static final String OPSTR = "op";
	public static final String FILTER_STRING = "filter";
	public static final String FILTER_WITH_OP_FORMAT = "{\"property\":\"%s\",\"op\":\"%s\",\"value\":\"%s\"}";
	public static final String DELIM = ":";

	/**
	 * Two accepted forms: every token is "key:value", separated by single whitespace, or a leading
	 * free-text token is followed by one or more "key:value" tokens; "report type:pdf size:1MB-*"
	 * fits the second form.
	 */
	private static final String VALID_PATTERN = "(^(\\S+:\\S+)(\\s\\S+:\\S+)*$)|(^(\\S+)(\\s\\S+:\\S+)+$)";
	private static final String VALID_CRITERIA_PATTERN = "(\\S+):(\\S+)";
	/**
	 * Matches only when the leading token has no colon; its group 2 becomes an EQUAL filter on
	 * "*".
	 */
	private static final String VALID_ALL_CRITERIA_PATTERN = "(^([^:]+)(\\s\\S+:\\S+)+$)";
	private static final String VALID_KEY = "*";
	private static final String ALL_KEY = "*";
	private static final String RANGE_DELIM = "-";
	private static final String RANGE_END = "*";
	private static final String VALID_RANGE_PATTERN = "(\\S+)-(\\S+)";

	/**
	 * The alias keys are lower case, and lookups lower-case the name first, so aliases match in
	 * any case.
	 */
	private static final Map<String, String> NAME_MAP;
	private static final Map<Pattern, UnitTranslator> UNIT_TRANSLATION_MAP;

	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put("catalogname", "catalogProvider");
		map.put("catalog", "catalogProvider");
		map.put("type", "documentType");
		map.put("location", "location");
		map.put("loc", "location");
		map.put("hideduplicates", "unique");
		map.put("unique", "unique");
		map.put("size", "size");
		map.put("filesize", "size");
		map.put("lastmodifiedtime", "modifyTime");
		map.put("lastmodifytime", "modifyTime");
		map.put("mtime", "modifyTime");
		map.put("modifytime", "modifyTime");
		map.put("modifiedtime", "modifyTime");
		map.put("creationtime", "createTime");
		map.put("ctime", "createTime");
		map.put("createtime", "createTime");
		map.put("atime", "accessTime");
		map.put("accesstime", "accessTime");
		map.put("lastaccessedtime", "accessTime");
		map.put("lastaccesstime", "accessTime");
		map.put("accessedtime", "accessTime");
		NAME_MAP = Collections.unmodifiableMap(map);

		// Pattern does not override equals, so every compiled pattern stays a separate key even if
		// two translators used the same regex.
		Map<Pattern, UnitTranslator> patternMap = new HashMap<Pattern, UnitTranslator>();
		patternMap.putAll(ByteTranslator.getPatternMap());
		patternMap.putAll(DateAgoTranslator.getPatternMap());
		patternMap.putAll(DateLastTranslator.getPatternMap());
		patternMap.putAll(DateSpecTranslator.getPatternMap());
		UNIT_TRANSLATION_MAP = Collections.unmodifiableMap(patternMap);
	}

	private String property;

	private String op;

	private String value;

	/**
	 * @return the property
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * @param property
	 *            the property to set
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * @return the op
	 */
	public String getOp() {
		return op;
	}

	/**
	 * @param op
	 *            the op to set
	 */
	public void setOp(String op) {
		this.op = op;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public FilterWithOpExtended() {
		super();
	}

	public FilterWithOpExtended(String property, String op, String value) {
		super();
		this.property = property;
		this.op = op;
		this.value = value;
	}

	public static FilterWithOp[] deSerialize(String filterString)
			throws XSBException {
		FilterWithOpExtended[] filters = null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Jackson fills each element through the property, op and value setters; any read
			// failure is wrapped in XSBException.
			filters = objectMapper.readValue(filterString,
					FilterWithOpExtended[].class);
		} catch (Exception ex) {
			throw new XSBException("Filter deSerialization Failure", ex);
		}
		return processDeSerializedFilters(filters);
	}

	public static final String toString(FilterWithOpExtended[] filterWithOpsExtended) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int counter = 0;
		// The text is built from the expanded filters, so it shows translated names and values
		// rather than the input as given.
		FilterWithOp[] filterWithOpsList = processDeSerializedFilters(filterWithOpsExtended);
		for (FilterWithOp filterWithOp : filterWithOpsList) {
			if (counter > 0) {
				sb.append(",");
			}
			sb.append(String.format(FILTER_WITH_OP_FORMAT, filterWithOp.getProperty(), filterWithOp.getOp(),
					filterWithOp.getValue()));
			counter++;
		}
		sb.append("]");
		return sb.toString();
	}

	private static FilterWithOp[] processDeSerializedFilters(
			FilterWithOpExtended[] incomingFilters) {
		List<FilterWithOp> retVal = new ArrayList<FilterWithOp>();
		// The incoming filters are processed in reverse order.
		for (int i = incomingFilters.length - 1; i >= 0; i--) {
			// The value must fit the shorthand grammar and the property must be "*"; otherwise the
			// value is kept verbatim as a single filter.
			if (isExtendedPattern(incomingFilters[i]) && incomingFilters[i].getProperty().equalsIgnoreCase(VALID_KEY)) {
				retVal.addAll(processExtendedPattern(incomingFilters[i]));
			} else {
				if (incomingFilters[i].getOp() == null) {
					// The default op is written into the incoming object itself, not only into the
					// result.
					incomingFilters[i].setOp(FilterOperator.EQUAL.toString());
				}
				retVal.add(createFilterWithOp(incomingFilters[i]));
			}
		}
		return retVal.toArray(new FilterWithOp[0]);
	}

	private static boolean isExtendedPattern(FilterWithOpExtended filter) {
		Pattern p = Pattern.compile(VALID_PATTERN);
		String value = filter.getValue();
		Matcher m = p.matcher(value.trim());
		return m.matches();
	}

	private static List<FilterWithOp> processExtendedPattern(FilterWithOpExtended filter) {
		List<FilterWithOp> retVal = new ArrayList<FilterWithOp>();
		String value = filter.getValue();
		Pattern allPattern = Pattern.compile(VALID_ALL_CRITERIA_PATTERN);
		Matcher allMatcher = allPattern.matcher(value.trim());
		if (allMatcher.matches()) {
			// "*" is not an alias, so translatePropertyName leaves it unchanged.
			retVal.add(createFilterWithOp(ALL_KEY, allMatcher.group(2)));
		}
		Pattern extPattern = Pattern.compile(VALID_CRITERIA_PATTERN);
		// find skips the free-text token, which has no colon. The pattern is greedy, so "a:b:c"
		// splits at the last colon into property "a:b" and value "c".
		Matcher extMatcher = extPattern.matcher(value);
		Pattern rangePattern = Pattern.compile(VALID_RANGE_PATTERN);
		while (extMatcher.find()) {
			String propertyName = extMatcher.group(1);
			String filterValue = extMatcher.group(2);
			Matcher rangeMatcher = rangePattern.matcher(filterValue);
			// Ranges apply only to properties whose canonical name ends in "time" or "size"; for
			// others, "a-b" stays a literal EQUAL value. Worked example: "size:1MB-*" gives one
			// LARGER_OR_EQUAL filter on size with 1048576, and "*" leaves that end open.
			if (rangeMatcher.matches() && isRangeProperty(propertyName)) {
				String startRange = rangeMatcher.group(1);
				String endRange = rangeMatcher.group(2);
				if (!RANGE_END.equals(startRange)) {
					retVal.add(createFilterWithOpGT(propertyName, translateRangeUnit(startRange, false)));
				}
				if (!RANGE_END.equals(endRange)) {
					retVal.add(createFilterWithOpLT(propertyName, translateRangeUnit(endRange, true)));
				}
			} else {
				if (isKeywordPattern(filterValue)) {
					// A lone unit expression becomes a lower bound: "mtime:2days" gives modifyTime
					// >= now - 172800.
					retVal.add(createFilterWithOpGT(propertyName, translateRangeUnit(filterValue, false)));
				} else {
					retVal.add(createFilterWithOp(propertyName, filterValue));
				}
			}
		}
		return retVal;
	}

	private static boolean isRangeProperty(String propertyName) {
		String name = translatePropertyName(propertyName).toLowerCase();
		// Worked example: "mtime" maps to "modifyTime", whose lower-case form ends with "time".
		return (name.endsWith("time") || name.endsWith("size"));
	}

	private static FilterWithOp createFilterWithOp(FilterWithOpExtended filter) {
		return new FilterWithOp(translatePropertyName(filter.getProperty()), filter.getOp(), filter.getValue());
	}

	private static FilterWithOp createFilterWithOp(String entry, String value) {
		return new FilterWithOp(translatePropertyName(entry), FilterOperator.EQUAL.toString(), value);
	}

	private static FilterWithOp createFilterWithOpGT(String entry, String value) {
		return new FilterWithOp(translatePropertyName(entry), FilterOperator.LARGER_OR_EQUAL.toString(), value);
	}

	private static FilterWithOp createFilterWithOpLT(String entry, String value) {
		return new FilterWithOp(translatePropertyName(entry), FilterOperator.LESS_OR_EQUAL.toString(), value);
	}

	private static String translateRangeUnit(String value, boolean endOfRange) {
		// The first full match converts the text into seconds or bytes, and HashMap iteration
		// order is unspecified; text that matches no pattern, such as a plain number, is returned
		// unchanged.
		for (Map.Entry<Pattern, UnitTranslator> entry : UNIT_TRANSLATION_MAP.entrySet()) {
			Pattern pattern = entry.getKey();
			Matcher matcher = pattern.matcher(value);
			if (matcher.matches()) {
				return Long.toString(entry.getValue().calculate(entry.getValue().getStringValue(matcher), endOfRange));
			}
		}
		return value;
	}

	private static boolean isKeywordPattern(String value) {
		for (Map.Entry<Pattern, UnitTranslator> entry : UNIT_TRANSLATION_MAP.entrySet()) {
			Pattern pattern = entry.getKey();
			Matcher matcher = pattern.matcher(value);
			if (matcher.matches()) {
				return true;
			}
		}
		return false;
	}

	private static String translatePropertyName(String name) {
		// Unknown names are returned as given, keeping their original case.
		if (NAME_MAP.containsKey(name.toLowerCase())) {
			return NAME_MAP.get(name.toLowerCase());
		}
		return name;
	}

}
