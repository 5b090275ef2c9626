/*
 * Wraps an array of FilterWithOp that can be looked up, removed and appended by property name.
 * Every change replaces the array instead of editing it, so an array obtained earlier from
 * getFilters keeps its old contents.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class Filters {

    private FilterWithOp[] filters;

    public Filters(FilterWithOp[] filters) {
        this.filters = filters;
    }

    public static Filters fromString(String jsonStr){
        return new Filters(FilterWithOp.deSerialize(jsonStr));
    }

    public String toString(){
        return FilterWithOp.toString(filters);
    }

    public FilterWithOp[] getFilters() {
        return filters;
    }

    /**
     * Each element is replaced by its FilterWithOp.copy result in a new array, so adding or
     * removing on the copy leaves this instance's array alone.
     */
    public Filters copy(){
        FilterWithOp[] copiedFilters = Arrays.stream(this.filters)
                                             .map(FilterWithOp::copy)
                                             .toArray(FilterWithOp[]::new);
        return new Filters(copiedFilters);
    }

    public FilterWithOp getFilter(String propertyName) {
        for (FilterWithOp filter : this.filters)
            if (filter.getProperty().equals(propertyName))
                return filter;
        return null;
    }

    /**
     * Every filter with the property is removed and the last match is returned; with no match the
     * array is rebuilt unchanged and null is returned.
     */
    public FilterWithOp getAndRemoveFilter(String propertyName) {
        List<FilterWithOp> filterWithOps = new ArrayList<>();
        FilterWithOp filterWithOp = null;
        for (FilterWithOp filter : this.filters)
            if (filter.getProperty().equals(propertyName))
                filterWithOp = filter;
            else
                filterWithOps.add(filter);
        this.filters = filterWithOps.toArray(new FilterWithOp[0]);
        return filterWithOp;
    }

    public void addFilter(FilterWithOp filterWithOp) {
        this.filters = (FilterWithOp[]) ArrayUtils.add(this.filters,filterWithOp);
    }

    /**
     * Returns every match in array order, or an empty list.
     */
    public List<FilterWithOp> getFilterList(String propertyName) {
        ArrayList<FilterWithOp> list = new ArrayList<FilterWithOp>(this.filters.length);
        for (FilterWithOp filter : this.filters)
            if (filter.getProperty().equals(propertyName)) list.add(filter);
        return list;
    }
}
