package com.melrotra.dp.xsb.service.log.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.log.LogResultSet;
import com.melrotra.dp.xsb.service.log.impl.messages.LogMessages;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

/**
 * Extended implementation of log search result.LogResultSetImpl is responsible to query
 * for logging details based on inputs. It supports paging as well navigating to a particular page
 */
public class LogResultSetImpl implements LogResultSet {

	private static final Logger logger = LoggerFactory.getLogger(LogResultSetImpl.class);

	/**
	 * -1 means no page fetched yet, so nextPage from the initial state requests page 0.
	 */
	private long pageNumber = -1;
	private long pageSize = 0;
	private long totalPageNumber = 0;
	/**
	 * -1 equals NO_PAGING and disables page range checks until a count is known.
	 */
	private long totalEntries = -1;

    /** User's locale object. Used for localized messages to UI */
    private Locale userLocale;	

	/** Logging Locale object. Used for logging details in Service layer */
	private Locale logLocale = Locale.US;	
	
	/** Message source bean. Used for populating messages */
	private MessageSource messageResource;
	
	private LogQueryCriteria logQueryCriteria = null;

	private LogDAO logDAO;

	private static final int NO_PAGING = -1;

	/**
	 * Enum to classify the three query modes for query this result set.
	 */
	private enum QueryMode {
		/**
		 * Each mode pairs the error reported on failure with the operation label used in log
		 * lines.
		 */
		MODE_FORWARD(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_TO_RETRIEVE_NEXT_RESULTS, LogMessages.SVC_QUERY_MONGO_LOG_QUERY_NEXT_PAGE),
		MODE_BACKWARD(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_TO_RETRIEVE_PREV_RESULTS, LogMessages.SVC_QUERY_MONGO_LOG_QUERY_PREV_PAGE),
		MODE_EXACTPOS(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_TO_RETRIEVE_PAGE_RESULTS, LogMessages.SVC_QUERY_MONGO_LOG_QUERY_A_PAGE);

		private LogMessages errorID;
		private LogMessages operationType;

		QueryMode(LogMessages errorID, LogMessages operationType) {
			this.errorID = errorID;
			this.operationType = operationType;
		}

		public LogMessages getErrorID() {
			return errorID;
		}

		public LogMessages getOperationTypeID() {
			return operationType;
		}
	}

	LogResultSetImpl(long totalEntries, LogQueryCriteria logQueryCriteria, Locale userLocale) {
		this.logQueryCriteria = logQueryCriteria;
		setPageCount(totalEntries);
		this.userLocale = userLocale;
	}

	/**
	 * Construct and initialize the result set object with query criteria. Importantly page count and total results
	 * are not set
	 */
	LogResultSetImpl(LogQueryCriteria logQueryCriteria, Locale userLocale) {
		// Totals stay unknown here, so pages are not range-checked until calculatePages runs.
		this.totalEntries = -1;
		this.logQueryCriteria = logQueryCriteria;
		this.pageSize = logQueryCriteria.getChunkSize();
		this.totalPageNumber = -1;
		this.userLocale=userLocale;
	}

	public List<LogDTO> getFirstPage() {
		pageNumber = 0;
		return getQueryResults(0, QueryMode.MODE_EXACTPOS);
	}

	/**
	 * Position moves only when the page has rows; an empty result leaves the current page
	 * unchanged.
	 */
	public List<LogDTO> nextPage() {
		List<LogDTO> result = getQueryResults(pageNumber + 1, QueryMode.MODE_FORWARD);
		if (result.size() > 0) {
			pageNumber++;
		}
		return result;
	}

	public List<LogDTO> previousPage() {
		List<LogDTO> result = getQueryResults(pageNumber - 1, QueryMode.MODE_BACKWARD);
		if (result.size() > 0) {
			pageNumber--;
		}
		return result;
	}

	public List<LogDTO> gotoPage(long iPageCount) {
		List<LogDTO> result = getQueryResults(iPageCount, QueryMode.MODE_EXACTPOS);
		if (result.size() > 0) {
			pageNumber = iPageCount;
		}
		return result;
	}

	public void setSortCriteria(List<SortCriteria> sortCriteria) {
		logQueryCriteria.setSortCriteria(sortCriteria);
	}

	public List<SortCriteria> getSortCriteria() {
		return logQueryCriteria.getSortCriteria();
	}

	public long getTotalPageCount() {
		return this.totalPageNumber;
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

	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}
	
	public void setLogDAO(LogDAO logDAO) {
		this.logDAO =logDAO;
	}

