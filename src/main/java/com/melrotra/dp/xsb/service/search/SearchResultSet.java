/*
 * Declares a paged, sortable view over file search results: callers move between pages of
 * FileSearchDTO lists, read page size and page and entry counts, set sort criteria, and release
 * the view with close.
 */
package com.melrotra.dp.xsb.service.search;

import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;

import java.util.List;

public interface SearchResultSet {
	
	void close();
	
	List<FileSearchDTO> getFirstPage();
	
	List<FileSearchDTO> nextPage();
	
	List<FileSearchDTO> previousPage();
	
	List<FileSearchDTO> gotoPage(long pageNumber);
	
	long getTotalPageCount();
	
	long getPageSize();
	
	long getCurrentPage();
	
	long getTotalEntries();
	
	void setSortCriteria(List<SortCriteria> sortCriteria);
	
	List<SortCriteria> getSortCriteria();
	
	long calculatePages();

}
