/*
 * Carries the parameters of a hypervisor search: paging through startIndex, requestCount and
 * resultCount, and whether logically deleted rows are included or returned exclusively. It also
 * holds an optional UUID, a list of unique ids to match and the sort order. The constructor sets
 * the defaults, and the accessors store and return values as given without checks.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

public class HypervisorSearchCriteria implements Cloneable {
    private static final int DEFAULT_CHUNK_SIZE = 0;

    private long resultCount;
    private int requestCount;
    private int startIndex;
    private boolean includeLogicalDeleted;
    private boolean onlyLogicalDeleted;
    private List<String> idList;
    private String id;
    private List<SortCriteria> sortCriteriaList;

    public HypervisorSearchCriteria() {
        // Defaults are resultCount -1, requestCount 0, startIndex 1 and both deletion flags false.
        // The id and sort lists start as Collections.emptyList(), which is immutable. Adding to
        // the list returned by getUniqueIds or getSortCriteria therefore throws
        // UnsupportedOperationException until a setter supplies a mutable list.
        this.resultCount = -1;
        this.requestCount = 0;
        this.startIndex = 1;
        this.includeLogicalDeleted = false;
        this.onlyLogicalDeleted = false;
        this.idList = Collections.emptyList();
        this.sortCriteriaList = Collections.emptyList();

    }

    /**
     * Sets the ID.
     * @param id ID
     */
    public void setUUID(String id) { this.id = id; }

    /**
     * Retrieves the ID
     * @return The ID
     */
    public String getUUID() { return id; }

    public long getResultCount() {
        return resultCount;
    }

    public void setResultCount(long resultCount) {
        this.resultCount = resultCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Returns the stored list itself; the setter keeps the caller's reference and accepts null.
     */
    public List<String> getUniqueIds() {
        return idList;
    }
    public void setUniqueIds(List<String> ids) {
        this.idList = ids;
    }

    public boolean isIncludeLogicalDeleted() {
        return includeLogicalDeleted;
    }

    public void setIncludeLogicalDeleted(boolean includeLogicalDeleted) {
        this.includeLogicalDeleted = includeLogicalDeleted;
    }

    /**
     * This flag and includeLogicalDeleted are stored independently, and nothing here reconciles
     * both being true.
     */
    public boolean isOnlyLogicalDeleted() {
        return onlyLogicalDeleted;
    }

    public void setOnlyLogicalDeleted(boolean onlyLogicalDeleted) {
        this.onlyLogicalDeleted = onlyLogicalDeleted;
    }

    public void setSortCriteria(List<SortCriteria> sortCriteria) {
        this.sortCriteriaList = sortCriteria;
    }

    public List<SortCriteria> getSortCriteria() {
        return sortCriteriaList;
    }

}
