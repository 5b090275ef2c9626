/*
 * Carries paging, deletion-filter and sort settings for a storage search, plus a UUID, a unique-id
 * filter list and a result count. The constructor fills every field with a default: a result count
 * of -1, a request count of 0, a start index of 1, both deletion flags off and empty lists. Each
 * setter replaces the value outright.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

public class StorageSearchCriteria implements Cloneable {
	private static final int DEFAULT_CHUNK_SIZE = 0;

	private long resultCount;
	private int requestCount;
	private int startIndex;
	private boolean includeLogicalDeleted;
	private boolean onlyLogicalDeleted;
	public StorageSearchCriteria() {
		// A count of -1 cannot be a real result size.
		resultCount   = -1;
		requestCount  =  0;
		// Paging starts at index 1, not 0.
		startIndex = 1;
		includeLogicalDeleted = false;
		onlyLogicalDeleted = false;
		
		// Collections.emptyList is immutable, so adding to these defaults throws
		// UnsupportedOperationException; supply a new list through the setter instead.
		this.uniqueIds = Collections.emptyList();
		this.sortCriteria = Collections.emptyList();
	}
	public void setUUID(String uuid) { this.uuid = uuid; }
	public String getUUID() { return this.uuid; }
	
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

	private String uuid;

	public List<String> getUniqueIds() {
		return this.uniqueIds;
	}

	public void setUniqueIds(List<String> uniqueIds) {
		// The caller's list reference is kept as is, so later changes to that list show up here.
		this.uniqueIds = uniqueIds;
	}

	private List<String> uniqueIds;
	
	public boolean isIncludeLogicalDeleted() {
		return includeLogicalDeleted;
	}
	public void setIncludeLogicalDeleted(boolean includeLogicalDeleted) {
		this.includeLogicalDeleted = includeLogicalDeleted;
	}
	public boolean isOnlyLogicalDeleted() {
		return onlyLogicalDeleted;
	}
	public void setOnlyLogicalDeleted(boolean onlyLogicalDeleted) {
		this.onlyLogicalDeleted = onlyLogicalDeleted;
	}

	private List<SortCriteria> sortCriteria;
	public void setSortCriteria(List<SortCriteria> sortCriteria) {
		this.sortCriteria = sortCriteria;
	}
	public List<SortCriteria> getSortCriteria() {
		return this.sortCriteria;
	}
}
