/*
 * Carries the filters, paging and sort settings for a search over constants: lists of names,
 * constant names, types and ids, a text match that is either an exact phrase or a pattern, and a
 * case flag. duplicate gives a shallow copy, so a caller can change one search's scalar settings
 * without touching the other.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;

public class ConstantSearchCriteria implements Cloneable {
	
	/**
	 * Fields that results may be sorted by.
	 */
	public static enum SortableField {
		name,
		type,
		constName,
		constKey;
	}
	private static final int DEFAULT_CHUNK_SIZE = 0;

	private @Min(1) int chunkSize = DEFAULT_CHUNK_SIZE;
	
	private String id;
	
	/**
	 * Starts at -1, and startIndex starts at 1; the setters accept any value without checks.
	 */
	private long resultCount = -1;
	private int requestCount = 0;
	private int startIndex = 1;
	/**
	 * Defaults to Collections.emptyList(), which cannot be changed, so callers must pass their own
	 * list through the setter before adding entries.
	 */
	private List<String> nameList = Collections.emptyList();
	private List<String> constNameList = Collections.emptyList();
	private List<String> typeList = Collections.emptyList(); 
	
	private List<Long> idList = Collections.emptyList();
	
	private boolean sensitive = false;
	
	private String exactPhrase;
	private String pattern;
	
	private List<SortCriteria> sortCriteriaList = Collections.emptyList();
	
	public ConstantSearchCriteria() {
		super();
	}
	
	public void setUUID(String id) {
		this.id = id;
	}

	public String getUUID() {
		return id;
	}

	public void setCaseSensitive(boolean cs) {
		this.sensitive = cs;
	}

	public boolean isCaseSensitive() {
		return sensitive;
	}

	/**
	 * Clears the pattern, so the exact phrase and pattern are never both set: setExactPhrase("a")
	 * then setMatchesPattern("b") leaves only the pattern.
	 */
	public void setExactPhrase(String phrase) {
		exactPhrase = phrase;
		pattern = null;
	}

	public String getExactPhrase() {
		return exactPhrase;
	}

	public void setMatchesPattern(String pattern) {
		this.pattern = pattern;
		exactPhrase = null;
	}

	public String getMatchesPattern() {
		return pattern;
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

	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	public int getChunkSize() {
		return chunkSize;
	}

	public List<String> getNames() {
		return nameList;
	}

	public void setNames(List<String> nameList) {
		this.nameList = nameList;
	}

	public List<String> getConstantNames() {
		return constNameList;
	}
	
	public void setConstantNames(List<String> nameList) {
		this.constNameList = nameList;
	}
	
	public List<String> getTypes() {
		return typeList;
	}
	
	public void setTypes(List<String> typeList) {
		this.typeList = typeList;
	}
	
	public List<Long> getIds() {
		return idList;
	}
	
	public void setIds(List<Long> idList) {
		this.idList = idList;
	}
	
	public void setSortCriteria(List<SortCriteria> sortCriteriaList) {
		this.sortCriteriaList = sortCriteriaList;
	}

	public List<SortCriteria> getSortCriteria() {
		return sortCriteriaList;
	}

	/**
	 * Object.clone copies fields one by one, so the copy shares the same list objects; Cloneable
	 * is implemented, so the exception is not thrown here.
	 */
	public ConstantSearchCriteria duplicate() throws CloneNotSupportedException {
		return (ConstantSearchCriteria) clone();
	}

}
