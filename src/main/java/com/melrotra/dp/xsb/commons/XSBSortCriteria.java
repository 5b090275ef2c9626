/*
 * Pairs a field name with a sort direction. Both are set once in the constructor and have no
 * setters.
 */
package com.melrotra.dp.xsb.commons;

/**
 * Sort criteria on a named field.
 */
public class XSBSortCriteria {
    private String fieldName;
    private SortOrderType orderType;

    public enum SortOrderType {
        ASCENDING, DESCENDING;
    }

    public XSBSortCriteria(String indexFieldName, SortOrderType sortOrderType) {
        this.fieldName = indexFieldName;
        this.orderType = sortOrderType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public SortOrderType getSortOrderType() {
        return this.orderType;
    }

    /**
     * Returns a boxed Boolean. A null order type yields false rather than null, because the check
     * is a reference comparison.
     */
    public Boolean isSortAscending() {
        return this.orderType == SortOrderType.ASCENDING;
    }
}
