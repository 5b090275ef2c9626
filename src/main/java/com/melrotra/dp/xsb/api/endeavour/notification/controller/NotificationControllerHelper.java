/*
 * Builds a NotificationSearchCriteria from notification query parameters, given either as a map or
 * as separate strings. The map overload reads each known key and hands the values to the string
 * overload. That overload validates and deserializes the filter, then fills categories, types,
 * names, time bounds, paging and sort criteria. Filter entries and the sort string are applied
 * after the plain parameters, so they can add to the same lists or overwrite the time bounds.
 * Unknown enum names, bad numbers and unparseable dates surface as exceptions rather than being
 * skipped.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.filter.FilterType;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.NotificationSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotificationControllerHelper
{

	/**
	 * The class holds only static members and is never instantiated.
	 */
	private NotificationControllerHelper() {
	}

	public final static String ACTION_LIST = "list";

	/**
	 * Text dates of up to 10 characters are parsed with FORMAT_DATE and longer ones with
	 * FORMAT_TIME. A 10-character MM-dd-yyyy value takes the first, and a 19-character value with
	 * a time part takes the second.
	 */
	final static public String FORMAT_DATE = "MM-dd-yyyy";  
	final static public String FORMAT_TIME = "MM-dd-yyyy:HH:mm:ss";
	/**
	 * Matched as a substring of the upper-cased order, so "desc", "DES" and "descending" all
	 * select descending.
	 */
	final static public String SORT_DESCENDING = "DES";

	public final static String NOTIFICATION_FILTERTYPE = "filterType";
	public final static String NOTIFICATION_FILTER = "filter";
	public final static String NOTIFICATION_SORT = "sort";

	public final static String NOTIFICATION_TIME = "notificationTime"; 
	public final static String NOTIFICATION_CATEGORY = "category";
	public final static String NOTIFICATION_TYPE = "type";
	public final static String NOTIFICATION_NAME = "name";
	public final static String NOTIFICATION_STATUS = "status";


	public final static String NOTIFICATION_FROM = "from";
	public final static String NOTIFICATION_TO = "to";
	public final static String NOTIFICATION_START = "start";
	public final static String NOTIFICATION_END = "end";



	public final static String NOTIFICATION_FIRST = "first";
	public final static String NOTIFICATION_LAST = "last";
	public final static String NOTIFICATION_MESSAGE = "message";
	public final static String NOTIFICATION_DATASOURCE = "dataSource";
	public final static String NOTIFICATION_THRESHOLD = "threshold";
	public final static String NOTIFICATION_DEBUGLEVEL = "debugLevel";
	
	public final static String NOTIFICATION_PAGESTARTINDEX = "pageStartIndex";
	public final static String NOTIFICATION_PAGESTARTINDEX_LC = "pagestartindex";
	public final static String NOTIFICATION_PAGESIZE = "pageSize";
	public final static String NOTIFICATION_PAGESIZE_LC = "pagesize";
	public final static String NOTIFICATION_COUNT = "count";
	public final static String NOTIFICATION_DEBUG = "debug";
	public final static String NOTIFICATION_SORTBY = "sortby";
	public final static String NOTIFICATION_SORTORDER = "sortorder";

	/**
	 * Returns true only if every character is an ASCII digit, so a leading minus sign sends the
	 * value to date parsing instead. An empty string also returns true, because the loop never
	 * runs.
	 */
	public static boolean isNumber(String s)
	{
		if (s == null) {
			return false;
		} else {
			for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) > '9' || s.charAt(i) < '0')
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Each present value is cast to String, and a key that is missing yields null, which the
	 * overload below treats as "not set".
	 */
	public static NotificationSearchCriteria getNotifications(Map<String, Object> params) {
		String category = processParam(params, NOTIFICATION_CATEGORY);
		String type = processParam(params, NOTIFICATION_TYPE);
		String name = processParam(params, NOTIFICATION_NAME);
		String from = processParam(params, NOTIFICATION_FROM);
		String to = processParam(params, NOTIFICATION_TO);
		String debug = processParam(params, NOTIFICATION_DEBUG);
		String pageStartIndex = processParam(params, NOTIFICATION_PAGESTARTINDEX);
		String pageSize = processParam(params, NOTIFICATION_PAGESIZE);
		String filterType = processParam(params, NOTIFICATION_FILTERTYPE);
		String filter = processParam(params, NOTIFICATION_FILTER);
		String sort = processParam(params, NOTIFICATION_SORT);
		String sortby = processParam(params, NOTIFICATION_SORTBY);
		String sortorder = processParam(params, NOTIFICATION_SORTORDER);
		return getNotifications(category, type, name, from, to, pageStartIndex, pageSize,
				filterType, filter, sort, sortby, sortorder, debug);
	}

	public static String processParam(Map<String, Object> params, 
			String paramName) {
		// A key that is present but mapped to null also yields null.
		if (params.containsKey(paramName))
			return (String) params.get(paramName);
		return null;
	}

	public static NotificationSearchCriteria getNotifications(
			String category, 
			String type,
			String name,
			String from,
			String to,
			String pageStartIndex,
			String pageSize,
			String filterType,
			String filter,
			String sort,
			String sortby,
			String sortorder,
			String debug
			) {
		Date convertedFrom = null;
		Date convertedTo = null;	
		Date convertedDate = null;
		FilterWithOp[] filterWithOps = null;
		// filterType is validated only when a filter is supplied.
		if (filter != null) {
			FilterType.validate(filterType, filter);
			filterWithOps = FilterWithOp.deSerialize(filter);
		}
		// Validation
		if (filterWithOps != null) {
			for (FilterWithOp filterWithOp : filterWithOps) {
				if (!FilterOperator.isValidOperator(filterWithOp.getOp())) {
					throw new XSBException("Operator is invalid");
				}
			}
		}

		NotificationSearchCriteria sC = new NotificationSearchCriteria();

		List<String> cList = new ArrayList<String>();
		List<String> tList = new ArrayList<String>();
		List<String> nList = new ArrayList<String>();
		if (category != null) {
			// Upper-casing makes the lookup case-insensitive; a name that is not a constant makes
			// Enum.valueOf throw IllegalArgumentException.
			XSBCategory cat = XSBCategory.valueOf(category.toUpperCase());
			if (null != cat)
				cList.add(cat.name());
			// cList, tList and nList are shared with the filter loop below. For example,
			// category=alarm together with a category filter of event leaves both names in the
			// list.
			sC.setCategories(cList);
		}
		if (type != null) {
			XSBMessageType notificationType = XSBMessageType.valueOf(type.toUpperCase());
			if (null != notificationType)
				tList.add(notificationType.name());
			sC.setTypes(tList);
		}
		if (name != null) {
			nList.add(name);
			sC.setNames(nList);
		}
		if (from != null) {
			// A numeric value is taken as epoch milliseconds, so "0" becomes the epoch start;
			// anything else is parsed by length as described at FORMAT_DATE.
			if (isNumber(from)) {
				convertedFrom = new Date(Long.valueOf(from));
			} else {
				SimpleDateFormat formatter = null;
				if (from.length() > 10)
					formatter = new SimpleDateFormat(FORMAT_TIME); 
				else
					formatter = new SimpleDateFormat(FORMAT_DATE);
				try {
					convertedFrom = formatter.parse(from);
				} catch (Exception e) {
					// Parse failures are rethrown wrapped in XSBDAOException, with the original
					// exception kept as its cause.
					XSBDAOException x = new XSBDAOException(e.toString(), e);
					throw x;
				}
			}
			sC.setNotificationLaterThan(convertedFrom);
		} 
		// Same parsing rules as "from", but the result sets the upper time bound.
		if (to != null) {
			if (isNumber(to)) {
				convertedTo = new Date(Long.valueOf(to));
			} else {
				SimpleDateFormat formatter = null;
				if (to.length() >10)
					formatter = new SimpleDateFormat(FORMAT_TIME);
				else
					formatter = new SimpleDateFormat(FORMAT_DATE);
				try {
					convertedTo = formatter.parse(to);
				} catch (Exception e) {
					XSBDAOException x = new XSBDAOException(e.toString(), e);
					throw x;
				}
			}
			sC.setNotificationEarlierThan(convertedTo);
		}

		// Integer.valueOf throws NumberFormatException for non-numeric paging values.
		if (pageStartIndex != null)
			sC.setStartIndex(Integer.valueOf(pageStartIndex));

		if (pageSize != null)
			sC.setRequestCount(Integer.valueOf(pageSize));

		List<SortCriteria> scList = new ArrayList<SortCriteria>();
		// sortby produces the first sort criterion, ascending unless sortorder contains DES.
		if (sortby != null) {
			SortCriteria.SortOrderType orderType =
					SortCriteria.SortOrderType.ASCENDING;
			if (sortorder != null) {
				String so = sortorder.toUpperCase();
				if (so.contains(SORT_DESCENDING)) {
					orderType =
							SortCriteria.SortOrderType.DESCENDING;
				}
			} 
			SortCriteria sortC = new SortCriteria(sortby,
					orderType);
			scList.add(sortC);
		}
		// The list is set even when empty, so the criteria always carry a sort list.
		sC.setSortCriteria(scList);

		// Property names are compared case-insensitively, and properties that match none of the
		// branches are ignored.
		if (filterWithOps != null) {
			for (FilterWithOp filterWithOp : filterWithOps) {
				String property = filterWithOp.getProperty();
				String op = filterWithOp.getOp();
				String value = filterWithOp.getValue();
				if (property.compareToIgnoreCase(NOTIFICATION_CATEGORY) == 0){				
					XSBCategory cat = XSBCategory.valueOf(value.toUpperCase());
					if (null != cat)
						cList.add(cat.name());

					sC.setCategories(cList);
				}
				else if (property.compareToIgnoreCase(NOTIFICATION_TYPE) == 0) {
					XSBMessageType notificationType = XSBMessageType.valueOf(value.toUpperCase());
					if (null != notificationType)
						tList.add(notificationType.name());

					sC.setTypes(tList);
				}
				else if (property.compareToIgnoreCase(NOTIFICATION_NAME) == 0) {
					nList.add(value);

					sC.setNames(nList);
				}
				else if (property.compareToIgnoreCase(NOTIFICATION_DEBUG) == 0) {

					// Any debug filter sets log level 0, whatever its value or operator.
					sC.setLogLevel(0);
				}
				else if (property.compareToIgnoreCase(NOTIFICATION_TIME) == 0) {
					// Uses the same epoch-or-formatted parsing as from and to.
					if (isNumber(value)) {
						convertedDate = new Date(Long.valueOf(value));
					} else {
						SimpleDateFormat formatter = null;
						if (value.length() > 10)
							formatter = new SimpleDateFormat(FORMAT_TIME);
						else
							formatter = new SimpleDateFormat(FORMAT_DATE);
						try {
							convertedDate = formatter.parse(value);
						} catch (Exception e) {
							XSBDAOException x = new XSBDAOException(e.toString(), e);
							throw x;
						}
					}
					// These bounds are set after from and to, so they overwrite them. EQUAL pins
					// both bounds to the same instant, and operators other than the five listed
					// leave the bounds unchanged.
					if (FilterOperator.LARGER_OR_EQUAL.equalsName(op) || FilterOperator.LARGER_THAN.equalsName(op)) {
						sC.setNotificationLaterThan(convertedDate);
					} else if (FilterOperator.EQUAL.equalsName(op)) {
						sC.setNotificationLaterThan(convertedDate);
						sC.setNotificationEarlierThan(convertedDate);
					} else if (FilterOperator.LESS_OR_EQUAL.equalsName(op) || FilterOperator.LESS_THAN.equalsName(op)) {
						sC.setNotificationEarlierThan(convertedDate);
					}
				}
			}
		}

		Sorter[] sorters = null;
		// Sorter entries are appended after any sortby criterion, so sortby stays the primary key.
		if (sort != null) {
			sorters = Sorter.deSerialize(sort);

			for (Sorter sorter : sorters) {
				String property = sorter.getProperty();
				String direction = sorter.getDirection();
				SortCriteria.SortOrderType orderType =
						SortCriteria.SortOrderType.ASCENDING;
				String so = direction.toUpperCase();
				if (so.contains(SORT_DESCENDING)) {
					orderType =
							SortCriteria.SortOrderType.DESCENDING;
				} 
				SortCriteria sortC = new SortCriteria(property, orderType);
				scList.add(sortC);
			}
			sC.setSortCriteria(scList);
		}
		// debug must parse as an integer; any positive value sets log level 0, and a non-numeric
		// value throws NumberFormatException.
		if (debug != null && Integer.valueOf(debug)>0)
			sC.setLogLevel(0);

		return sC;
	}
}
