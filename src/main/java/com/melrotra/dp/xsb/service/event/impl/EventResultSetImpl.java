/*
 * Pages through the results of one event search held in an EventSearchCriteria. Each page is
 * fetched from EventDAO by start offset, which is the page index times the chunk size, and fetched
 * pages are kept in a map keyed by page index. Spring creates a fresh prototype for each search
 * and injects the DAO and MessageSource by setter after construction, so neither constructor may
 * touch them. Built without a count, the set has no page total: gotoPage returns null and page
 * indexes go unchecked until calculatePages queries the count. Navigation moves the current page
 * only when the fetched page is non-empty, and fetch failures surface as an XSBException localized
 * for the user.
 */
package com.melrotra.dp.xsb.service.event.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dao.EventDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.EventSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EventSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.event.EventResultSet;
import com.melrotra.dp.xsb.service.event.impl.messages.LogMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("eventResultSet")
@Scope("prototype")
public class EventResultSetImpl implements EventResultSet {

	private static final Logger logger = LoggerFactory
			.getLogger(EventResultSetImpl.class);

	/**
	 * Current page index; -1 before any page is read, so a first nextPage fetches page 0.
	 */
	private long pageNumber = -1;
	private long pageSize = 0;
	private long totalPageNumber = 0;
	/**
	 * -1 means no count has been taken; getStartingPos then skips its range check and
	 * cacheAheadPages returns at once.
	 */
	private long totalEntries = -1;

	private java.util.Locale userLocale;
	/**
	 * Locale for text written by logError, logStatus and logDebug; exception text uses userLocale
	 * instead.
	 */
	private java.util.Locale logLocale = Locale.US;
	private MessageSource messageResource;

	private EventSearchCriteria searchCriteria = null;

	private EventDAO eventDAO;

	private static final int NO_PAGING = -1;
	/**
	 * With zero look-ahead, cacheAheadPages caches nothing: pageVal 1 with lastPage 4 gives 0 + 1
	 * < 4, so pagesToCache stays 0 and the loop never runs.
	 */
	private static final long PAGES_LOOK_AHEAD = 0;

	/**
	 * Pages already fetched, keyed by page index; only setSortCriteria clears it, and getFirstPage
	 * reads page 0 without storing it here.
	 */
	private Map<Long, List<EventSearchDTO>> searchPagingCache;

	/**
	 * Ties each kind of navigation to the message key thrown on failure and to the operation label
	 * written in status and error logs.
	 */
	private enum SearchMode {
		MODE_FORWARD(LogMessages.SVC_EVENT_FAILED_TO_RETRIEVE_NEXT_RESULTS,
				LogMessages.SVC_EVENT_QUERY_NEXT_PAGE), MODE_BACKWARD(
				LogMessages.SVC_EVENT_FAILED_TO_RETRIEVE_PREV_RESULTS,
				LogMessages.SVC_EVENT_QUERY_PREV_PAGE), MODE_EXACTPOS(
				LogMessages.SVC_EVENT_FAILED_TO_RETRIEVE_PAGE_RESULTS,
				LogMessages.SVC_EVENT_QUERY_A_PAGE);

		private LogMessages errorID;
		private LogMessages operationType;

		SearchMode(LogMessages errorID, LogMessages operationType) {
			this.errorID = errorID;
			this.operationType = operationType;
		}

		public LogMessages getErrorID() {
			return errorID;
		}

		public LogMessages getOperationTypeID() {
			return operationType;
		}

	};

	/**
	 * Used when the match count is known up front: setPageCount derives the page total from it, so
	 * page bounds are enforced from the start.
	 */
	EventResultSetImpl(long totalEntries, EventSearchCriteria searchCriteria,
			Locale userLocale) {

		this.searchPagingCache = new HashMap<Long, List<EventSearchDTO>>();

		this.searchCriteria = searchCriteria;
		setPageCount(totalEntries);
		this.userLocale = userLocale;

	}

	/**
	 * Matches the (criteria, locale) arguments EventServiceImpl.executeSearch passes to getBean;
	 * the count stays -1 and the page total NO_PAGING until calculatePages runs.
	 */
	EventResultSetImpl(EventSearchCriteria searchCriteria, Locale userLocale) {
		this.searchPagingCache = new HashMap<Long, List<EventSearchDTO>>();
		this.totalEntries = -1;
		this.searchCriteria = searchCriteria;
		this.pageSize = searchCriteria.getChunkSize();
		this.totalPageNumber = NO_PAGING;
		this.userLocale = userLocale;

	}

	/**
	 * Resets the position to page 0 and fetches it directly, bypassing the cache.
	 */
	public List<EventSearchDTO> getFirstPage() {
		pageNumber = 0;
		return getSearchResults(0, SearchMode.MODE_EXACTPOS);

	}

