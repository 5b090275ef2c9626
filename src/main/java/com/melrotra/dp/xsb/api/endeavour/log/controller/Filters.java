/*
 * Static helpers read and rewrite the user-related entries of an XSBFilters object. Every lookup
 * goes through getFilterList with a property key, and an empty list means the property is absent.
 * The extract methods then merge the values of all matching entries into one set, so a single
 * value and a list of values both end up as flat elements. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.utility.DataTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Filters {

    /**
     * Names for filter properties, an operator, value-type tags and date patterns; in this class
     * only LOG_USERID, LOG_USER and FILTER_IN_OPERATOR are used.
     */
    public static final class Keys {

        public static final String ACTION_LIST = "list";

        public static final String FORMAT_DATE = "MM-dd-yyyy";

        public static final String FORMAT_TIME = "MM-dd-yyyy:HH:mm:ss";

        public static final String SORT_DESCENDING = "DES";

        public static final String LOG_FILTERTYPE = "filterType";

        public static final String LOG_FILTER = "filter";

        public static final String LOG_SORT = "sort";

        public static final String LOG_TIME = "logTime";

        public static final String LOG_ACCESSTIME = "accessTime";

        public static final String LOG_JOB = "JOB";

        public static final String LOG_CATEGORY = "category";

        public static final String LOG_TYPE = "type";

        public static final String LOG_NAME = "name";

        public static final String LOG_MODULE = "module";

        public static final String LOG_USERID = "userId";

        public static final String LOG_USER = "user";

        public static final String LOG_DESCRIPTION = "description";

        public static final String LOG_CASESENSITIVE = "caseSensitive";

        public static final String LOG_YES = "yes";

        public static final String LOG_JOBSESSIONID = "jobsessionId";

        public static final String LOG_JOBID = "jobId";

        public static final String LOG_TASKID = "jobsessionTaskId";

        public static final String LOG_THREADID = "threadId";

        public static final String LOG_POLICYID = "policyId";

        public static final String LOG_RESOURCEID = "resourceId";

        public static final String LOG_FROM = "from";

        public static final String LOG_TO = "to";

        public static final String LOG_COUNT = "count";

        public static final String LOG_DEBUG = "debug";

        public static final String LOG_DEBUGLEVEL = "debugLevel";

        public static final String LOG_PAGESTARTINDEX = "pageStartIndex";

        public static final String LOG_PAGESIZE = "pageSize";

        public static final String LOG_PAGESTARTINDEX_LC = "pagestartindex";

        public static final String LOG_PAGESIZE_LC = "pagesize";

        public static final String LOG_SORTBY = "sortby";

        public static final String LOG_SORTORDER = "sortorder";

        public static final String LOG_LANGTYPE = "langType";

        public static final String DETAIL = "DETAIL";

        public static final String FILTER_IN_OPERATOR = "IN";

        public static final String FILTER_LONG_ARRAY = "Long[]";

        public static final String FILTER_STRING_ARRAY = "String[]";

        public static final String SIGN_STAR = "*";

        public static final String SIGN_STAR_DOT_STAR = "*.*";

        public static final String SIGN_QUESTION = "?";

    }

    /**
     * The private constructor stops instances of this holder of static helpers from being created.
     */
    private Filters() {
    }

    /**
     * Builds a userId filter with the IN operator and a null value, and hands it to putFilter on
     * the given filters.
     */
    public static void clearUserIds(final XSBFilters filters) {
        final XSBFilterWithOp newFilter = new XSBFilterWithOp();
        newFilter.setProperty(Keys.LOG_USERID);
        newFilter.setOp(Keys.FILTER_IN_OPERATOR);
        newFilter.setValue(null);
        filters.putFilter(newFilter);
    }

    /**
     * Returns true as soon as any userId entry exists, whatever its value, because only the
     * emptiness of the entry list is checked.
     */
    public static boolean containsUserIds(final XSBFilters filters) {
        return isPropertyInFilter(filters, Keys.LOG_USERID);
    }

    /**
     * Merges every userId entry into one set, so duplicates collapse: entries "5", 7 and the list
     * ["9", 5] give {5, 7, 9}. Without any userId entry it returns an empty set.
     */
    public static Set<Long> extractUserIds(final XSBFilters filters) {
        return extractProperty(filters, Keys.LOG_USERID, Long.class);
    }

    /**
     * Merges the values of every "user" entry through parseValue into a HashSet, so repeated names
     * appear once.
     */
    public static Set<String> extractUsernames(final XSBFilters filters) {
        final List<String> propertyValue = extractListFromFilters(filters, Keys.LOG_USER, String.class);
        return new HashSet<>(propertyValue);
    }

    /**
     * The type argument only fixes the element type at compile time and is never read. An absent
     * key returns the immutable empty set.
     */
    private static <T> Set<T> extractProperty(final XSBFilters filters, final String key, final Class<T> type) {
        if (isPropertyInFilter(filters, key)) {
            List<T> values = getPropertyValueFromFilter(filters, key);
            return new HashSet<>(values);
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Feeds every entry's value for the key into one shared list, keeping the order of the
     * entries. The unchecked cast relies on parseValue having added only elements of the expected
     * type.
     */
    private static <T> List<T> extractListFromFilters(final XSBFilters filters, final String key, final Class<T> valueType) {
        final List<XSBFilterWithOp> msgUserFilterListColl = filters.getFilterList(key);
        if (msgUserFilterListColl.isEmpty()) {
            return Collections.emptyList();
        }
        final List<Object> list = new ArrayList<>();
        for (XSBFilterWithOp filter : msgUserFilterListColl) {
            parseValue(list, filter.getValue());
        }
        return (List<T>) list;

    }

    /**
     * Recursively flattens nested lists and keeps only Integer and String leaves: ["a", ["b", 3],
     * null] yields ["a", "b", 3]. Nulls, Longs and any other types are silently dropped.
     */
    private static void parseValue(final List<Object> list, final Object value) {
        if (value != null) {
            if (value instanceof List) {
                final List<?> parsed = (List<?>) value;
                parsed.forEach(v -> parseValue(list, v));
            } else if (value instanceof Integer) {
                list.add(Integer.parseInt(value.toString()));
            } else if (value instanceof String) {
                list.add(value);
            }
        }
    }

    /**
     * Only the userId key produces values here; for any other key the default branch returns an
     * empty list even when entries exist.
     */
    private static List getPropertyValueFromFilter(final XSBFilters filters, final String filterProperty) {

        final List<XSBFilterWithOp> filterList = filters.getFilterList(filterProperty);
        if (filterList.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        // Switching on a null String would throw NullPointerException, so null is mapped to "" and
        // falls to the default branch.
        switch (filterProperty == null ? "" : filterProperty) {
        case Keys.LOG_USERID:
            final List<Long> userIdListFromFilters = new ArrayList<Long>();
            for (XSBFilterWithOp xsbFilterWithOp : filterList) {
                final Object propertyValue = xsbFilterWithOp.getValue();
                // Each list element is parsed from its toString, an Integer is widened to long,
                // and a String is parsed directly. A non-numeric string makes Long.valueOf throw
                // NumberFormatException.
                if (DataTypeUtils.isArrayList(propertyValue)) {
                    final ArrayList userIdList = (ArrayList) propertyValue;
                    for (Object o : userIdList) {
                        userIdListFromFilters.add(Long.valueOf(o.toString()));
                    }
                } else if (DataTypeUtils.isInt(propertyValue)) {
                    userIdListFromFilters.add((long) (Integer) propertyValue);
                } else if (DataTypeUtils.isString(propertyValue)) {
                    userIdListFromFilters.add(Long.valueOf((String) propertyValue));
                }
            }
            return userIdListFromFilters;
        // TODO: get value for other properties as well
        default:
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Public presence test shared by containsUserIds and extractProperty.
     */
    public static boolean isPropertyInFilter(final XSBFilters filters, final String filterProperty) {

        final List<XSBFilterWithOp> filterList = filters.getFilterList(filterProperty);
        return !filterList.isEmpty();
    }
}
