/*
 * Wraps an array of filter conditions together with an includeDeleted switch, offering copy,
 * parsing from JSON, lookup by property and append. The array is replaced, not grown in place,
 * whenever a filter is added.
 */
package com.melrotra.dp.xsb.commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XSBFilters {

    private XSBFilterWithOp[] filters;

    private boolean includeDeleted = false;

    public XSBFilters(XSBFilterWithOp[] filters) {
        this.filters = filters;
    }

    /**
     * Each filter is copied, but includeDeleted is not carried over, so the copy starts with
     * false.
     */
    public XSBFilters copy() {
        XSBFilterWithOp[] copiedFilters = Arrays.stream(filters)
                .map(XSBFilterWithOp::copy)
                .toArray(XSBFilterWithOp[]::new);
        return new XSBFilters(copiedFilters);
    }

    public static XSBFilters fromString(String jsonStr) {
        return new XSBFilters(XSBFilterWithOp.deSerialize(jsonStr));
    }

    public XSBFilterWithOp[] getFilters() {
        return filters;
    }

    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    public void setIncludeDeleted(boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
    }

    /**
     * Returns the first filter for the property, or null if none matches.
     */
    public XSBFilterWithOp getFilter(String propertyName) {
        for (XSBFilterWithOp filter : filters) {
            if (filter.getProperty().equals(propertyName)) {
                return filter;
            }
        }
        return null;
    }

    public List<XSBFilterWithOp> getFilterList(String propertyName) {
        ArrayList<XSBFilterWithOp> list = new ArrayList<>(filters.length);
        for (XSBFilterWithOp filter : filters) {
            if (filter.getProperty().equals(propertyName)) {
                list.add(filter);
            }
        }
        return list;
    }

    /**
     * An array obtained earlier from getFilters keeps its old contents; the typed copyOf turns the
     * Object[] from toArray into an XSBFilterWithOp[].
     */
    public void putFilter(XSBFilterWithOp newFilter) {
        XSBFilterWithOp[] filterList = getFilters();
        ArrayList<XSBFilterWithOp> tempFilterList = new ArrayList<>(Arrays.asList(filterList));
        tempFilterList.add(newFilter);
        filters = Arrays.copyOf(tempFilterList.toArray(), tempFilterList.toArray().length,XSBFilterWithOp[].class);
    }
}