	public void close() {
		eventDAO.endSearch(searchCriteria);

	}

	/**
	 * If the fetched page is empty, pageNumber stays put, so a repeat call asks for the same index
	 * and gets the cached empty list.
	 */
	public List<EventSearchDTO> nextPage() {
		List<EventSearchDTO> result = getNextPage();
		if (result.size() > 0)
			pageNumber += 1;
		return result;
	}

	private List<EventSearchDTO> getNextPage() {

		long nextPage = pageNumber + 1;

		if (searchPagingCache.containsKey(nextPage)) {
			logDebug(LogMessages.SVC_EVENT_CACHE_HIT.name());
		} else {

			// getSearchResults runs before put, so a failed fetch throws before anything is cached
			// and the next call tries again.
			searchPagingCache.put(nextPage,
					getSearchResults(pageNumber + 1, SearchMode.MODE_FORWARD));

			// Reached only on a cache miss, so look-ahead runs once for each newly fetched page.
			cacheAheadPages(PAGES_LOOK_AHEAD, pageNumber + 1);
		}
		return searchPagingCache.get(nextPage);

	}

	public List<EventSearchDTO> previousPage() {
		List<EventSearchDTO> result = getPreviousPage();
		if (result.size() > 0)
			pageNumber -= 1;
		return result;
	}

	private List<EventSearchDTO> getPreviousPage() {

		long prevPage = pageNumber - 1;

		if (searchPagingCache.containsKey(prevPage)) {
			logDebug(LogMessages.SVC_EVENT_CACHE_HIT.name());
		} else {

			searchPagingCache.put(prevPage,
					getSearchResults(pageNumber - 1, SearchMode.MODE_BACKWARD));
		}
		return searchPagingCache.get(prevPage);
	}

	/**
	 * Works only once a page total exists, from the counting constructor or calculatePages;
	 * otherwise it returns null without fetching. An out-of-range index throws XSBException from
	 * getStartingPos.
	 */
	public List<EventSearchDTO> gotoPage(long iPageCount) {

		if (this.totalPageNumber != -1) {
			List<EventSearchDTO> result = getPage(iPageCount);
			if (result.size() > 0)
				pageNumber = iPageCount;
			return result;
		}
		return null;
	}

	private List<EventSearchDTO> getPage(long iPage) {

		if (searchPagingCache.containsKey(iPage)) {
			logDebug(LogMessages.SVC_EVENT_CACHE_HIT.name());
		} else {

			searchPagingCache.put(iPage,
					getSearchResults(iPage, SearchMode.MODE_EXACTPOS));
		}
		return searchPagingCache.get(iPage);
	}

	/**
	 * Cached pages follow the old order, so they are dropped before the shared criteria change;
	 * pageNumber is kept, and later navigation refetches relative to it.
	 */
	public void setSortCriteria(List<SortCriteria> sortCriteria) {
		searchPagingCache.clear();
		this.searchCriteria.setSortCriteria(sortCriteria);
	}

	public java.util.List<SortCriteria> getSortCriteria() {
		return this.searchCriteria.getSortCriteria();
	}

	public long getTotalPageCount() {
		return totalPageNumber;
	}

	public long getPageSize() {
		return pageSize;
	}

	public long getCurrentPage() {
		return pageNumber;
	}

	public long getTotalEntries() {
		return totalEntries;
	}

	@Autowired
	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	@Autowired
	public void setEventDAO(EventDAO eventDAO) {
		this.eventDAO = eventDAO;
	}

	/**
	 * Turns a page index into a record offset, e.g. page 2 with chunk size 10 gives 20. With a
	 * known count, an index outside 0 to total minus 1 is logged and rejected; with no count any
	 * index passes.
	 */
	private long getStartingPos(long iPage) {
		if (this.totalEntries != -1
				&& (iPage >= getTotalPageCount() || iPage < 0)) {
			logError(LogMessages.SVC_EVENT_FAILED_DUE_TO_INVALID_INPUT.name(),
					new Object[] { iPage, getTotalPageCount() }, null);
			throwXSBException(
					LogMessages.SVC_EVENT_FAILED_DUE_TO_INVALID_INPUT.name(),
					new Object[] { iPage, getTotalPageCount() });
		}
		return iPage * getPageSize();
	}

