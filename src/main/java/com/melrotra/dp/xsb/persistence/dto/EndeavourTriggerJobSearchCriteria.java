/*
 * Carries the filters, paging and sort settings for a trigger-job search: entity ids, a single id,
 * trigger ids, job ids, names and categories, plus a start index, request count, chunk size and
 * sort criteria. The lists start as immutable empty lists and are replaced through the setters.
 * duplicate returns a shallow clone that shares those lists.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

public class EndeavourTriggerJobSearchCriteria implements Cloneable {

	private static final int DEFAULT_CHUNK_SIZE = 0;

	@Min(1)
	private int chunkSize = DEFAULT_CHUNK_SIZE;

	public static enum SortableField {
		entityId,
		triggerId,
		jobId,
		category
	}


	/**
	 * resultCount starts at -1, below any real count; requestCount starts at 0 here rather than at
	 * a chunk size.
	 */
	private long resultCount = -1;
	private int requestCount = 0;
	private int startIndex = 0;
	private int logLevel = 1;

	/**
	 * Single id kept apart from idList; as a primitive it is 0 until set.
	 */
	private long id;
	
	private List<SortCriteria> sortCriteriaList = Collections.emptyList();
	private List<Long> idList = Collections.emptyList();
	/**
	 * Each list is Collections.emptyList(), which throws UnsupportedOperationException on add, so
	 * new filters go in through the setters.
	 */
	private List<String> nList = Collections.emptyList();
	
	private List<String> tidList = Collections.emptyList();
	private List<String> jidList = Collections.emptyList();
	private List<String> cList = Collections.emptyList();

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
	
	public void setChunkSize(int size) {
		this.chunkSize = size;
	}
	
	public int getChunkSize() {
		return this.chunkSize;
	}
	
	public List<Long> getIds() {
		return idList;
	}

	public void setIds(List<Long> ids) {
		this.idList = ids;
	}

	public List<String> getJobIds() {
		return jidList;
	}

	public void setJobIds(List<String> ids) {
		this.jidList = ids;
	}

	public List<String> getTriggerIds() {
		return tidList;
	}

	public void setTriggerIds(List<String> ids) {
		this.tidList = ids;
	}


	public List<String> getJobTriggerNames() {
		return nList;
	}

	public void setJobTriggerNames(List<String> names) {
		this.nList = names;
	}
	
	public List<String> getCategories() {
		return cList;
	}

	public void setCategories(List<String> categories) {
		this.cList = categories;
	}

	public void setSortCriteria(List<SortCriteria> sortCriteria) {
		this.sortCriteriaList = sortCriteria;
	}

	public List<SortCriteria> getSortCriteria() {
		return this.sortCriteriaList;
	}


	/**
	 * Shallow copy through Object.clone: the copy shares list instances with the source, and the
	 * exception cannot occur because the class implements Cloneable.
	 */
	public EndeavourTriggerJobSearchCriteria duplicate() throws CloneNotSupportedException {
		return (EndeavourTriggerJobSearchCriteria)this.clone();
	}
	
	public long getId() {
		return id;
	}
		
	public void setId(long id) {
		this.id = id;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
}
