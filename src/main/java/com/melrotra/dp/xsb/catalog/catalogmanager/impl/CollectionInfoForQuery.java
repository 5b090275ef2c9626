/*
 * Holds the settings for querying one collection: its name, an instance ID, filter criteria and
 * whether it is the base collection. getCustomInstanceStr combines the instance ID with the base
 * flag.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;

public class CollectionInfoForQuery {
    private String collectionName;
    private String instanceID;
    /**
     * Starts as a new FilterCriteria, so getFilterCriteria returns non-null until
     * setFilterCriteria is given null.
     */
    private FilterCriteria filterCriteria = new FilterCriteria();
    /**
     * Boxed so it can be null, meaning not set; getCustomInstanceStr treats null the same as TRUE.
     */
    private Boolean baseCollection;
    private static final String VERSION_POSTFIX = "V";

    public CollectionInfoForQuery(String name) {
        this.collectionName = name;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public FilterCriteria getFilterCriteria() {
        return filterCriteria;
    }

    public void setFilterCriteria(FilterCriteria filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public Boolean isBaseCollection() {
        return baseCollection;
    }

    public void setBaseCollection(Boolean baseCollection) {
        this.baseCollection = baseCollection;
    }

    public String getCustomInstanceStr(){
        // Only an explicit FALSE adds the postfix: instance ID "12" with base FALSE gives "12V",
        // while TRUE or null gives "12".
        if (baseCollection != null && !baseCollection) {
            return getInstanceID() + VERSION_POSTFIX;
        } else {
            return getInstanceID();
        }
    }
}