	/**
	 * A missing-record exception becomes an XSBException with the mode's error key. Any other
	 * exception is logged and leaves result null, which raises the same XSBException, so callers
	 * never get null back.
	 */
	private List<EventSearchDTO> getSearchResults(long iPage,
			SearchMode srchMode) {

		logStatus(LogMessages.SVC_EVENT_OPERATION_RECEIVED_REQUEST.name(),
				new Object[] { srchMode.getOperationTypeID() });
		long lStartPos = getStartingPos(iPage);
		List<EventSearchDTO> result = null;

		try {
			result = eventDAO.executeSearch(searchCriteria, lStartPos);
		} catch (XSBRecordDoesNotExistException mongoExp) {
			logError(LogMessages.SVC_EVENT_OPERATION_FAILED_REASON.name(),
					new Object[] { srchMode.getOperationTypeID(),
							mongoExp.getMessage() }, mongoExp);
			throwXSBException(srchMode.getErrorID().name(), new Object[0]);
		} catch (Exception e) {
			logError(LogMessages.SVC_EVENT_OPERATION_FAILED_REASON.name(),
					new Object[] { srchMode.getOperationTypeID(),
							e.getMessage() }, e);
		}
		if (result == null) {
			throwXSBException(srchMode.getErrorID().name(), new Object[0]);
		} else {
			logStatus(LogMessages.SVC_EVENT_OPERATION_RETURNED_RESULTS.name(),
					new Object[] { srchMode.getOperationTypeID(),
							result.size() });
		}

		EventSearchDTO eventDTO = null;
		for (int i = 0; i < result.size(); i++) {
			eventDTO = result.get(i);
			result.set(i, eventDTO);
		}

		return result;
	}

	/**
	 * Always throws, so getSearchResults relies on it to stop before a null result is used.
	 */
	private void throwXSBException(String msg, Object[] obArray) {
		String message = messageResource.getMessage(msg, obArray, userLocale);
		throw new XSBException(message);

	}

	private void logError(String msg, Object[] obArray, Exception e) {
		String message = messageResource.getMessage(msg, obArray, logLocale);
		if (e != null)
			logger.error(message, e.getStackTrace());
		else
			logger.error(message);
	}

	/**
	 * Queries the match count, then sets totalEntries, pageSize and the page total from it, which
	 * turns on gotoPage and the range checks; returns the count.
	 */
	public long calculatePages() {
		long count = getSearchResultCount(searchCriteria);
		setPageCount(count);
		return count;
	}

	/**
	 * A failed count query is logged and reported as 0 matches instead of being thrown.
	 */
	private long getSearchResultCount(EventSearchCriteria inputSrchCriteria) {

		long lTotal = 0;

		try {
			lTotal = eventDAO.getSearchResultsCount(inputSrchCriteria);
		} catch (Exception e) {
			logger.error(
					messageResource.getMessage(
							LogMessages.SVC_EVENT_FAILED_NO_MATCHING_RECORD_FOUND
									.name(), null, XSBEnv.getLogLocale()),
					e.getStackTrace());

		}
		logger.info(messageResource.getMessage(
				LogMessages.SVC_EVENT_RETURNED_SEARCH_RESULTS.name(),
				new Object[] { lTotal }, XSBEnv.getLogLocale()));
		return lTotal;
	}

	/**
	 * Ceiling division: 25 entries with chunk size 10 give (25 + 9) / 10 = 3 pages, and 0 entries
	 * give 0 pages, so every index then fails getStartingPos. A chunk size of 0 makes the division
	 * throw ArithmeticException.
	 */
	private void setPageCount(long totalEntries) {
		this.totalEntries = totalEntries;
		this.pageSize = searchCriteria.getChunkSize();
		totalPageNumber = (totalEntries + pageSize - 1) / pageSize;

	}

	private void logStatus(String msg, Object[] obArray) {
		String message = messageResource.getMessage(msg, obArray, logLocale);
		logger.info(message);
	}

	private void logDebug(String msg) {
		String message = messageResource.getMessage(msg, null, logLocale);
		logger.debug(message);
	}

	/**
	 * Loads up to numPages pages following pageVal into the cache, stopping
	 * at the last page of the result set.
	 * 
	 * @param numPages
	 * @param pageVal
	 */
	private void cacheAheadPages(long numPages, long pageVal) {

		long pagesToCache = numPages;

		// Check if the search was performed to count Entries

		if (totalEntries == -1)
			return;

		// lastPage is the final valid index; when the look-ahead would reach it, the count is cut
		// to the pages left, e.g. numPages 2 and pageVal 3 against lastPage 4 leave 1.
		long lastPage = (getTotalPageCount() - 1);
		// check for pageVal to cross limit of result set.

		if (numPages + pageVal >= lastPage) {
			pagesToCache = (lastPage - pageVal);
		}

		for (long i = 1; i <= pagesToCache; i++) {
			cachePage(pageVal + i);
		}
	}

	/**
	 * Fetches and stores the page in exact-position mode only when it is not already cached.
	 */
	private void cachePage(long pageVal) {
		Long page = pageVal;
		if (!searchPagingCache.containsKey(page)) {
			searchPagingCache.put(page,
					getSearchResults(pageVal, SearchMode.MODE_EXACTPOS));

			logDebug(LogMessages.SVC_EVENT_CACHE_LOAD.name());
		}

	}

}
