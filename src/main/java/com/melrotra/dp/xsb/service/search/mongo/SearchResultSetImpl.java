package com.melrotra.dp.xsb.service.search.mongo;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dao.DatastoreDAO;
import com.melrotra.dp.xsb.persistence.dao.FileDetailDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.QtreeDAO;
import com.melrotra.dp.xsb.persistence.dao.SnapshotDAO;
import com.melrotra.dp.xsb.persistence.dao.VolumeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBVmDatastoreRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.FileSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.FileSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.QtreeDTO;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDTO;
import com.melrotra.dp.xsb.persistence.dto.SnapshotState;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;
import com.melrotra.dp.xsb.service.search.SearchResultSet;
import com.melrotra.dp.xsb.service.search.mongo.messages.LogMessages;
import com.melrotra.dp.xsb.service.search.mongo.messages.Messages;

import java.util.Collections;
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

/**
 * SearchResultSetImpl Implements SearchResultSet interface for API provided for
 * users to browse through available search result pages MongoDb Implementation
 * 
 */
@Component("searchResultSet")
@Scope("prototype")
public class SearchResultSetImpl implements SearchResultSet {

	private static final Logger logger = LoggerFactory.getLogger(SearchResultSetImpl.class);

	/**
	 * Starts at -1 so that nextPage() on a fresh result set fetches page 0. getFirstPage() sets it
	 * to 0 directly.
	 */
	private long pageNumber = -1;
	private long pageSize = 0;
	private long totalPageNumber = 0;
	/**
	 * -1 means the total count is unknown. getStartingPos then skips its range check,
	 * cacheAheadPages does nothing, and gotoPage returns null.
	 */
	private long totalEntries = -1;
	private Locale userLocale, logLocale = Locale.US;
	private MessageSource messageResource;
	private FileSearchCriteria searchCriteria = null;
	private FileDetailDAO fileDetailDAO;
	private VolumeDAO volumeDAO;
	private DatastoreDAO datastoreDAO;
	private SnapshotDAO snapshotDAO;
	private NodeDAO nodeDAO;
	private QtreeDAO qtreeDAO;
	/**
	 * Static, so every instance and every user shares it. Entries are only added here, never
	 * removed, so a name is read from the DAO once per id.
	 */
	private static Map<Long, String> qtreeMap = Collections.synchronizedMap(new HashMap<>());
	private static final int NO_PAGING = -1;
	/**
	 * Zero means cacheAheadPages never prefetches anything beyond the page being requested.
	 */
	private static final long PAGES_LOOK_AHEAD = 0;
	/**
	 * Keyed by page number. Only setSortCriteria clears it, so a page that was already fetched is
	 * served again without a new query.
	 */
	private Map<Long, List<FileSearchDTO>> searchPagingCache = new HashMap<Long, List<FileSearchDTO>>();

	private enum SearchMode {
		MODE_FORWARD(LogMessages.SVC_SEARCH_MONGO_FAILED_TO_RETRIEVE_NEXT_RESULTS,
				LogMessages.SVC_SEARCH_MONGO_QUERY_NEXT_PAGE), MODE_BACKWARD(
						LogMessages.SVC_SEARCH_MONGO_FAILED_TO_RETRIEVE_PREV_RESULTS,
						LogMessages.SVC_SEARCH_MONGO_QUERY_PREV_PAGE), MODE_EXACTPOS(
								LogMessages.SVC_SEARCH_MONGO_FAILED_TO_RETRIEVE_PAGE_RESULTS,
								LogMessages.SVC_SEARCH_MONGO_QUERY_A_PAGE);

		private LogMessages errorID;
		private LogMessages operationType;

