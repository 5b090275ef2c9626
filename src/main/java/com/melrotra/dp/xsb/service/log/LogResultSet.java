/*
 * Declares a paged view over log entries: callers fetch the first page, step forward or back, or
 * jump to a numbered page, read page and entry counts, and set sort criteria.
 */
package com.melrotra.dp.xsb.service.log;

import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;

import java.util.List;

public interface LogResultSet {

	public List<LogDTO> getFirstPage();

	public List<LogDTO> nextPage();

	public List<LogDTO> previousPage();

	public List<LogDTO> gotoPage(long pageNum);

	public long getTotalPageCount();

	public long getPageSize();

	public long getCurrentPage();

	public long getTotalEntries();

	public void setSortCriteria(List<SortCriteria> sortCriteria);

	public List<SortCriteria> getSortCriteria();

	public long calculatePages();
}
