/*
 * Bundles the parts of an aggregation query as plain bean properties with no checks: filters,
 * operations, group fields, sort keys, a record limit and a skip count. The constructor passes
 * each argument to its setter, and every setter stores the reference it is given, including null.
 */
package com.melrotra.dp.xsb.commons;

import java.util.Collections;
import java.util.List;

public class XSBAggregation {
    /**
     * Key names for the parts of an aggregation; nothing in this class reads them.
     */
    public static final String AGGREGATE_OP            = "op";
    public static final String AGGREGATE_GROUP         = "group";
    public static final String AGGREGATE_SORT          = "sort";
    public static final String AGGREGATE_RECORD_LIMIT  = "recordlimit";
    public static final String AGGREGATE_SKIP_COUNT    = "skipcount";
    
    /**
     * The defaults are immutable empty lists, so adding to a list on an instance built with the
     * no-argument constructor throws UnsupportedOperationException until a new list is set.
     */
    private List<XSBAggregateGroup> groupFields = Collections.<XSBAggregateGroup>emptyList();
    private List<XSBAggregateOp> operations = Collections.<XSBAggregateOp>emptyList();
    private List<XSBSortCriteria> sortKeys = Collections.<XSBSortCriteria>emptyList();
    private List<XSBFilterCriteria> filterCriteria = Collections.<XSBFilterCriteria>emptyList();
    /**
     * Both counts default to 0, but their setters accept null.
     */
    private Long recordLimit = 0L;
    private Long skipCount = 0L;

    public XSBAggregation() {
    }

    /**
     * The list parameters have distinct types, so putting them in the wrong order fails to
     * compile; the two Long values, however, can be swapped unnoticed.
     */
    public XSBAggregation(List<XSBFilterCriteria> filters, List<XSBAggregateOp> operations,
            List<XSBAggregateGroup> groups, List<XSBSortCriteria> sorters,
            Long recordLimit, Long skipCount) {

        this.setFilterCriteria(filters);
        this.setOperations(operations);
        this.setGroupFields(groups);
        this.setSortKeys(sorters);
        this.setRecordLimit(recordLimit);
        this.setSkipCount(skipCount);
    }
    
    public List<XSBAggregateGroup> getGroupFields() {
        return groupFields;
    }
    public void setGroupFields(List<XSBAggregateGroup> groupFields) {
        this.groupFields = groupFields;
    }
    public List<XSBAggregateOp> getOperations() {
        return operations;
    }
    public void setOperations(List<XSBAggregateOp> operations) {
        this.operations = operations;
    }
    public List<XSBSortCriteria> getSortKeys() {
        return sortKeys;
    }
    public void setSortKeys(List<XSBSortCriteria> sortKeys) {
        this.sortKeys = sortKeys;
    }
    public List<XSBFilterCriteria> getFilterCriteria() {
        return filterCriteria;
    }
    public void setFilterCriteria(List<XSBFilterCriteria> filterCriteria) {
        this.filterCriteria = filterCriteria;
    }
    public Long getRecordLimit() {
        return recordLimit;
    }
    public void setRecordLimit(Long recordLimit) {
        this.recordLimit = recordLimit;
    }
    public Long getSkipCount() {
        return skipCount;
    }
    public void setSkipCount(Long skipCount) {
        this.skipCount = skipCount;
    }
}
