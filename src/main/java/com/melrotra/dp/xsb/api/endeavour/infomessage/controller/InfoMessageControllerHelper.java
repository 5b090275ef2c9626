/*
 * Holds string constants for request parameter keys, date formats, sort and filter tokens, plus a
 * lookup that reads a string value from a request parameter map. The private constructor keeps the
 * class from being instantiated.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.controller;

import java.util.Map;

public class InfoMessageControllerHelper {

	public static final String ACTION_LIST = "list";
	/**
	 * Month-day-year pattern; FORMAT_TIME appends 24-hour hours, minutes and seconds after a
	 * colon.
	 */
	public static final String FORMAT_DATE = "MM-dd-yyyy";
	public static final String FORMAT_TIME = "MM-dd-yyyy:HH:mm:ss";
	public static final String SORT_DESCENDING = "DES";
	public static final String INFOMESSAGE_FILTERTYPE = "filterType";
	public static final String INFOMESSAGE_FILTER = "filter";
	public static final String INFOMESSAGE_SORT = "sort";
	public static final String INFOMESSAGE_TYPE = "type";
	public static final String INFOMESSAGE_NAME = "name";
	public static final String PAGESTARTINDEX = "pageStartIndex";
	public static final String PAGESIZE = "pageSize";
	/**
	 * Lower-case spellings of the paging keys, kept beside the camel-case ones.
	 */
	public static final String PAGESTARTINDEX_LC = "pagestartindex";
	public static final String PAGESIZE_LC = "pagesize";
	public static final String SORTBY = "sortby";
	public static final String SORTORDER = "sortorder";

	public static final String MESSAGELANGTYPE = "messageLangType";
	public static final String DETAIL = "DETAIL";
	public static final String FILTER_IN_OPERATOR = "IN";
	public static final String FILTER_LONG_ARRAY = "Long[]";
	public static final String FILTER_STRING_ARRAY = "String[]";
	public static final String SIGN_STAR = "*";
	public static final String SIGN_STAR_DOT_STAR = "*.*";
	public static final String SIGN_QUESTION = "?";

	private InfoMessageControllerHelper() {

	}
	
	/**
	 * Returns null when the map or key is null, when the key is absent or when it maps to null; a
	 * non-String value makes the cast throw ClassCastException.
	 */
	public static String processParam(Map<String, Object> params, String key) {
		if (params == null || key == null)
			return null;
		
		return params.containsKey(key) ? (String)params.get(key) : null;
	}
}
