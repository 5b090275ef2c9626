package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

/**
 * Paging and filter settings for a storage profile search. Lists passed to the setters are held by
 * reference, not copied.
 */
public class StorageProfileSearchCriteria implements Cloneable {

	/**
	 * requestCount starts at 0 and resultCount at -1 until they are set.
	 */
	private static final int DEFAULT_CHUNK_SIZE = 0;
	private long resultCount = -1;

	/**
	 * Maximum number of results to be retrieved.
	 */
	private int requestCount = DEFAULT_CHUNK_SIZE;

	/**
	 * Index of the first result to be retrieved.
	 */
	private int startIndex = 1;

	/**
	 * Flag to indicate whether or not to include LogicalDeleted profiles in the response.
	 */
	private boolean includeLogicalDeleted = false;

	/**
	 * Flag to indicate whether or not to ONLY include LogicalDeleted profiles in the response.
	 */
	private boolean onlyLogicalDeleted = false;

	/**
	 * Do not do "regexp like". Just "=".
	 */
	private boolean		noregex		  = false;

	/**
	 * The list fields default to Collections.emptyList(), which is immutable. Adding to a list
	 * from a getter before its setter is called throws UnsupportedOperationException.
	 */
	private List<Long> idList = Collections.emptyList();
	/**
	 * Profile type to match on.
	 */
	private String type;

	/**
	 * List of possible profile types to match on.
	 */
	private List<String> types = Collections.emptyList();

	/**
	 * List of possible profile names to match on.
	 */
	private List<String> profileNameList = Collections.emptyList();

	/**
	 * Read and written through getUUID and setUUID. It is separate from the numeric ids in idList.
	 */
	private String id;

	private List<SortCriteria> sortCriteriaList = Collections.emptyList();

	public void setUUID(String id) {
		this.id = id;
	}

	public String getUUID() {
		return id;
	}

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

	public List<Long> getUniqueIds() {
		return idList;
	}

	/**
	 * Stores the caller's list as it is. Passing null replaces the empty default with null.
	 */
	public void setUniqueIds(List<Long> ids) {
		this.idList = ids;
	}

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

	public void setSortCriteria(List<SortCriteria> sortCriteria) {
		this.sortCriteriaList = sortCriteria;
	}

	public List<SortCriteria> getSortCriteria() {
		return sortCriteriaList;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}

	public List<String> getProfileNames() {
		return profileNameList;
	}

	public void setProfileNames(List<String> profileNameList) {
		this.profileNameList = profileNameList;
	}

	public boolean isNoregex() {
		return noregex;
	}

	public void setNoregex(final boolean eq) {
		this.noregex = eq;
	}
}
