package com.melrotra.dp.xsb.catalog.catalogmanager;

/**
 * One sort field of a catalog query and its direction.
 */
public class SortKey {

    public enum SortOrder {
        ASC, DESC
    }

    private final String sortKey;

    private final SortOrder sortOrder;

    public SortKey(String sortKey, SortOrder sortOrder) {
        this.sortKey = sortKey;
        this.sortOrder = sortOrder;
    }

    public String getSortKey() {
        return sortKey;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }
}
