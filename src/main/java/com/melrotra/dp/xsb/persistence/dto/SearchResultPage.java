package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

/**
 * One page of search results: the entries of the page, the position of its first entry in the
 * whole result, and the total count of matches.
 */
public class SearchResultPage<T> {
	private final int total;
	private final int start;
	private List<T> currentPage;

	public SearchResultPage(int total, int start, List<T> currentPage) {
		this.total = total;
		this.start = start;
		this.currentPage = currentPage;
	}

	public int getTotal() {
		return total;
	}

	public List<T> getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(List<T> currentPage) {
		this.currentPage = currentPage;
	}
}