		private SearchMode(LogMessages errorID, LogMessages operationType) {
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

	/**
	 * Constructor with paging.
	 * 
	 * @param totalEntries
	 * @param searchCriteria
	 * @param userLocale
	 * @param nodeDAO
	 * @param volumeDAO
	 * @param snapshotDAO
	 * @param qtreeDAO
	 * @param dsDAO
	 */
	SearchResultSetImpl(long totalEntries, FileSearchCriteria searchCriteria, Locale userLocale, NodeDAO nodeDAO,
			VolumeDAO volumeDAO, SnapshotDAO snapshotDAO, QtreeDAO qtreeDAO, DatastoreDAO dsDAO) {
		this.searchCriteria = searchCriteria;
		// Must run after searchCriteria is assigned, because setPageCount reads the chunk size
		// from it.
		setPageCount(totalEntries);
		this.userLocale = userLocale;
		this.nodeDAO = nodeDAO;
		this.volumeDAO = volumeDAO;
		this.snapshotDAO = snapshotDAO;
		this.qtreeDAO = qtreeDAO;
		this.datastoreDAO = dsDAO;
	}

	/**
	 * Constructor without paging.
	 * 
	 * @param searchCriteria
	 * @param userLocale
	 * @param nodeDAO
	 * @param volumeDAO
	 * @param snapshotDAO
	 * @param qtreeDAO
	 * @param dsDAO
	 */
	SearchResultSetImpl(FileSearchCriteria searchCriteria, Locale userLocale, NodeDAO nodeDAO, VolumeDAO volumeDAO,
			SnapshotDAO snapshotDAO, QtreeDAO qtreeDAO, DatastoreDAO dsDAO) {
		this.totalEntries = -1;
		this.searchCriteria = searchCriteria;
		this.pageSize = searchCriteria.getChunkSize();
		// -1 marks the page count as unknown; gotoPage checks for this value.
		this.totalPageNumber = -1;
		this.userLocale = userLocale;
		this.nodeDAO = nodeDAO;
		this.volumeDAO = volumeDAO;
		this.snapshotDAO = snapshotDAO;
		this.qtreeDAO = qtreeDAO;
		this.datastoreDAO = dsDAO;
	}

	public List<FileSearchDTO> getFirstPage() {
		// The position is set before the fetch and stays 0 even if the fetch throws. This page is
		// not put into the paging cache.
		pageNumber = 0;
		return getSearchResults(0, SearchMode.MODE_EXACTPOS);
	}

	public void close() {
		// fileDetailDAO comes only from its setter, so it must be set before close() or any page
		// fetch.
		fileDetailDAO.endSearch(this.searchCriteria);
	}

	@Override
	public List<FileSearchDTO> nextPage() {
		List<FileSearchDTO> result = getNextPage();
		// The position advances only on a non-empty page. Reading an empty page past the end
		// leaves the current page unchanged.
		if (result.size() > 0) {
			pageNumber++;
		}
		return result;
	}

	private List<FileSearchDTO> getNextPage() {
		long nextPage = pageNumber + 1;
		if (searchPagingCache.containsKey(nextPage)) {
			logDebug(LogMessages.SVC_SEARCH_MONGO_CACHE_HIT.name());
		} else {
			// Get the next page from database and cache the look-ahead pages
			searchPagingCache.put(nextPage, getSearchResults(pageNumber + 1, SearchMode.MODE_FORWARD));
			// With PAGES_LOOK_AHEAD at 0, this call caches no additional pages.
			cacheAheadPages(SearchResultSetImpl.PAGES_LOOK_AHEAD, pageNumber + 1);
		}
		return searchPagingCache.get(nextPage);
	}

	public List<FileSearchDTO> previousPage() {
		List<FileSearchDTO> result = getPreviousPage();
		if (result.size() > 0) {
			pageNumber--;
		}
		return result;
	}

	private List<FileSearchDTO> getPreviousPage() {
		long prevPage = pageNumber - 1;
		if (searchPagingCache.containsKey(prevPage)) {
			logDebug(LogMessages.SVC_SEARCH_MONGO_CACHE_HIT.name());
		} else {
			// From page 0 this asks for page -1. With a known count, getStartingPos throws
			// XSBException; without one, a negative start position is passed to the DAO.
			searchPagingCache.put(prevPage, getSearchResults(pageNumber - 1, SearchMode.MODE_BACKWARD));
		}
		return searchPagingCache.get(prevPage);
	}

	public List<FileSearchDTO> gotoPage(long iPageCount) {
		// Jumping to a page is not possible while the total page count is unknown
		if (this.totalPageNumber == -1) {
			return null;
		} else {
			// Pages outside [0, totalPageNumber) make getStartingPos throw XSBException rather
			// than return an empty list.
			List<FileSearchDTO> result = getPage(iPageCount);
			if (result.size() > 0) {
				pageNumber = iPageCount;
			}
			return result;
		}

	}

	private List<FileSearchDTO> getPage(long iPage) {
		if (searchPagingCache.containsKey(iPage)) {
			logDebug(LogMessages.SVC_SEARCH_MONGO_CACHE_HIT.name());
		} else {
			searchPagingCache.put(iPage, getSearchResults(iPage, SearchMode.MODE_EXACTPOS));
		}
		return searchPagingCache.get(iPage);
	}

	public void setSortCriteria(List<SortCriteria> sortCriteria) {
		// Sets the sort criteria for this search result set; cached pages are
		// no longer valid.
		searchPagingCache.clear();
		searchCriteria.setSortCriteria(sortCriteria);
	}

	public List<SortCriteria> getSortCriteria() {
		return searchCriteria.getSortCriteria();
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
		return this.totalEntries;
	}

	/**
	 * Method to set Message Resource, Message source is injected by Spring
	 * Framework , for localization
	 * 
	 * @param messageResource
	 */
	@Autowired
	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	/**
	 * Method to set FileDetailDAO, FileDetailDAO is injected by Spring
	 * Framework during runtime
	 * 
	 * @param fileDetailDAO
	 */
	@Autowired
	public void setFileDetailDAO(FileDetailDAO fileDetailDAO) {
		this.fileDetailDAO = fileDetailDAO;
	}

	/**
	 * Method to set NodeDAO, NodeDAO is injected by Spring Framework during
	 * runtime
	 * 
	 * @param nodeDAO
	 */
	public void setNodeDAO(NodeDAO nodeDAO) {
		this.nodeDAO = nodeDAO;
	}

	/**
	 * Method to set VolumeDAO, VolumeDAO is injected by Spring Framework during
	 * runtime
	 * 
	 * @param volumeDAO
	 */
	public void setVolumeDAO(VolumeDAO volumeDAO) {
		this.volumeDAO = volumeDAO;
	}

	/**
	 * Method to set DatastoreDAO, DatastoreDAO is injected by Spring Framework
	 * during runtime
	 * 
	 * @param datastoreDAO
	 */
	public void setDatastoreDAO(DatastoreDAO datastoreDAO) {
		this.datastoreDAO = datastoreDAO;
	}

	/**
	 * Method to set SnapshotDAO, SnapshotDAO is injected by Spring Framework
	 * during runtime
	 * 
	 * @param snapshotDAO
	 */
	public void setSnapshotDAO(SnapshotDAO snapshotDAO) {
		this.snapshotDAO = snapshotDAO;
	}

	/**
	 * Method to set QtreeDAO, QtreeDAO is injected by Spring Framework during
	 * runtime
	 * 
	 * @param qtreeDAO
	 */
	public void setQtreeDAO(QtreeDAO qtreeDAO) {
		this.qtreeDAO = qtreeDAO;
	}

	/**
	 * Method to calculate starting position from Pagination
	 * 
	 * @param iPage
	 * @return
	 */
	private long getStartingPos(long iPage) {
		// if totalEntries = -1 ,No pagination available
		if ((this.totalEntries != -1) && (iPage >= this.getTotalPageCount() || iPage < 0)) {
			// requested page is out of range
			logError(LogMessages.SVC_SEARCH_MONGO_FAILED_DUE_TO_INVALID_INPUT.name(),
					new Object[] { iPage, this.getTotalPageCount() }, null);
			throwXSBException(LogMessages.SVC_SEARCH_MONGO_FAILED_DUE_TO_INVALID_INPUT.name(),
					new Object[] { iPage, this.getTotalPageCount() });
		}
		// Example: page 2 with a page size of 50 gives start position 100.
		return iPage * this.getPageSize();
	}

	/**
	 * Method to execute search query with pagination
	 * 
	 * @param iPage
	 * @param srchMode
	 * @return
	 */
	private List<FileSearchDTO> getSearchResults(long iPage, SearchMode srchMode) {
		logStatus(LogMessages.SVC_SEARCH_MONGO_OPERATION_RECEIVED_REQUEST.name(),
				new Object[] { srchMode.getOperationTypeID() });
		// Throws on an out-of-range page before any query runs.
		long lStartPos = getStartingPos(iPage);
		List<FileSearchDTO> result = null;
		try {
			// Every failure ends in an XSBException carrying the mode's error message. A missing
			// record throws right away; any other exception is only logged here, leaves result
			// null, and then throws below.
			result = this.fileDetailDAO.executeSearch(this.searchCriteria, lStartPos);
		} catch (XSBRecordDoesNotExistException mongoExp) {
			logError(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { srchMode.getOperationTypeID(), mongoExp.getMessage() }, mongoExp);
			// throw exception
			throwXSBException(srchMode.getErrorID().name(), new Object[] {});

		} catch (Exception e) {
			logError(LogMessages.SVC_SEARCH_MONGO_OPERATION_FAILED_REASON.name(),
					new Object[] { srchMode.getOperationTypeID(), e.getMessage() }, e);
		} // [end] catch

		// throwXSBException always throws, so the loop below never sees a null result.
		if (result == null) {
			throwXSBException(srchMode.getErrorID().name(), new Object[] {});
		} else {
			logStatus(LogMessages.SVC_SEARCH_MONGO_OPERATION_RETURNED_RESULTS.name(),
					new Object[] { srchMode.getOperationTypeID(), result.size() });
		}

		// Transferred result fetched to result bean.
		FileSearchDTO fileDTO = null;

		// Each row costs several DAO reads. Only the qtree name is cached across rows and across
		// instances.
		for (int i = 0; i < result.size(); i++) {
			fileDTO = result.get(i);
			getNodeDAOData(fileDTO);
			getVolumeDAOData(fileDTO);
			getSnapshotDAOData(fileDTO);
			getDataStoreDAOData(fileDTO);
			getVMNodeDAOData(fileDTO);
			getVirtualServerDAOData(fileDTO);
			getQtreeDAOData(fileDTO);
			result.set(i, fileDTO);
		}
		return result;
	}

	/**
	 * Method to fetch Qtree
	 * 
	 * @param fileDTO
	 */
	private void getQtreeDAOData(FileSearchDTO fileDTO) {
		// Get Qtree
		Long qtreeId = fileDTO.getQtreeId();
		// The localized "not available" text is kept when the qtree id is null or the record is
		// missing.
		String qtreeName = messageResource.getMessage(Messages.SVC_SEARCH_MONGO_RESULT_NOT_AVAILABLE.name(), null,
				this.userLocale);
		if (qtreeId != null) {
			try {
				if (SearchResultSetImpl.qtreeMap.containsKey(qtreeId)) {
					qtreeName = SearchResultSetImpl.qtreeMap.get(qtreeId);
				} else {
					QtreeDTO qtreeDTO = qtreeDAO.read(qtreeId);
					qtreeName = qtreeDTO.getQtreeName();
					SearchResultSetImpl.qtreeMap.put(qtreeId, qtreeName);
				}
			} catch (XSBRecordDoesNotExistException e) {
				// The fallback text is cached under this id in the shared map. Later lookups from
				// any user then get it in this user's locale, without reading the record again.
				SearchResultSetImpl.qtreeMap.put(qtreeId, qtreeName);
			}
		}
		fileDTO.setQtree(qtreeName);
	}

	/**
	 * Method to parse out Qtree from parent path. Qtree is ParentPath till 1st
	 * "/" in the parent path
	 * 
	 * @param fileDTO
	 * @return
	 */
	protected static FileSearchDTO parseOutQtree(FileSearchDTO fileDTO) {
		// Examples: "/q1/dir" gives "q1", "/q1" gives "q1", and "/" gives "". "q1/dir" or null
		// leaves the qtree unset. The same instance is returned.
		String pathDelimiter = "/";
		if (fileDTO == null) {
			return null;
		}

		String parentPath = fileDTO.getParentPath();
		if (parentPath == null) {
			return fileDTO;
		}

		// if the first character is not '/', we don't set the qtree
		if (!parentPath.startsWith(pathDelimiter)) {
			return fileDTO;
		}
		// look for the next '/' in the path and cut it off here.
		int endOfQtree = parentPath.indexOf(pathDelimiter, 1);
		if (endOfQtree != -1) {
			fileDTO.setQtree(parentPath.substring(1, endOfQtree));
		} else {
			// there is no other '/' in the path so the whole parent path is the
			// qtree
			fileDTO.setQtree(parentPath.substring(1));
		}

		return fileDTO;
	}

	/**
	 * Method to fetch Volume Name from VolumeDAO
	 * 
	 * @param fileDTO
	 */
	private void getVolumeDAOData(FileSearchDTO fileDTO) {
		// Get Volume Name from volumeDAO
		try {
			// Read for every row, unlike the VM, datastore and virtual server ids, which are read
			// only when positive.
			VolumeDTO volumeDTO = volumeDAO.read(fileDTO.getVolumeId());
			fileDTO.setVolumeName(volumeDTO.getName());
		} catch (XSBRecordDoesNotExistException e) {
			fileDTO.setVolumeName(messageResource.getMessage(Messages.SVC_SEARCH_MONGO_RESULT_NOT_AVAILABLE.name(),
					null, this.userLocale));
		}
	}

	/**
	 * Method to fetch Virtual Machine Node from NodeDAO
	 * 
	 * @param fileDTO
	 */
	private void getVMNodeDAOData(FileSearchDTO fileDTO) {
		// If protection is on a Virtual Instance, there is no NODE to be
		// associated
		Long vmNodeID = fileDTO.getVirtualMachineID();
		if (vmNodeID != null && vmNodeID > 0) {
			try {
				NodeDTO nodeDTO = nodeDAO.read(vmNodeID);
				fileDTO.setVmName(nodeDTO.getNodeName());
			} catch (XSBRecordDoesNotExistException e) {
				fileDTO.setVmName(messageResource.getMessage(Messages.SVC_SEARCH_MONGO_RESULT_NOT_AVAILABLE.name(),
						null, this.userLocale));
			}
		}
	}

	/**
	 * Method to fetch DataStore from DataStoreDAO
	 * 
	 * @param fileDTO
	 */
	private void getDataStoreDAOData(FileSearchDTO fileDTO) {
		Long dsID = fileDTO.getDataStoreId();
		// set from DataStore DAO
		if (dsID != null && dsID > 0) {
			try {
				VmDatastoreDTO.VmDatastoreKey datastoreKey = new VmDatastoreDTO.VmDatastoreKey();
				datastoreKey.setDatastoreId(dsID);
				// The VM id may be null here; the datastore key takes it as is.
				datastoreKey.setNodeId(fileDTO.getVirtualMachineID());

				fileDTO.setDataStore(datastoreDAO.getVinodeDatastoreName(datastoreKey));
			} catch (XSBVmDatastoreRecordDoesNotExistException e) {
				fileDTO.setDataStore(messageResource.getMessage(Messages.SVC_SEARCH_MONGO_RESULT_NOT_AVAILABLE.name(),
						null, this.userLocale));
			}
		}
	}

	/**
	 * Method to fetch Snapshot from SnapshotDAO
	 * 
	 * @param fileDTO
	 */
	private void getSnapshotDAOData(FileSearchDTO fileDTO) {
		try {
			SnapshotDTO snapshotDTO = snapshotDAO.read(fileDTO.getSnapshotId());
			fileDTO.setSnapshotName(snapshotDTO.getSnapshotName());
			fileDTO.setSnapshotDate(snapshotDTO.getCreateDate());
			// SnapshotState.valueOf throws IllegalArgumentException for a state that names no
			// constant, and that exception is not caught here. When the record is missing, the
			// date and state stay unset.
			fileDTO.setSnapshotState(SnapshotState.valueOf(snapshotDTO.getState()));
		} catch (XSBRecordDoesNotExistException e) {
			fileDTO.setSnapshotName(messageResource.getMessage(Messages.SVC_SEARCH_MONGO_RESULT_NOT_AVAILABLE.name(),
					null, this.userLocale));
		}

	}

	/**
	 * Method to fetch Node from NodeDAO
	 * 
	 * @param fileDTO
	 */
	private void getNodeDAOData(FileSearchDTO fileDTO) {
		try {
			NodeDTO nodeDTO = nodeDAO.read(fileDTO.getNodeId());
			fileDTO.setNodeName(nodeDTO.getNodeName());
		} catch (XSBRecordDoesNotExistException e) {
			fileDTO.setNodeName(messageResource.getMessage(Messages.SVC_SEARCH_MONGO_RESULT_NOT_AVAILABLE.name(), null,
					this.userLocale));
		}
	}

	/**
	 * Method to fetch Virtual Server from NodeDAO
	 * 
	 * @param fileDTO
	 */
	private void getVirtualServerDAOData(FileSearchDTO fileDTO) {
		// skipped when no virtual server is associated with the protection
		Long serverID = fileDTO.getVirtualServerId();
		if (serverID != null && serverID > 0) {
			try {
				NodeDTO nodeDTO = nodeDAO.read(fileDTO.getVirtualServerId());
				fileDTO.setVirtualServer(nodeDTO.getNodeName());
			} catch (XSBRecordDoesNotExistException e) {
				fileDTO.setVirtualServer(messageResource.getMessage(Messages.SVC_SEARCH_MONGO_RESULT_NOT_AVAILABLE.name(),
						null, this.userLocale));
			}
		}
	}

	private void throwXSBException(String msg, Object[] obArray) {
		// The message uses the user's locale, while the log helpers use logLocale.
		String message = messageResource.getMessage(msg, obArray, userLocale);
		throw new XSBException(message);
	}

	private void logError(String msg, Object[] obArray, Exception e) {
		String message = messageResource.getMessage(msg, obArray, logLocale);
		if (e != null) {
			logger.error(message, e.getStackTrace());
		} else {
			logger.error(message);
		}
	}

	/**
	 * Counts the search results and updates the paging data.
	 * 
	 * @return the total number of matching entries
	 */
	public long calculatePages() {
		// If counting fails the count is 0. That makes totalPageNumber 0, so every later page
		// request fails the range check.
		long count = getSearchResultCount(this.searchCriteria);
		this.setPageCount(count);
		return count;
	}

	/**
	 * Method to get total result count.
	 * 
	 * @param inputSrchCriteria
	 * @return
	 */
	private long getSearchResultCount(FileSearchCriteria inputSrchCriteria) {
		long lTotal = 0;
		try {
			// Any exception is logged and swallowed, leaving the total at 0.
			lTotal = fileDetailDAO.getSearchResultsCount(inputSrchCriteria);
		} catch (Exception e) {
			logger.error(
					messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_FAILED_NO_MATCHING_RECORD_FOUND.name(),
							null, XSBEnv.getLogLocale()),
					e.getStackTrace());
		}
		logger.info(messageResource.getMessage(LogMessages.SVC_SEARCH_MONGO_RETURNED_SEARCH_RESULTS.name(),
				new Object[] { lTotal }, XSBEnv.getLogLocale()));
		return lTotal;
	}

