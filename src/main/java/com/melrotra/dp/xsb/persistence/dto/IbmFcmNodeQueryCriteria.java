package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

/**
 * Query for IBM FCM nodes: name, host address and site lists (each matched with $in, null or
 * empty adds no filter), paging and sort order.
 */
public class IbmFcmNodeQueryCriteria {

	private List<String> name;
	private List<String> hostAddress;
	private List<Long> siteId;
	private int startIndex;
	private int requestCount;
	private List<SortCriteria> sortCriteria;

	public List<String> getName() {
		return name;
	}

	public void setName(List<String> name) {
		this.name = name;
	}

	public List<String> getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(List<String> hostAddress) {
		this.hostAddress = hostAddress;
	}

	public List<Long> getSiteId() {
		return siteId;
	}

	public void setSiteId(List<Long> siteId) {
		this.siteId = siteId;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public List<SortCriteria> getSortCriteria() {
		return sortCriteria;
	}

	public void setSortCriteria(List<SortCriteria> sortCriteria) {
		this.sortCriteria = sortCriteria;
	}
}
