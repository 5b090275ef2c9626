/*
 * Builds a set of named filters, each name mapped to a list of FilterValue entries that pair a
 * FilterOp with its operand values. It also keeps optional sort keys and a CollectionCriteria.
 * Callers chain add calls to append conditions, then read them back through getFilterNames and
 * getFilterOpValues. FilterOp.getFilterOp turns an operator string into a constant or throws
 * XSBInvalidFilterException. getClone builds a new object holding the same map entries and a
 * copied sort key list.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager;

import com.melrotra.dp.xsb.commons.XSBInvalidFilterException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterCriteria {
    private static final Logger logger = LoggerFactory.getLogger(FilterCriteria.class);

    private static final String OP_ERROR = "Invalid op parameter, %s";

    /**
     * Defaults to BASEANDVERSION, the same value that getEnum falls back to.
     */
    private CollectionCriteria collectionCriteria = CollectionCriteria.BASEANDVERSION;

    public enum CollectionCriteria {
        BASEONLY,
        VERSIONONLY,
        BASEANDVERSION;

        /**
         * Matches the name case-insensitively, so "baseonly" gives BASEONLY; a null or unknown
         * string falls back to BASEANDVERSION instead of failing.
         */
        public static CollectionCriteria getEnum(String copyType) {
            if (null == copyType) {
                return BASEANDVERSION;
            }
            for (CollectionCriteria colcrit : CollectionCriteria.values()) {
                if (colcrit.name().equalsIgnoreCase(copyType)) {
                    return colcrit;
                }
            }
            return BASEANDVERSION;
        }
    }

    /**
     * Each constant has a display name, which getFilterOp matches against, and an operator string,
     * which is null for EQUAL and NOT_SUPPORTED.
     */
    public enum FilterOp {
        //@formatter:off
        EQUAL("=", null),NOT_EQUAL("<>", "ne"), LESS_THAN("<", "lt"), GREATER_THAN(">", "gt"), LESS_THAN_OR_EQUAL("<=", "lte"),
        GREATER_THAN_OR_EQUAL(">=", "gte"), IN("IN", "in"), NOT_IN("NOTIN", "nin"), EXISTS("EXISTS", "exists"),
        NOT_EXISTS("NOT EXISTS", "exists"), REGEX("REGEX", "regex"), REGEX_CASE_INSENSITIVE("REGEXCASEINSENSITIVE", "regexcaseinsensitive"),
        OPTIONS("OPTIONS", "options"), NOT_SUPPORTED("NOT SUPPORTED", null);
        //@formatter:on

        private final String name;
        private final String operator;

        /**
         * Constructor. Hiding constructor so users have to choose from predefined values.
         * 
         * @param displayName
         */
        private FilterOp(String displayName, String operator) {
            this.name = displayName;
            this.operator = operator;
        }

        /**
         * @return display name of this operation
         */
        public String getName() {
            return name;
        }

        public String getOperator() {
            return operator;
        }

        /*
         * Returns FilterOp object from string defined for operator
         */
        public static FilterOp getFilterOp(String operator) {
            // Uppercases the input and compares it with display names, not with operator strings.
            // For example, "in" becomes "IN" and yields IN, while "ne" becomes "NE", matches
            // nothing, gets logged and throws. A null input also ends in the log entry and the
            // exception.
            if (operator != null) {
                String stringOp = operator.toUpperCase();
                for (FilterOp op : FilterOp.values()) {
                    if (op.getName().equals(stringOp)) {
                        return op;
                    }
                }
            }

            logger.info(String.format(OP_ERROR, operator));
            throw new XSBInvalidFilterException();
        }
    }

    /**
     * As a non-static inner class, a FilterValue can only be created with an enclosing
     * FilterCriteria instance.
     */
    public class FilterValue {
        private FilterOp filterOp;
        private List<Object> values = new ArrayList<Object>();

        public FilterValue(FilterOp filterOp, Object... objects) {
            this.filterOp = filterOp;
            // A null array, which is also what a lone null argument becomes, leaves the values
            // list empty instead of failing.
            if (objects != null) {
                for (Object obj : objects) {
                    this.values.add(obj);
                }
            }
        }

        public FilterOp getFilterOp() {
            return filterOp;
        }

        public void setFilterOp(FilterOp filterOp) {
            this.filterOp = filterOp;
        }

        public List<Object> getValues() {
            return values;
        }

    }

    /**
     * Maps each filter name to its conditions in the order they were added; because this is a
     * HashMap, the order of the names themselves is not kept.
     */
    private Map<String, List<FilterValue>> filterOpValues = new HashMap<String, List<FilterValue>>();

    private List<SortKey> sortKeys;

    /*
     * Adds new filter values.
     * 
     * @param filterName
     * 
     * @param values
     */
    public FilterCriteria add(String filterName, FilterOp filterOp, Object... values) {
        // Appends rather than replaces. Adding "age" with GREATER_THAN and then with LESS_THAN
        // leaves two entries under "age". Returns this so calls can be chained.
        FilterValue filterValue = new FilterValue(filterOp, values);

        if (!filterOpValues.containsKey(filterName)) {
            List<FilterValue> valueList = new ArrayList<FilterCriteria.FilterValue>();
            filterOpValues.put(filterName, valueList);
        }
        List<FilterValue> valueList = filterOpValues.get(filterName);
        valueList.add(filterValue);
        filterOpValues.put(filterName, valueList);
        return this;
    }

    /* Returns array of filter names */
    public String[] getFilterNames() {
        // The zero-length array lets toArray allocate one of the right size. With no filters the
        // result is an empty array, and the name order follows the HashMap.
        String[] strArray = new String[0];
        return filterOpValues.keySet().toArray(strArray);
    }

    /* To remove a filter */
    public boolean removeFilter(String name) {
        boolean bResult = filterOpValues.containsKey(name);
        if (bResult) {
            filterOpValues.remove(name);
        }

        return bResult;
    }

    /* Check if filter is defined */
    public boolean containsFilter(String name) {
        return filterOpValues.containsKey(name);
    }

    /*
     * Returns list of selected values for given filterName
     */
    public List<FilterValue> getFilterOpValues(String filterName) {
        // Returns the stored list itself, so edits by the caller change this criteria; returns
        // null when the name is unknown.
        List<FilterValue> result = null;
        if (filterOpValues.containsKey(filterName)) {
            result = filterOpValues.get(filterName);
        }

        return result;
    }

    public boolean isValidSelections() {
        return true;
    }

    /*
     * Returns copy of filter criteria object; the filter value lists are shared with the source
     */
    public static FilterCriteria getClone(FilterCriteria filterCriteria) {
        if (filterCriteria == null) {
            return filterCriteria;
        }

        FilterCriteria output = new FilterCriteria();
        for (String filterName : filterCriteria.getFilterNames()) {
            List<FilterValue> filterValues = filterCriteria.getFilterOpValues(filterName);
            output.filterOpValues.put(filterName, filterValues);
        }

        // The sort key list is copied into a new ArrayList, so adding or removing keys on the
        // clone leaves the source alone, though both share the same SortKey objects.
        List<SortKey> inputKey = filterCriteria.getSortKeys();
        if (inputKey != null) {
            List<SortKey> outputKey = new ArrayList<SortKey>();
            outputKey.addAll(inputKey);
            output.setSortKeys(outputKey);
        }

        output.setCollectionCriteria(filterCriteria.getCollectionCriteria());

        return output;
    }

    public List<SortKey> getSortKeys() {
        return sortKeys;
    }

    public void setSortKeys(List<SortKey> sortKeys) {
        this.sortKeys = sortKeys;
    }

    public CollectionCriteria getCollectionCriteria() {
        return collectionCriteria;
    }

    public void setCollectionCriteria(CollectionCriteria collectionCriteria) {
        this.collectionCriteria = collectionCriteria;
    }

    public static boolean isValidCollectionCriteria(String collCriteria) {
        boolean bRet = true;
        try {
            // valueOf is case-sensitive, unlike getEnum, so "baseonly" gives false. A null
            // argument throws inside the try and also gives false.
            CollectionCriteria.valueOf(collCriteria);
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }
}