	/**
	 * Method to set paging data to result set, as searchpage is searched on
	 * multiple criteria
	 * 
	 * @param totalEntries
	 */
	private void setPageCount(long totalEntries) {
		this.totalEntries = totalEntries;
		this.pageSize = searchCriteria.getChunkSize();
		// Ceiling division: 25 entries with a page size of 10 gives (25 + 9) / 10 = 3 pages. A
		// chunk size of 0 throws ArithmeticException.
		this.totalPageNumber = (totalEntries + this.pageSize - 1) / this.pageSize;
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
	 * Method for paging of result set as search result loaded lazily
	 * 
	 * @param numPages
	 * @param pageVal
	 */
	private void cacheAheadPages(long numPages, long pageVal) {
		long pagesToCache = numPages;
		if (this.totalEntries == -1) {
			return; // no paging
		}
		long lastPage = getTotalPageCount() - 1;
		// If the request is to cache more pages than exist in the search, limit
		// the caching to the last page
		if (numPages + pageVal >= lastPage) {
			pagesToCache = lastPage - pageVal;
		}
		for (long i = 1; i <= pagesToCache; i++) {
			cachePage(pageVal + i);
		}
	}

	/**
	 * Method to cachePage, paging data loaded as map for faster retrieval
	 * 
	 * @param pageVal
	 */
	private void cachePage(long pageVal) {
		Long page = pageVal;
		// Pages already in the cache are not queried again.
		if (!searchPagingCache.containsKey(page)) {
			searchPagingCache.put(page, getSearchResults(pageVal, SearchMode.MODE_EXACTPOS));
			logDebug(LogMessages.SVC_SEARCH_MONGO_CACHE_LOAD.name());
		}
	}
}
