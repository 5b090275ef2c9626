/*
 * Pairs a field name with a sort direction; both are fixed at construction because the class has
 * no setters.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class SortCriteria {

    public enum SortOrderType {ASCENDING, DESCENDING };

    private String           fieldName;
    private SortOrderType    orderType;

    public SortCriteria(String fieldName, SortOrderType orderType) {
        this.fieldName = fieldName;
        this.orderType = orderType;
    }

    public String getFieldName(){
        return fieldName;
    }
    public SortOrderType getSortOrderType() {
        return orderType;
    }
    
    /**
     * Returns false for DESCENDING and also when the object was built with a null orderType.
     */
    public Boolean isSortAscending() { return (orderType == SortOrderType.ASCENDING); };

}