	private long getStartingPos(long iPage) {
		// Validate page number only if we know total entries in results
		if (totalEntries != NO_PAGING) {
			// If requested to move to a page that is >= total page count or with a negative page
			if ((iPage >= getTotalPageCount()) || (iPage < 0)) {
				logError(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_DUE_TO_INVALID_INPUT.name(), new Object[]{iPage, getTotalPageCount()}, null);
				throwXSBException(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_DUE_TO_INVALID_INPUT.name(), new Object[]{iPage, getTotalPageCount()});
			}
		}
		// Example: page 3 with page size 50 starts at offset 150.
		return (iPage * getPageSize());
	}

	/**
	 * Execute query based on the input criteria set when instantiating and recalculate query results
	 * based on the page number.
	 * @param iPage requested page number
	 * @param queryMode new query mode
	 * @return list of log messages found in the page
	 */
	private List<LogDTO> getQueryResults(long iPage, QueryMode queryMode) {
		logStatus(LogMessages.SVC_QUERY_MONGO_LOG_OPERATION_RECEIVED_REQUEST.name(), new Object[]{queryMode.getOperationTypeID()});

		// Range check runs first, so an invalid page throws before the DAO is called.
		long lStartPos = getStartingPos(iPage);
		List<LogDTO> result = null;
		try {
			result = logDAO.executeQuery(logQueryCriteria, lStartPos);
		} catch(XSBRecordDoesNotExistException mongoExp) {
			logError(LogMessages.SVC_QUERY_MONGO_LOG_OPERATION_FAILED_REASON.name(), new Object[]{queryMode.getOperationTypeID(), mongoExp.getMessage()}, mongoExp);
			throwXSBException(queryMode.getErrorID().name(), new Object[]{});
		} catch (Exception e) {
			logError(LogMessages.SVC_QUERY_MONGO_LOG_OPERATION_FAILED_REASON.name(), new Object[]{queryMode.getOperationTypeID(), e.getMessage()}, e);
		}
		// An empty list is a valid result and is returned as is; only null is an error.
		if (result == null) {
			throwXSBException(queryMode.getErrorID().name(), new Object[]{});
		} else {
			logStatus(LogMessages.SVC_QUERY_MONGO_LOG_OPERATION_RETURNED_RESULTS.name(), new Object[]{queryMode.getOperationTypeID(), result.size()});
		}
		return result;
	}

	/**
	 * Build the localized message and throw XSBException
	 * @param msg message ID
	 * @param obArray message arguments
	 */
	private void throwXSBException(String msg, Object[] obArray) {
		// Exception text uses the user's locale, while log lines use logLocale.
		String message = messageResource.getMessage(msg, obArray, userLocale);
		throw new XSBException(message);
	}

	/**
	 * Log the Error message at specific locale based on the input arguments
	 * @param msg message ID
	 * @param obArray list of arguments for replacement
	 * @param e exception
	 */
	private void logError(String msg, Object[] obArray, Exception  e) {
		
		String message = messageResource.getMessage(msg, obArray, logLocale);
		if (e != null) {
			logger.error(message, e);
		} else {
			logger.error(message);
		}
	}	

	/**
	 * Returns the entry count, not the page count. A failed count yields 0 entries and 0 pages,
	 * after which every page request fails the range check.
	 */
	public long calculatePages() {

		long count = getQueryResultCount(logQueryCriteria);
		setPageCount(count);
		return count;
	}

	private long getQueryResultCount(LogQueryCriteria inputQueryCriteria) {

		long lTotal = 0;
		try {
			lTotal = logDAO.getQueryResultsCount(inputQueryCriteria);
		} catch (Exception e) {
			// On failure the total stays 0.
			logger.error(messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_NO_MATCHING_RECORD_FOUND.name(), null, XSBEnv.getLogLocale()), e);
		}

		logger.info(messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_RETURNED_QUERY_RESULTS.name(), new Object[]{lTotal}, XSBEnv.getLogLocale()));
		return lTotal;
	}

	/**
	 * Set the page count initially. Effectively resets paging. Subsequent queries will be on this newly
	 * set page size
	 * @param totalEntries total entries in query results
	 */
	private void setPageCount(long totalEntries) {
		this.totalEntries = totalEntries;
		pageSize = this.logQueryCriteria.getChunkSize();
		// Ceiling division: 101 entries at 50 per page give 3 pages, 100 give 2, 0 give 0.
		this.totalPageNumber = (totalEntries + pageSize - 1) / pageSize;
	}

	/**
	 * Log the Service status message at specific locale based on the input arguments
	 * @param msg message ID
	 * @param obArray list of arguments for replacement
	 */
	private void logStatus(String msg, Object[] obArray) {
		String message = messageResource.getMessage(msg, obArray, logLocale);
		logger.info(message);
	}
}
