/*
 * Paged view over event search results, where callers step or jump between pages of EventSearchDTO
 * lists, read page and entry counts, change the sort criteria, and release it with close.
 */
package com.melrotra.dp.xsb.service.event;

import com.melrotra.dp.xsb.persistence.dto.EventSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;

import java.util.List;

public interface EventResultSet {

    void close();

    List<EventSearchDTO> getFirstPage();

    List<EventSearchDTO> nextPage();

    List<EventSearchDTO> previousPage();

    List<EventSearchDTO> gotoPage(long pageNumber);

    long getTotalPageCount();

    long getPageSize();
    
    long getCurrentPage();

    long getTotalEntries();
    
    void setSortCriteria(List<SortCriteria> criteria);
    
    List<SortCriteria> getSortCriteria();

    long calculatePages();

}
