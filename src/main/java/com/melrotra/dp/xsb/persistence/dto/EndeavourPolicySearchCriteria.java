/*
 * Carries the filters, paging and sort settings for a policy search: lists of ids, names, service
 * ids, sysObjs, application types and subtypes, one exact phrase or pattern with a case flag, a
 * start index, a request count and sort criteria. Every list starts as an immutable empty list.
 * duplicate makes a shallow copy so that a variant's settings can be changed without touching the
 * source's scalars.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;

public class EndeavourPolicySearchCriteria implements Cloneable {

	/**
	 * Constants are spelled as lower-case field names, so name() returns them exactly as written.
	 */
	public static enum SortableField {
		name,
		policyKey,
		serviceId,
		displayName,
		creationTime,
		lastUpdated,
		comment
	}

	private static final int DEFAULT_CHUNK_SIZE = 1000;

	/**
	 * resultCount starts at -1, below any real count, while requestCount starts at the 1000-item
	 * chunk size.
	 */
	private long resultCount = -1;
	private int requestCount = DEFAULT_CHUNK_SIZE; // Default return policySize is 1000
	private int startIndex = 0;
	private int logLevel = 1;

	/**
	 * Collections.emptyList() is immutable, so a caller must pass its own list through a setter
	 * rather than add to the default; the setters store the given list itself.
	 */
	private List<SortCriteria> sortCriteriaList = Collections.emptyList();
	private List<Long> idList = Collections.emptyList();
	private List<String> nameList = Collections.emptyList();
	private List<String> serviceIdList = Collections.emptyList();
	private List<String> sysObjList = Collections.emptyList();
	private List<String> appTypeList = Collections.emptyList();
	private List<String> subTypeList = Collections.emptyList();
	
	private boolean sensitive = false;
	private String exactPhrase;
	private String pattern;

	public List<String> getServiceIds() {
		return serviceIdList;
	}

	public void setServiceIds(List<String> serviceIdList) {
		this.serviceIdList = serviceIdList;
	}
	
	public List<String> getSysObjs() {
		return sysObjList;
	}

	public void setSysObjs(List<String> sysObjList) {
		this.sysObjList = sysObjList;
	}
	
	public List<String> getAppTypeList() {
		return appTypeList;
	}

	public void setAppTypeList(List<String> appTypeList) {
		this.appTypeList = appTypeList;
	}

	public List<String> getSubTypeList() {
		return subTypeList;
	}

	public void setSubTypeList(List<String> subTypeList) {
		this.subTypeList = subTypeList;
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
	
	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
	
	public void setSortCriteria(List<SortCriteria> sortCriteria) {
		this.sortCriteriaList = sortCriteria;
	}

	public List<SortCriteria> getSortCriteria() {
		return this.sortCriteriaList;
	}
	
	public List<Long> getPolicyIds()
	{
		return idList;
	}

	public void setPolicyIds(List<Long> idList)
	{
		this.idList = idList;
	}

	public List<String> getPolicyNames()
	{
		return nameList;
	}

	public void setPolicyNames(List<String> nameList)
	{
		this.nameList = nameList;
	}

	public void setCaseSensitive(boolean cs) {
		this.sensitive = cs;
	}

	public boolean isCaseSensitive() {
		return this.sensitive;
	}

	/**
	 * Phrase and pattern exclude each other: setting one clears the other to null, so the setter
	 * called last wins.
	 */
	public void setExactPhrase(String phrase) {
		this.exactPhrase = phrase;
		this.pattern = null;
	}

	public String getExactPhrase() {
		return this.exactPhrase;
	}

	public void setMatchesPattern(String pattern) {
		this.pattern = pattern;
		this.exactPhrase = null;
	}

	public String getMatchesPattern() {
		return this.pattern;
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares list instances with the source:
	 * replacing a list through a setter on one leaves the other alone, but editing a shared
	 * mutable list affects both. Because the class implements Cloneable, the declared exception
	 * does not occur here.
	 */
	public EndeavourPolicySearchCriteria duplicate() throws CloneNotSupportedException {
		return (EndeavourPolicySearchCriteria)this.clone();
	}
}
