/*
 * Stores and reads catalog data that is split across one MongoDB collection per instance, each
 * named from the catalog name and a numeric instance id, with a trailing V for a version instance.
 * createSession fixes the instance id and base or version flag that the insert and save calls
 * write to. setRootElements records host and volume pairs during the session, and deleteSession
 * writes the instance's record count and storage size into the name_Inst collections and the pairs
 * into the name_ElementInst collections. Reads run the other way: getCollectionListForQuery looks
 * up matching element records to decide which instance collections to scan, and the query,
 * aggregation, statistics and iterator methods all work from that list. Session fields are read
 * and changed while holding the lock on this object.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.ReplaceOptions;
import com.melrotra.dp.xsb.catalog.catalogmanager.AggregateOp;
import com.melrotra.dp.xsb.catalog.catalogmanager.AggregateOp.AggregateOpType;
import com.melrotra.dp.xsb.catalog.catalogmanager.Aggregation;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.CollectionInstance;
import com.melrotra.dp.xsb.catalog.catalogmanager.CollectionStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterValue;
import com.melrotra.dp.xsb.catalog.catalogmanager.InstanceCatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.SortKey;
import com.melrotra.dp.xsb.catalog.catalogmanager.impl.messages.LogMessages;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

/**
 * Extends CatalogOperationBase, whose inherited helpers (fillCriteriaForQuery,
 * isValidFilterCriteria, the buildDataFromIterator and fillDataFromIterator family,
 * executeAggregation, closeCursor) do the criteria translation and result conversion that every
 * method below relies on.
 */
public class InstanceBasedCatalogOperation extends
		CatalogOperationBase implements InstanceCatalogOperations {

	private static final Logger logger = LoggerFactory
			.getLogger(InstanceBasedCatalogOperation.class);

	/**
	 * Shared by every instance of the class; getTempCollectionName appends it after the current
	 * time so two temporary names made in the same millisecond still differ.
	 */
	public final static AtomicLong COUNTER = new AtomicLong(0);
	private MongoOperations mongoOps;
	private String name;
	private String uniqueID;
	private Long instanceID;
	/**
	 * Instance data collections are catalog name, underscore, instance id, and the version form
	 * adds V, so catalog jobs with id 42 gives jobs_42 and jobs_42V.
	 */
	private static final String collectionNameFormat = "{0}_{1}";
	private static final String versioncollectionNameFormat = "{0}_{1}V";
	/**
	 * The _Inst pair holds one summary record per instance and the _ElementInst pair one record
	 * per host and volume of an instance; in each pair the V collection also keys on the instance
	 * id.
	 */
	private static final String INST_COLLECTION_FORMAT = "{0}_Inst";
	private static final String INST_COLLECTION_VER_FORMAT = "{0}_InstV";
	private static final String ELEMENT_COLLECTION_FORMAT = "{0}_ElementInst";
	private static final String ELEMENT_COLLECTION_VER_FORMAT = "{0}_ElementInstV";
	/**
	 * Temporary collection used to merge or sort results from several instance collections; it is
	 * dropped once the call ends.
	 */
	private static final String AGGR_TEMP_COLLECTION = "{0}_tmp_{1}";
	private static final String ROOT_ELEMENT_KEY_NODE = "hostId";
	private static final String ROOT_ELEMENT_KEY_VOL = "volId";
	private static final String INSTANCE_BASE_FIELD = "base";
	/**
	 * Marks version data both in collection names and at the end of ids, which
	 * isBaseCollectionName relies on to tell the two kinds apart.
	 */
	private static final String VERSION_POSTFIX = "V";
	/**
	 * Derived once in the constructors from the catalog name and never changed afterwards.
	 */
	private String jobinstCollectionName = null;
	private String jobinstCollectionVerName = null;

	/**
	 * Assigned only in init, and only when the catalog options contain RootElementName; otherwise
	 * both stay null.
	 */
	private String rootElementCollectionName = null;
	private String rootElementCollectionVerName = null;

	/**
	 * Session state: createSession sets it, getCollectionName and deleteSession read it. Until a
	 * session is opened, instanceID is null and every write that needs a collection name throws.
	 */
	private boolean baseInstance = true;
	private CatalogDTO catalogDTO = null;
	/**
	 * Index field names from the last setOptions call, or null when no index map was given.
	 */
	private String[] dbindexes = null;
	private boolean sessionPresent = false;
	/**
	 * Each entry is the two-element Object array passed to setRootElements, holding a host id and
	 * a volume id, both later cast to String.
	 */
	private List rootElementList = null;
	/**
	 * Passed to createCollection by setOptions; assigned by the three-argument constructor.
	 */
	private CatalogDTO cDTO = null;
	
	/**
	 * Derives the _Inst collection names here and the _ElementInst names through init. No session
	 * is open yet, so writes must wait for createSession.
	 */
	public InstanceBasedCatalogOperation(String name, CatalogDTO catalogDTO,
			MongoOperations mongoOps) {
		super(mongoOps);
		this.mongoOps = mongoOps;
		this.name = name;
		this.catalogDTO = catalogDTO;
		jobinstCollectionName = MessageFormat.format(INST_COLLECTION_FORMAT,
				name);
		jobinstCollectionVerName = MessageFormat.format(
				INST_COLLECTION_VER_FORMAT, name);
		cDTO = catalogDTO;
		setCatalogName(name);
		init();
	}

	/**
	 * Builds the same collection names as the three-argument constructor.
	 */
	public InstanceBasedCatalogOperation(String name, CatalogDTO catalogDTO,
			MongoOperations mongoOps, Map<String, Object> list) {
		super(mongoOps);
		this.mongoOps = mongoOps;
		this.name = name;
		this.catalogDTO = catalogDTO;
		jobinstCollectionName = MessageFormat.format(INST_COLLECTION_FORMAT,
				name);
		jobinstCollectionVerName = MessageFormat.format(
				INST_COLLECTION_VER_FORMAT, name);
		setCatalogName(name);
		init();
	}

	@Override
	public void insert(DTOBase dtoBase) {
		if (dtoBase == null) {
			return;
		}
		insertToDB(dtoBase, getCollectionName());
	}

	@Override
	public void save(DTOBase objToSave) {
		if (objToSave == null) {
			return;
		}
		save(objToSave, getCollectionName());

	}

	@Override
	public void save(DTOBase[] objListToSave) {
		if (objListToSave == null || objListToSave.length == 0) {
			return;
		}
		save(objListToSave, getCollectionName());
	}
	
	@Override
	public void insert(DTOBase[] dtoBaseAarray) {
		if (dtoBaseAarray == null || dtoBaseAarray.length == 0) {
			return;
		}

		insertToDB(dtoBaseAarray, getCollectionName());

	}

	@Override
	public void setInstanceID(String uniqueID, Long instanceID,
			Boolean versionInstance) {

	}

	@Override
	public void setOptions(Map<String, Object> options) {

		setOptions(options, false);

	}

	/**
	 * Upserts the session summary twice with the same replacement document. In name_Inst the match
	 * is on _pk and base, so each key keeps a single record per base flag and a later session
	 * overwrites it. In name_InstV the match also includes instance, so each instance id keeps its
	 * own record.
	 */
	private void addJobInstanceToDB(Instances ji) {

		Document dbObj = new Document();
		dbObj.put("_pk", ji.getPrimaryKey());
		dbObj.put("base", ji.getBase());

		Document updateObj = new Document();
		updateObj.put("_pk", ji.getPrimaryKey());
		updateObj.put("base", ji.getBase());
		updateObj.put("instance", ji.getInstance());
		updateObj.put("dtCnt", ji.getDtCnt());
		updateObj.put("stSize", ji.getStSize());
		ReplaceOptions options = new ReplaceOptions().upsert(true);
		mongoOps.getCollection(jobinstCollectionName).replaceOne(dbObj,
				updateObj, options);

		// instance joins the match key only after the first upsert, which is what keeps the
		// current collection at one record per key while the version collection accumulates one
		// per instance.
		dbObj.put("instance", ji.getInstance());
		mongoOps.getCollection(jobinstCollectionVerName).replaceOne(dbObj,
				updateObj, options);

	}


	/**
	 * Creates one ascending single-field index per entry, in array order. A null array creates
	 * nothing, although getCollection is still called.
	 */
	private void createCollectionIndexes(String collectionName,
			String[] indexes, boolean background) {

		MongoCollection<Document> dColl = mongoOps.getCollection(collectionName);
		if (indexes != null) {
			for (String indexKey : indexes) {

				Document index = new Document(indexKey, 1);
				if (background)
					index.append("background", 1);
				dColl.createIndex(index);
			}
		}

	}

	/**
	 * A null id is logged and raised as XSBException. The id is turned into a string first so
	 * MessageFormat applies no number grouping: catalog jobs with id 12345 gives jobs_12345, or
	 * jobs_12345V when versionInstance is true. versionInstance is unboxed, so it must not be
	 * null.
	 */
	private String getCollectionName(Long instanceID, Boolean versionInstance) {

		if (instanceID == null) {
			String msg = getMsgRes().getMessage(
					LogMessages.INVALID_INSTANCE_ID.name(),
					new Object[] { instanceID }, XSBEnv.getLogLocale());
			logger.info(msg);
			throw new XSBException(msg);
		}
		
		String colName;
		if (versionInstance) {
			colName = MessageFormat.format(versioncollectionNameFormat, name,
					String.valueOf(instanceID));

		} else {
			colName = MessageFormat.format(collectionNameFormat, name,
					String.valueOf(instanceID));
		}
		
		return colName;
	}

	private String getCollectionName() {
		synchronized (this) {
			// Reads instanceID and baseInstance under the same lock that createSession uses, so
			// the id and the flag come from the same session.
			return getCollectionName(instanceID, !baseInstance);
		}
	}

	/**
	 * When both FilterUsingRootElement and RootElement_KEY are present, returns the version
	 * element records whose named field equals RootElement_VALUE; if the value is absent an
	 * XSBException is raised inside the try. Otherwise every record of the base element collection
	 * is returned. If an exception is caught, only its stack trace is logged and the method
	 * returns null.
	 */
	List<RootElement> getJobInstances(Map<String, Object> filterCriteria) {

		List<RootElement> jobInstances = null;
		try {
			if (filterCriteria != null
					&& filterCriteria.containsKey("FilterUsingRootElement")
					&& filterCriteria.containsKey("RootElement_KEY")) {
				if (!filterCriteria.containsKey("RootElement_VALUE"))
					throw new XSBException("RootElement_VALUE is not set. ");

				Query q = new Query();
				q.addCriteria(Criteria.where((String) filterCriteria
						.get("RootElement_KEY")).is(
						(String) filterCriteria.get("RootElement_VALUE")));
				jobInstances = mongoOps.find(q, RootElement.class,
						rootElementCollectionVerName);
				return jobInstances;

			} else {
				jobInstances = mongoOps.findAll(RootElement.class,
						rootElementCollectionName);
			}
		} catch (Exception e) {

			logger.info("", e.getStackTrace());
		}
		return jobInstances;
	}

	@Override
	public List<String> getUniqueObjects() {
		// Always returns an empty list.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Requires catalogDTO to be non-null. The element collection names are only set when the
	 * catalog options map contains RootElementName; the option's value is not read.
	 */
	private void init() {

		Map<String, Object> options = catalogDTO.getOptions();
		if (options != null && options.containsKey("RootElementName")) {
			rootElementCollectionName = MessageFormat.format(
					ELEMENT_COLLECTION_FORMAT, this.name);
			rootElementCollectionVerName = MessageFormat.format(
					ELEMENT_COLLECTION_VER_FORMAT, this.name);
		}
	}

	@Override
	public void insert(String catalogObjectName, String jsonDocument) {
	}

	@Override
	public void upsert(DTOBase dtoBase,
			FilterCriteria filterCriteria, Map<String, Object> dataToBeSet) {
	}

	@Override
	public List<? extends DTOBase> query(DTOBase dtoBase,
			FilterCriteria filterCriteria, int startPosition, int dataSize) {
		return query(dtoBase, filterCriteria, Collections.emptyMap(),
				startPosition, dataSize);
	}

	@Override
	public List<? extends DTOBase> query(DTOBase dtoBase,
			FilterCriteria filterCriteria, FilterCriteria fieldCriteria,
			int startPosition, int dataSize) {

		Map<String, Object> filterMap = new HashMap<String, Object>();
		Arrays.asList(fieldCriteria.getFilterNames()).forEach(
				x -> filterMap.put(x, filterCriteria.getFilterOpValues(x)));

		return query(dtoBase, filterCriteria, filterMap, startPosition,
				dataSize);
	}

	/**
	 * Walks the collections in list order, counting matching documents in each, and returns the
	 * first collection whose running total exceeds startPos, together with the offset inside it.
	 * For example, with counts 30 and 50 and startPos 40, the first collection gives 30, which is
	 * not above 40; the second gives 80, so it is returned with offset 10. When startPos is at or
	 * past the total, the result is null.
	 */
	private DBCollectionInfo getCollectionNameForStartPos(
			FilterCriteria filterCriteria,
			List<CollectionInfoForQuery> collectionInfoList, long startPos) {

		DBCollectionInfo collInfo = null;
		long totalCount = 0;
		boolean validCriteria = isValidFilterCriteria(filterCriteria);
		for (CollectionInfoForQuery colInfo : collectionInfoList) {
			long currentLen = 0;
			Document q = new Document();
			FilterCriteria colFilterCriteria = colInfo.getFilterCriteria();
			// Without a usable global filter, each collection is counted by its own host and
			// volume criteria, or in full if it has none. With one, both filters go into the same
			// query document, so counts match what getDBCursorMatchingCriteria will later read.
			if (!validCriteria) {
				if (isValidFilterCriteria(colFilterCriteria) == false) {
					currentLen = mongoOps.getCollection(
							colInfo.getCollectionName()).countDocuments();
				} else {
					fillCriteriaForQuery(q, colFilterCriteria);
					currentLen = mongoOps.getCollection(
							colInfo.getCollectionName()).countDocuments(q);
				}

			} else {
				fillCriteriaForQuery(q, filterCriteria);
				if (isValidFilterCriteria(colFilterCriteria)) {
					fillCriteriaForQuery(q, colFilterCriteria);	
				}
				currentLen = mongoOps.getCollection(colInfo.getCollectionName())
						.countDocuments(q);

			}

			// Strictly greater than: a startPos equal to the running total belongs to the next
			// collection, because the current one holds positions 0 to total minus 1.
			if ((totalCount + currentLen) > startPos) {
				collInfo = new DBCollectionInfo(colInfo, startPos - totalCount);
				break;
			}
			totalCount = totalCount + currentLen;
		}

		return collInfo;
	}

	/**
	 * Merges the caller's filter with the collection's own criteria, then applies sort (when
	 * given), skip and limit. A dataCount of zero or less sets no limit. Returns the lazy
	 * FindIterable; callers open the cursor and must close it.
	 */
	public FindIterable<Document> getDBCursorMatchingCriteria(
			DBCollectionInfo collInfo, FilterCriteria filterCriteria,
			int skipCount, int dataCount, Document sortObj) {

		Document q = new Document();
		if (isValidFilterCriteria(filterCriteria)) {
			fillCriteriaForQuery(q, filterCriteria);
		}
		if (isValidFilterCriteria(collInfo.getInfoObj().getFilterCriteria())) {
			fillCriteriaForQuery(q, collInfo.getInfoObj().getFilterCriteria());
		}

		MongoCollection<Document> dbColl = mongoOps.getCollection(collInfo
				.getInfoObj().getCollectionName());
		FindIterable<Document> result;
		if (sortObj != null) {
			result = dbColl.find(q).sort(sortObj).skip(skipCount);
		} else {
			result = dbColl.find(q).skip(skipCount);
		}
		if (dataCount > 0) {
			result = result.limit(dataCount);
		}
		return result;
	}

	/**
	 * Builds the same merged filter as getDBCursorMatchingCriteria without running it. The result
	 * is never null; it is an empty document when neither filter is valid.
	 */
	private Document getDocumentMatchingFilters(DBCollectionInfo collInfo,
			FilterCriteria filterCriteria) {

		Document q = new Document();
		if (isValidFilterCriteria(filterCriteria)) {
			fillCriteriaForQuery(q, filterCriteria);
		}
		if (isValidFilterCriteria(collInfo.getInfoObj().getFilterCriteria())) {
			fillCriteriaForQuery(q, collInfo.getInfoObj().getFilterCriteria());
		}

		return q;
	}

	/**
	 * Pages across several instance collections by position. With sort keys, up to startPosition
	 * plus dataSize sorted matches from each collection are copied into a temporary collection,
	 * which is then sorted, skipped and limited as a whole. Without sort keys, the page is read
	 * collection by collection in list order.
	 */
	@Override
	public List<? extends DTOBase> query(DTOBase dtoBase,
			FilterCriteria filterCriteria,
			Map<String, Object> fieldCriteriaMap, int startPosition, int dataSize) {

		FilterCriteria criteriaForQuery = null;
		if (filterCriteria != null) {
			// Cloned because getCollectionListForQuery removes sessionId from the criteria it
			// receives, and the caller's object stays unchanged.
			criteriaForQuery = FilterCriteria.getClone(filterCriteria);
		}
		List<CollectionInfoForQuery> collectionLists = getCollectionListForQuery(criteriaForQuery);

		// Handle sort operation
		if (criteriaForQuery != null) {
			List<SortKey> sortKeys = criteriaForQuery.getSortKeys();
			if (sortKeys != null && sortKeys.size() > 0) {
				logger.info("Creating Collection to sort the data");
				MongoCursor<Document> dbCursor = null;
				String tempColName = getTempCollectionName(name);
				try {
					Document sortObj = getSortFields(filterCriteria
							.getSortKeys());
					// The sort fields are indexed before any data goes in, so the final sort on
					// the temporary collection can use them.
					createCollectionIndexes(tempColName,
							getSortKeysAsString(sortKeys), false);
					// Any single collection can contribute at most startPosition plus dataSize
					// rows to the requested page. For rows 20 to 29, taking the first 30 sorted
					// matches from each collection is enough for the merged sort to be correct.
					insertQueryDataToTempCollection(tempColName,
							collectionLists, criteriaForQuery, sortObj,
							startPosition + dataSize);

					dbCursor = mongoOps.getCollection(tempColName).find()
							.sort(sortObj).skip(startPosition).limit(dataSize)
							.cursor();
					return buildDataFromIteratorGeneric(dtoBase.getClass(),
							dbCursor);

				} finally {
					// Runs on success and on failure, so the temporary collection never outlives
					// the call. The result list has already been built from the cursor by the time
					// it is dropped.
					mongoOps.dropCollection(tempColName);
					closeCursor(dbCursor);
				}

			}

		}

		// Each pass relocates the collection that holds position dataSkipCount, reads up to
		// dataCountReq documents from there, and on a short read moves both counters forward.
		// Example: startPosition 25, dataSize 10, collections with 30 and 50 matches. The first
		// pass reads 5 from offset 25, leaving skip 30 and need 5; the second pass starts at
		// offset 0 of the next collection and returns 10 rows.
		boolean hasMoreData = true;
		List data = new ArrayList();
		boolean hasDataFromMultipleColl = false;
		int dataCountReq = dataSize;
		int dataSkipCount = startPosition;
		while (hasMoreData) {

			DBCollectionInfo info = getCollectionNameForStartPos(
					criteriaForQuery, collectionLists, dataSkipCount);
			// Null means the position lies past every collection, so whatever has been gathered so
			// far is returned.
			if (info == null) {
				hasMoreData = false;
				break;
			}

			MongoCursor<Document> dbCursor = null;
			try {
				dbCursor = getDBCursorMatchingCriteria(info, criteriaForQuery,
						(int) info.getStartPos(), dataCountReq, null).cursor();

				// The collection's instance string is passed along with the cursor so each built
				// object can be related to the collection it came from.
				List response = buildDataFromIteratorWithCollectionName(
						dtoBase.getClass(), dbCursor, info.getInfoObj()
								.getCustomInstanceStr());

				// A dataSize of 0 sets no limit and 0 is never greater than the response size, so
				// the first collection's whole remainder is returned.
				if (response.size() < dataCountReq) {

					hasDataFromMultipleColl = true;
					data.addAll(response);
					dataSkipCount = dataSkipCount + response.size();
					dataCountReq = dataCountReq - response.size();
				} else if (hasDataFromMultipleColl) {
					data.addAll(response);
					return data;
				} else {
					// The first collection filled the page by itself, so its list is returned
					// without copying.
					return response;
				}

			} finally {
				closeCursor(dbCursor);
			}
		}

		return data;
	}

	/**
	 * Copies up to objCountToInsert sorted matches from each collection into the temporary
	 * collection. Each _id is rewritten to its string form, an underscore and the collection's
	 * instance string, so documents from different collections cannot collide on _id after
	 * merging.
	 */
	private void insertQueryDataToTempCollection(String tempColName,
			List<CollectionInfoForQuery> inputCollList,
			FilterCriteria criteriaForQuery, Document sortObj,
			int objCountToInsert) {

		MongoCollection<Document> dbTempCol = mongoOps
				.getCollection(tempColName);
		for (CollectionInfoForQuery individualCol : inputCollList) {

			DBCollectionInfo colInfo = new DBCollectionInfo(individualCol, 0L);
			MongoCursor<Document> dbCursor = null;
			try {
				dbCursor = getDBCursorMatchingCriteria(colInfo,
						criteriaForQuery, 0, objCountToInsert, sortObj)
						.cursor();
				List<Document> dbarray = new ArrayList<Document>();
				String postFixStr = colInfo.getInfoObj()
						.getCustomInstanceStr();
				while (dbCursor.hasNext()) {
					Document x = dbCursor.next();
					Object id = x.get("_id");
					if (id != null) {
						x.remove("_id");
						x.put("_id", id.toString() + "_" + postFixStr);
					}

					// A one-element list is reused, so each document is inserted as soon as it is
					// read.
					if (dbarray.isEmpty()) {
						dbarray.add(x);
					} else {
						dbarray.set(0, x);
					}
					dbTempCol.insertMany(dbarray);
				}
			} finally {
				closeCursor(dbCursor);
			}
		}
	}

	/**
	 * Same paging rules as the DTO form but returns the JSON text of an array. The criteria
	 * default to an empty FilterCriteria, so criteriaForQuery is never null here.
	 */
	@Override
	public String query(String catalogObjectName,
			FilterCriteria filterCriteria, int startPosition, int dataSize) {

		FilterCriteria criteriaForQuery = new FilterCriteria();
		if (filterCriteria != null) {
			criteriaForQuery = FilterCriteria.getClone(filterCriteria);
		}
		List<CollectionInfoForQuery> collectionLists = getCollectionListForQuery(criteriaForQuery);

		List<SortKey> sortKeys = criteriaForQuery.getSortKeys();
		if (sortKeys != null && sortKeys.size() > 0) {
			MongoCursor<Document> dbCursor = null;
			String tempColName = getTempCollectionName(name);
			try {

				Document sortObj = getSortFields(filterCriteria.getSortKeys());

				insertQueryDataToTempCollection(tempColName, collectionLists,
						criteriaForQuery, sortObj, startPosition + dataSize);

				dbCursor = mongoOps.getCollection(tempColName).find()
						.sort(sortObj).skip(startPosition).limit(dataSize)
						.cursor();

				StringBuilder stBuilder = new StringBuilder();
				stBuilder.append("[");
				// The flags passed here are fixed for a single sorted read: initialQuery is true
				// and the trailing argument, the collection string, is null.
				fillDataFromIterator(dbCursor, true, false, stBuilder, null);
				stBuilder.append("]");
				return stBuilder.toString();
			} finally {
				mongoOps.dropCollection(tempColName);
				closeCursor(dbCursor);
			}
		}

		boolean hasMoreData = true;
		int dataCountReq = dataSize;
		int dataSkipCount = startPosition;
		StringBuilder stBuilder = new StringBuilder();
		stBuilder.append("[");
		// initialQuery is true only for the first collection read, so fillDataFromIterator can
		// tell whether earlier output precedes what it appends.
		boolean initialQuery = true;
		long responseSize = 0;

		while (hasMoreData) {
			DBCollectionInfo info = getCollectionNameForStartPos(
					criteriaForQuery, collectionLists, dataSkipCount);
			if (info == null) {
				hasMoreData = false;
				break;
			}

			MongoCursor<Document> dbCursor = null;
			try {
				dbCursor = getDBCursorMatchingCriteria(info, criteriaForQuery,
						(int) info.getStartPos(), dataCountReq, null).cursor();
				responseSize = fillDataFromIterator(dbCursor, initialQuery,
						true, stBuilder, info.getInfoObj()
								.getCustomInstanceStr());
				initialQuery = false;
				// responseSize is the count reported by fillDataFromIterator; a short count moves
				// the position into the next collection, as in the DTO form.
				if (responseSize < dataCountReq) {

					dataSkipCount = (int) (dataSkipCount + responseSize);
					dataCountReq = (int) (dataCountReq - responseSize);
				} else {
					stBuilder.append("]");
					return stBuilder.toString();
				}
			} finally {
				closeCursor(dbCursor);
			}
		}

		stBuilder.append("]");
		return stBuilder.toString();
	}

	@Override
	public Long getTotalRecordCount(DTOBase dtoBase,
			FilterCriteria filterCriteria) {
		// No count is computed; returns null.
		return null;
	}

	@Override
	public Long getTotalRecordCount(String catalogObjectName,
			FilterCriteria filterCriteria) {
		// No count is computed; returns null.
		return null;
	}

	@Override
	public void update(DTOBase dtoBase, FilterCriteria filterCriteria,
			Map<String, Object> dataToBeSet) {

	}

	@Override
	public void update(String catalogObjectName,
			FilterCriteria filterCriteria, Map<String, Object> dataToBeSet) {

	}

	/**
	 * An invalid filter raises XSBException. A valid one deletes nothing and only writes a log
	 * line.
	 */
	@Override
	public void delete(String catalogObjectName, FilterCriteria filterCriteria) {
		if (isValidFilterCriteria(filterCriteria) == false) {
			throw new XSBException(
					"Invalid Filter Criteria received for delete operation");
		}
		logger.info("Delete Operation not supported");
	}

	@Override
	public void delete(DTOBase dtoBase, FilterCriteria filterCriteria) {

		// Uses the DTO's simple class name as the catalog object name; dtoBase must not be null.
		delete(dtoBase.getClass().getSimpleName(), filterCriteria);
	}

	/**
	 * Builds a pipeline whose index 0 is the $match stage, followed by projection. With a single
	 * collection, sort, skip and limit are appended and the pipeline runs there directly. With
	 * several, only match and projection run per collection and the partial results go into a
	 * temporary collection. They are then regrouped by Alt_id before sort, skip and limit are
	 * applied once to the merged data.
	 */
	@Override
	public String getAggregationResult(String catalogObjectName,
			Aggregation aggrOperation) {

		Document matchObject = null;
		List<Document> inputParams = new ArrayList<Document>();
		Document projectionObj;
		FilterCriteria filterCriteria = aggrOperation.getFilterCriteria();
		FilterCriteria criteriaForQuery = null;
		if (isValidFilterCriteria(filterCriteria)) {
			criteriaForQuery = FilterCriteria.getClone(filterCriteria);
			// hostId and volId select collections rather than documents, so they are removed from
			// this clone.
			criteriaForQuery.removeFilter("hostId");
			criteriaForQuery.removeFilter("volId");
		}

		// Index 0 is always the $match slot. An empty document fills it when there is no usable
		// filter, and getMatchObject overwrites it per collection further down.
		int matchPos = 0;
		if (isValidFilterCriteria(criteriaForQuery)) {
			Document q = new Document();
			fillCriteriaForQuery(q, criteriaForQuery);
			matchObject = new Document("$match", q);
			inputParams.add(matchObject);
		} else {
			inputParams.add(new Document());
		}

		projectionObj = getProjectionFields(aggrOperation);
		if (projectionObj != null) {
			inputParams.add(projectionObj);
		}

		// A fresh clone that still has hostId and volId, so getCollectionListForQuery can choose
		// collections by them.
		criteriaForQuery = null;
		if (filterCriteria != null) {
			criteriaForQuery = FilterCriteria.getClone(filterCriteria);
		}
		List<CollectionInfoForQuery> collectionLists = getCollectionListForQuery(criteriaForQuery);

		if (collectionLists.size() == 1) {
			CollectionInfoForQuery individualCol = collectionLists.get(0);
			StringBuilder stBuilder = new StringBuilder();
			stBuilder.append("[");
			MongoCollection<Document> dbCol = mongoOps
					.getCollection(individualCol.getCollectionName());
			Document sortObj = getSortFields(aggrOperation.getSortKeys());
			if (sortObj != null) {
				inputParams.add(new Document("$sort", sortObj));
			}
			
			Document skipObj = getSkipFields(aggrOperation);
			if (skipObj != null) {
				inputParams.add(skipObj);
			}
			Document limitObj = getLimitFields(aggrOperation);
			if (limitObj != null) {
				inputParams.add(limitObj);
			}

			// Slot 0 now holds a $match built from the full filter plus this collection's own host
			// and volume criteria.
			inputParams.set(matchPos, getMatchObject(new DBCollectionInfo(
					individualCol, 0L), criteriaForQuery));

			MongoCursor<Document> output = executeAggregation(dbCol,
					inputParams).cursor();
			if (output != null) {

				fillDataFromIterator(output, true, false, stBuilder,
						individualCol.getInstanceID());

			}
			stBuilder.append("]");

			return stBuilder.toString();
		}

		else {

			String tempColName = getTempCollectionName(name);
			// The temporary collection is indexed on the sort keys, each operation's output field
			// and Alt_id before partial results are written into it.
			String[] indices = getIndicesKeys(aggrOperation);
			createCollectionIndexes(tempColName, indices, false);
			MongoCursor<Document> dbCursor = null;
			try {
				MongoCollection<Document> dbColl = mongoOps
						.getCollection(tempColName);

				for (CollectionInfoForQuery individualCol : collectionLists) {

					MongoCollection<Document> dbCol = mongoOps
							.getCollection(individualCol.getCollectionName());
					// Only slot 0 changes between collections; projection and the rest of the
					// pipeline are shared.
					inputParams
							.set(matchPos, getMatchObject(new DBCollectionInfo(
									individualCol, 0L), criteriaForQuery));

					MongoCursor<Document> output = executeAggregation(dbCol,
							inputParams).cursor();
					if (output != null) {
						fillDataFromIteratorIntoCollection(output, tempColName,
								false);
					}
				}

				// Turns counts into sums of partial counts, so regrouping the temporary collection
				// adds the per-collection results together.
				Aggregation modifiedAggrOp = generateCustomAggregationObj(aggrOperation);
				List<Document> modifiedParams = new ArrayList<Document>();

				projectionObj = getProjectionFields(modifiedAggrOp);
				if (projectionObj != null) {
					modifiedParams.add(projectionObj);
				}

				Document sortObj = getSortFields(aggrOperation.getSortKeys());
				if (sortObj != null) {
					modifiedParams.add(new Document("$sort", sortObj));
				}
				
				Document skipObj = getSkipFields(aggrOperation);
				if (skipObj != null) {
					modifiedParams.add(skipObj);
				}
				Document limitObj = getLimitFields(aggrOperation);
				if (limitObj != null) {
					modifiedParams.add(limitObj);
				}

				MongoCursor<Document> output = executeAggregation(dbColl,
						modifiedParams).cursor();
				if (output != null) {
					return buildDataFromIterator(output, false);
				} else {
					StringBuilder stBuilder = new StringBuilder();
					stBuilder.append("[");
					stBuilder.append("]");
					return stBuilder.toString();
				}

			} finally {
				// Drops the temporary collection even when aggregation fails. dbCursor is never
				// assigned in this branch.
				mongoOps.dropCollection(tempColName);
				closeCursor(dbCursor);
			}

		}

	}

	/**
	 * Sums dtCnt and stSize over name_InstV, which has a record for every instance, and over
	 * name_Inst, which has the current record per key. Totals come from the version collection,
	 * and the version figures are total minus current. For example, a total size of 1000 and a
	 * current size of 600 give a version size of 400.
	 */
	@Override
	public CatalogStats getCatalogStats() {
		CatalogStats catalogStats = new CatalogStats();
		catalogStats.setName(name);
		MongoCollection<Document> dbCol = mongoOps
				.getCollection(jobinstCollectionVerName);

		if (dbCol == null) {
			catalogStats.setCollectionCount(0L);
			catalogStats.setCollectionStats(Collections.EMPTY_LIST);
			catalogStats.setTotalDataSize(0L);
			catalogStats.setTotalRecordCnt(0L);
			return catalogStats;

		}

		Aggregation aggrObj = getAggregationObjForStats();
		List<Document> inputParams = new ArrayList<Document>();
		inputParams.add(getProjectionFields(aggrObj));
		MongoCursor<Document> currentInst = executeAggregation(
				mongoOps.getCollection(jobinstCollectionName), inputParams)
				.cursor();
		MongoCursor<Document> allInstances = executeAggregation(dbCol,
				inputParams).cursor();

		CollectionStats colStats = new CollectionStats();
		colStats.setName(name);
		colStats.setLastUpdatedTime(getLastUpdatedTime(dbCol));
		// Only the first row of each aggregation is read; the stats pipeline has no grouping
		// fields.
		Iterator<Document> result = allInstances;
		if (result.hasNext()) {
			Document dbObj = result.next();
			colStats.setTotalDataSize(Long.parseLong(dbObj.get("stSize")
					.toString()));
			colStats.setTotalRecordCnt(Long.parseLong(dbObj.get("dtCnt")
					.toString()));
		}

		result = currentInst;
		if (result.hasNext()) {
			Document dbObj = result.next();
			colStats.setVersionDataSize(colStats.getTotalDataSize()
					- Long.parseLong(dbObj.get("stSize").toString()));
			colStats.setVersionRecordCnt(colStats.getTotalRecordCnt()
					- Long.parseLong(dbObj.get("dtCnt").toString()));
		}

		// A single CollectionStats entry is reported, so the collection count is always 1 on this
		// path.
		List<CollectionStats> collectionStats = new ArrayList();
		collectionStats.add(colStats);

		catalogStats.setLastUpdatedTime(colStats.getLastUpdatedTime());
		catalogStats.setTotalDataSize(colStats.getTotalDataSize());
		catalogStats.setTotalRecordCnt(colStats.getTotalRecordCnt());
		catalogStats.setCollectionCount((long) collectionStats.size());
		catalogStats.setCollectionStats(collectionStats);

		return catalogStats;
	}

	/**
	 * Resolves the collection list once up front and hands it, the cloned criteria and this object
	 * to QueryIteratorInstanceBased, which pages through them later.
	 */
	@Override
	public QueryIterator query(DTOBase dtoBase, FilterCriteria filterCriteria) {
		FilterCriteria criteriaForQuery = null;
		if (filterCriteria != null) {
			criteriaForQuery = FilterCriteria.getClone(filterCriteria);
		}
		List<CollectionInfoForQuery> collectionLists = getCollectionListForQuery(criteriaForQuery);

		QueryIteratorInstanceBased iterator = new QueryIteratorInstanceBased(
				criteriaForQuery, null, dtoBase, this);
		iterator.setCollectionLists(collectionLists);

		return iterator;
	}

	/**
	 * Same as the DTO form, but the iterator receives the catalog object name instead of a DTO.
	 */
	@Override
	public QueryIterator query(String catalogObjectName,
			FilterCriteria filterCriteria) {

		FilterCriteria criteriaForQuery = null;
		if (filterCriteria != null) {
			criteriaForQuery = FilterCriteria.getClone(filterCriteria);
		}
		List<CollectionInfoForQuery> collectionLists = getCollectionListForQuery(criteriaForQuery);

		QueryIteratorInstanceBased iterator = new QueryIteratorInstanceBased(
				criteriaForQuery, catalogObjectName, null, this);
		iterator.setCollectionLists(collectionLists);

		return iterator;
	}

	/**
	 * Two upserts as in addJobInstanceToDB: the base element collection keeps one record per host,
	 * volume and base flag, while the V collection also keys on instance and so keeps one record
	 * per instance.
	 */
	private void addRootElementInstanceToDB(String hostId, String volId,
			Long instanceId, Boolean baseInstance) {

		Document dbObj = new Document();
		dbObj.put("f1", hostId);
		dbObj.put("f2", volId);
		dbObj.put("base", baseInstance);

		Document updateObj = new Document();
		updateObj.put("f1", hostId);
		updateObj.put("f2", volId);
		updateObj.put("base", baseInstance);
		updateObj.put("instance", instanceId);

		ReplaceOptions options = new ReplaceOptions().upsert(true);
		// Add entry into base collections
		mongoOps.getCollection(rootElementCollectionName).replaceOne(dbObj,
				updateObj, options);

		// Added to the match key only after the first upsert, for the same reason as in
		// addJobInstanceToDB.
		dbObj.put("instance", instanceId);
		mongoOps.getCollection(rootElementCollectionVerName).replaceOne(dbObj,
				updateObj, options);

	}

	@Override
	public List<CollectionInstance> getCollectionInstances(String instanceName) {

		// Reads the version collection, so every stored base instance is returned, not only the
		// current one.
		return getCollectionInstancesInternal(instanceName, true);
	}

	/**
	 * Returns records with base true, narrowed to one _pk when instanceName is given. checkVersion
	 * chooses between name_InstV and name_Inst. Each record becomes a CollectionInstance holding
	 * its instance id and key.
	 */
	private List<CollectionInstance> getCollectionInstancesInternal(
			String instanceName, boolean checkVersion) {

		Query q = new Query();
		List<Instances> domainObj = null;
		String collectionNameToUse = checkVersion ? jobinstCollectionVerName
				: jobinstCollectionName;
		if (instanceName != null) {
			q.addCriteria(Criteria.where("_pk").is(instanceName).and("base")
					.is(true));
			domainObj = mongoOps.find(q, Instances.class, collectionNameToUse);

		} else {
			q.addCriteria(Criteria.where("base").is(true));
			domainObj = mongoOps.find(q, Instances.class, collectionNameToUse);
		}

		List<CollectionInstance> collectionInstances = new ArrayList<CollectionInstance>();
		for (Instances inst : domainObj) {
			CollectionInstance singleInst = new CollectionInstance();
			singleInst.setInstanceID(inst.getInstance());
			singleInst.setInstanceName(inst.getPrimaryKey());
			collectionInstances.add(singleInst);
		}
		return collectionInstances;
	}

	/**
	 * Removes the instance's index records, then drops its base data collection and its version
	 * data collection. A null instance id raises XSBException before anything is deleted; a
	 * failure during the version drop is only logged.
	 */
	public void removeCollectionInstance(CollectionInstance instance) {

		String collName = getCollectionName(instance.getInstanceID(), false);
		cleanUpCollection(instance);

		mongoOps.dropCollection(collName);

		try {
			collName = getCollectionName(instance.getInstanceID(), true);

			mongoOps.dropCollection(collName);
		} catch (Exception e) {
			logger.info("", e.getStackTrace());
		}
	}

	/**
	 * Deletes records whose instance field equals the id from all four index collections, both
	 * _Inst and both _ElementInst.
	 */
	private void cleanUpCollection(CollectionInstance instance) {

		Document q = new Document();
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add("instance",
				com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterOp.EQUAL,
				new Object[] { instance.getInstanceID() });
		fillCriteriaForQuery(q, filterCriteria);

		MongoCollection<Document> dbColl;

		dbColl = mongoOps.getCollection(jobinstCollectionVerName);
		dbColl.deleteMany(q);

		dbColl = mongoOps.getCollection(jobinstCollectionName);
		dbColl.deleteMany(q);

		dbColl = mongoOps.getCollection(rootElementCollectionVerName);
		dbColl.deleteMany(q);

		dbColl = mongoOps.getCollection(rootElementCollectionName);
		dbColl.deleteMany(q);

	}

	/**
	 * Creates the current session's collection, so a session must be open, then takes only the
	 * first map entry's value as a String array of index fields; the entry's key is not read. A
	 * null map or an empty map leaves dbindexes null.
	 */
	@Override
	public void setOptions(Map<String, Object> options, Boolean createBG) {

		if (options != null) {
			// First create a collection
			createCollection(getCollectionName(), cDTO);

			Iterator it = options.entrySet().iterator();
			if (it.hasNext()) {
				Map.Entry<String, Object> indexes = (Map.Entry<String, Object>) it
						.next();
				this.dbindexes = (String[]) indexes.getValue();
				createCollectionIndexes(getCollectionName(), dbindexes, createBG);
				return;
			}

		}
		dbindexes = null;

	}

	/**
	 * Returns the text after the first underscore, or the input unchanged when there is none. For
	 * example, abc_42 gives 42, which is how ids built in insertQueryDataToTempCollection are
	 * turned back into instance ids.
	 */
	private String getCollectionNameFromId(String dbId) {

		if (dbId != null) {

			int index = dbId.indexOf("_");
			if (index != -1) {
				return dbId.substring(index + 1);
			}
		}
		return dbId;
	}

	/**
	 * Any V anywhere in the id marks it as version data: abc_42 counts as base and abc_42V as
	 * version. A null id counts as base.
	 */
	private boolean isBaseCollectionName(String dbId) {

		int index = -1;
		if (dbId != null) {
			index = dbId.lastIndexOf(VERSION_POSTFIX);
		}

		return (index == -1);

	}

	/**
	 * Decides which instance collections a query reads. An _id filter pins the single collection
	 * named by that id's suffix. Otherwise element records are fetched, filtered by base or
	 * version type and optionally by sessionId (as instance), hostId (as f1) and volId (as f2).
	 * Each record yields one entry that carries its host and volume as extra document criteria.
	 * sessionId is removed from the given criteria, since it selects collections rather than
	 * documents.
	 */
	private List<CollectionInfoForQuery> getCollectionListForQuery(
			FilterCriteria filterCriteria) {

		List<CollectionInfoForQuery> collectionList = new ArrayList<CollectionInfoForQuery>();
		List<RootElement> jobInstances = null;
		if (isValidFilterCriteria(filterCriteria)) {
			List<FilterValue> idRange = filterCriteria.getFilterOpValues("_id");
			if (idRange != null) {
				// Only the first value of the first _id filter is used. For example, abc_42V is
				// version data; dropping the V gives abc_42, the part after the underscore is 42,
				// and the collection is name_42V.
				String value = (String) idRange.get(0).getValues().get(0);

				boolean bBase = isBaseCollectionName(value);
				String inst = getCollectionNameFromId(!bBase ? value.substring(
						0, value.length() - VERSION_POSTFIX.length()) : value);

				CollectionInfoForQuery colQuery = new CollectionInfoForQuery(
						getCollectionName(Long.parseLong(inst), !bBase));

				colQuery.setInstanceID(inst);
				colQuery.setBaseCollection(isBaseCollectionName(value));
				collectionList.add(colQuery);
				filterCriteria.removeFilter("sessionId");
				return collectionList;

			}

			Document q = new Document();
			fillCollectionTypeCriteriaForQuery(q, filterCriteria);

			// With none of the three selecting filters present, only the base or version type
			// limits the element records.
			if (!filterCriteria.containsFilter("sessionId")
					&& !filterCriteria.containsFilter("hostId")
					&& !filterCriteria.containsFilter("volId")) {// if
																	// instance
																	// id is not
																	// present,

				Query qry = new Query();
				fillCollectionTypeCriteriaForQuery(qry, filterCriteria);
				jobInstances = mongoOps.find(qry, RootElement.class,
						rootElementCollectionName);
			} else {
				fillSpecificCriteriaForQuery(q, filterCriteria, "sessionId",
						"instance");
				fillSpecificCriteriaForQuery(q, filterCriteria, "hostId", "f1");
				fillSpecificCriteriaForQuery(q, filterCriteria, "volId", "f2");

				MongoCursor<Document> dbCursor = null;
				try {
					// A session filter searches the V element collection, which keeps a record for
					// each instance; the base collection holds only one record per host, volume
					// and base flag.
					String colName = filterCriteria.containsFilter("sessionId")?rootElementCollectionVerName:rootElementCollectionName;
					dbCursor = mongoOps.getCollection(colName).find(q).cursor();
					jobInstances = buildDataFromIteratorGeneric(RootElement.class, dbCursor);
					
				} finally {
					closeCursor(dbCursor);
				}
				filterCriteria.removeFilter("sessionId");
			}
		} else if (filterCriteria != null) {// if instance id is not present,
											// add all instances to collection
											// storing
											// base object instances
			Query qry = new Query();
			fillCollectionTypeCriteriaForQuery(qry, filterCriteria);
			jobInstances = mongoOps.find(qry, RootElement.class,
					rootElementCollectionName);
		} else {
			jobInstances = mongoOps.findAll(RootElement.class,
					rootElementCollectionName);
		}

		// jobInstances stays null only if a lookup returned null, and then the list is empty.
		// Entries keep the order in which the element records were returned.
		if (jobInstances != null) {
			for (RootElement singleInstance : jobInstances) {
				CollectionInfoForQuery colQuery = new CollectionInfoForQuery(
						getCollectionName(singleInstance.getInstance(),
								!singleInstance.getBase()));

				colQuery.setInstanceID(String.valueOf(singleInstance
						.getInstance()));
				colQuery.setBaseCollection(singleInstance.getBase());
				colQuery.getFilterCriteria()
						.add("hostId",
								com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterOp.EQUAL,
								new Object[] { singleInstance.getF1() })
						.add("volId",
								com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterOp.EQUAL,
								new Object[] { singleInstance.getF2() });

				collectionList.add(colQuery);

			}
		}
		return collectionList;
	}

	/**
	 * Adds a base-flag condition to a Spring Query for BASEONLY or VERSIONONLY; other or null
	 * collection criteria add nothing.
	 */
	private void fillCollectionTypeCriteriaForQuery(Query qryObj,
			FilterCriteria filterCriteria) {

		if (filterCriteria.getCollectionCriteria() != null) {
			switch (filterCriteria.getCollectionCriteria()) {
			case BASEONLY:
				qryObj.addCriteria(Criteria.where("base").is(true));
				break;
			case VERSIONONLY:
				qryObj.addCriteria(Criteria.where("base").is(false));
			default:
				break;

			}
		}
	}

	/**
	 * Document form of the method above, used when the element query is run directly through the
	 * driver.
	 */
	private void fillCollectionTypeCriteriaForQuery(Document dbObj,
			FilterCriteria filterCriteria) {

		if (filterCriteria.getCollectionCriteria() != null) {
			switch (filterCriteria.getCollectionCriteria()) {
			case BASEONLY:
				dbObj.put("base", true);
				break;
			case VERSIONONLY:
				dbObj.put("base", false);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Lists the fields of the temporary aggregation collection worth indexing: sort keys, each
	 * operation's output field (count for COUNT), and Alt_id, which generateCustomAggregationObj
	 * groups on.
	 */
	private String[] getIndicesKeys(Aggregation aggregationRequest) {

		List<String> keys = new ArrayList<String>();
		String[] st = getSortKeysAsString(aggregationRequest.getSortKeys());
		if (st != null) {
			for (String s : st) {
				keys.add(s);
			}
		}
		List<AggregateOp> aggrOps = aggregationRequest.getOperations();
		if (aggrOps != null) {
			for (AggregateOp op : aggrOps) {
				if (op.getOperationType() == AggregateOpType.COUNT) {
					keys.add("count");
				} else {
					keys.add(op.getOutputFieldName());
				}
			}
		}
		keys.add("Alt_id");
		String[] result = {};
		return keys.toArray(result);
	}

	/**
	 * Example: catalog jobs, current time T and counter value 7 give jobs_tmp_ followed by the
	 * digits of T and then 7. Both numbers are concatenated as text first, so MessageFormat adds
	 * no grouping separators.
	 */
	synchronized public static String getTempCollectionName(String catalogName) {
		return MessageFormat.format(AGGR_TEMP_COLLECTION, catalogName, ""
				+ System.currentTimeMillis() + COUNTER.incrementAndGet());
	}

	/**
	 * Rewrites the caller's operations for the pass over partial results: COUNT becomes a sum of
	 * the count field and SUM becomes a sum of its own output field, so partial totals add up.
	 * Other operation types are left out. The AggregateOp objects are changed in place, so
	 * aggrOperation itself is altered.
	 */
	private Aggregation generateCustomAggregationObj(Aggregation aggrOperation) {

		Aggregation output = new Aggregation();
		List<String> groupBy = new ArrayList<String>();

		List<AggregateOp> aggrOps = aggrOperation.getOperations();
		List<AggregateOp> outputOps = new ArrayList<AggregateOp>();

		if (aggrOps != null) {
			for (AggregateOp op : aggrOps) {
				if (op.getOperationType() == AggregateOpType.COUNT) {
					op.setOperationType(AggregateOp.AggregateOpType.SUM);
					op.setFieldName("count");
					op.setOutputFieldName("count");
					outputOps.add(op);

				} else if (op.getOperationType() == AggregateOpType.SUM) {
					op.setOperationType(AggregateOp.AggregateOpType.SUM);
					op.setFieldName(op.getOutputFieldName());
					outputOps.add(op);
				}
			}
		}
		output.setOperations(outputOps);
		groupBy.add("Alt_id");
		output.setGroupFields(groupBy);

		return output;

	}

	/**
	 * Expects exactly two values, a host id and a volume id that deleteSession casts to String,
	 * and requires an open session. The whole varargs array is stored as one entry.
	 */
	public void setRootElements(Object... params) {

		if (params.length != 2) {
			throw new XSBException("Invalid Parameter");
		}

		synchronized (this) {
			checkIfSessionPresent();

			rootElementList.add(params);

		}

	}

	/**
	 * Raises XSBException after logging when no session is open; reentrant locking lets callers
	 * already holding the lock call it.
	 */
	private void checkIfSessionPresent() {
		synchronized (this) {
			if (sessionPresent == false) {
				String msg = getMsgRes().getMessage(
						LogMessages.SESSION_DOES_NOT_EXIST.name(),
						new Object[] {}, XSBEnv.getLogLocale());
				logger.info(msg);
				throw new XSBException(msg);
			}
		}
	}

	/**
	 * Fails if a session is already open. Otherwise it records the key, the id and the base flag,
	 * which is the inverse of versionInstance, and starts an empty element list. versionInstance
	 * is unboxed and must not be null.
	 */
	@Override
	public void createSession(String uniqueID, Long instanceID,
			Boolean versionInstance) {

		synchronized (this) {
			if (sessionPresent == true) {
				String msg = getMsgRes().getMessage(
						LogMessages.SESSION_EXISTS.name(), new Object[] {},
						XSBEnv.getLogLocale());
				logger.info(msg);
				throw new XSBException(msg);
			}
			sessionPresent = true;
			this.uniqueID = uniqueID;
			this.instanceID = instanceID;
			baseInstance = !versionInstance;
			rootElementList = new ArrayList<Object[]>();
			String msg = getMsgRes().getMessage(
					LogMessages.SESSION_CREATED.name(),
					new Object[] { uniqueID, instanceID, versionInstance },
					XSBEnv.getLogLocale());
			logger.info(msg);

		}

	}

	/**
	 * getDocumentMatchingFilters never returns null, so the result is always a $match stage, which
	 * can be an empty one.
	 */
	private Document getMatchObject(DBCollectionInfo collInfo,
			FilterCriteria filterCriteria) {

		Document matchObject = null;
		Document filterObj = getDocumentMatchingFilters(collInfo,
				filterCriteria);
		if (filterObj != null) {
			matchObject = new Document("$match", filterObj);
		}

		return matchObject;
	}

	/**
	 * Closes the session by recording it. It reads the document count and storage size of the
	 * session's collection through collStats (a failure there is logged and leaves both unset),
	 * upserts the instance record and one element record per stored pair, then clears
	 * sessionPresent. An exception from the upserts leaves the session open.
	 */
	@Override
	public void deleteSession() {

		synchronized (this) {
			if (sessionPresent == false) {
				String msg = getMsgRes().getMessage(
						LogMessages.SESSION_DOES_NOT_EXIST.name(),
						new Object[] {}, XSBEnv.getLogLocale());
				logger.info(msg);
				throw new XSBException(msg);
			}

			Instances inst = new Instances();
			inst.setPrimaryKey(uniqueID);
			inst.setInstance(instanceID);
			inst.setBase(baseInstance);
			try {

				MongoCollection<Document> dbColl = getDBCollectionIfExists(getCollectionName(
						instanceID, !baseInstance));
				if (dbColl != null) {
					// collStats reports count and storageSize for the named collection; both are
					// read as Number and stored as long.
					Document cmdResult = mongoOps
							.executeCommand(new Document("collStats", dbColl
									.getNamespace().getCollectionName())
									.toJson());
					inst.setDtCnt(((Number) cmdResult.get("count")).longValue());
					inst.setStSize(((Number) cmdResult.get("storageSize")).longValue());
				}

			} catch (Exception e) {

				logger.info("", e.getStackTrace());
			}

			addJobInstanceToDB(inst);
			for (int i = 0; i < rootElementList.size(); i++) {
				Object[] param = (Object[]) rootElementList.get(i);

				addRootElementInstanceToDB((String) param[0],
						(String) param[1], instanceID, baseInstance);
			}
			String msg = getMsgRes().getMessage(
					LogMessages.SESSION_DELETED.name(),
					new Object[] { uniqueID, instanceID, !baseInstance },
					XSBEnv.getLogLocale());
			logger.info(msg);
			sessionPresent = false;
		}
	}

	/**
	 * Two SUM operations, dtCnt and stSize, each written to a field of the same name, with no
	 * grouping fields, so each pipeline yields a single total row.
	 */
	private Aggregation getAggregationObjForStats() {

		Aggregation aggr = new Aggregation();
		List<AggregateOp> operations = new ArrayList<AggregateOp>();
		AggregateOp aggrOp = new AggregateOp();
		aggrOp.setFieldName("dtCnt");
		aggrOp.setOperationType(AggregateOpType.SUM);
		aggrOp.setOutputFieldName("dtCnt");
		operations.add(aggrOp);

		aggrOp = new AggregateOp();
		aggrOp.setFieldName("stSize");
		aggrOp.setOperationType(AggregateOpType.SUM);
		aggrOp.setOutputFieldName("stSize");
		operations.add(aggrOp);

		aggr.setOperations(operations);

		return aggr;
	}

	/**
	 * Finds the list index where reading after seedKey should begin. It decodes the instance id
	 * and base flag from the seed and loads the seed document for its hostId and volId. It then
	 * scans the id-sorted list: the first entry with a larger instance id is returned at once. An
	 * equal-id entry with the same base flag and matching host and volume gets an _id greater than
	 * seedKey filter added and is returned. With no match, the last equal-id index, or 0, is
	 * returned.
	 */
	private int getCollectionPosBasedOnSeed(
			List<CollectionInfoForQuery> collectionLists, String seedKey) {

		int colPos = 0;
		// No seed means reading starts at the first collection.
		if (seedKey == null) {
			return colPos;
		}

		boolean bBase = isBaseCollectionName(seedKey);
		String inst = getCollectionNameFromId(!bBase ? seedKey.substring(0,
				seedKey.length() - VERSION_POSTFIX.length()) : seedKey);
		long lInst = Long.parseLong(inst);
		Document dbObj = mongoOps.getCollection(
				getCollectionName(lInst, !bBase)).find(
				new Document("_id", new ObjectId(getMongoIDFromId(seedKey))))
				.first();

		String rootKeyNode = null;
		String rootKeyVol = null;
		if (dbObj != null) {
			rootKeyNode = (String) dbObj.get("hostId");
			rootKeyVol = (String) dbObj.get("volId");

		}
		for (int i = 0; i < collectionLists.size(); i++) {
			long p1 = Long.parseLong(collectionLists.get(i).getInstanceID());
			if (p1 >= lInst) {
				if (p1 != lInst) {
					return i;
				} else {
					colPos = i;
				}

				if (bBase == collectionLists.get(i).isBaseCollection()) {
					if (isFilterCriteriaMatching((collectionLists.get(i))
							.getFilterCriteria(), rootKeyNode, rootKeyVol)) {
						(collectionLists.get(i))
								.getFilterCriteria()
								.add("_id",
										com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.FilterOp.getFilterOp(">"),
										new Object[] { seedKey });
						return i;
					}
				}
			}
		}

		return colPos;
	}

	/**
	 * Keyset paging: collections are sorted by numeric instance id, an _id sort is added to the
	 * criteria, and reading starts at the seed's collection and moves to the next index each pass
	 * rather than relocating by counts.
	 */
	@Override
	public List<? extends DTOBase> query(DTOBase dtoBase,
			FilterCriteria filterCriteria, int dataSize, String seedKey) {

		FilterCriteria criteriaForQuery = new FilterCriteria();
		if (filterCriteria != null) {
			criteriaForQuery = FilterCriteria.getClone(filterCriteria);
		}

		List<CollectionInfoForQuery> collectionLists = getCollectionListForQuery(criteriaForQuery);
		addMongoIDSorting(criteriaForQuery);

		if (collectionLists != null && collectionLists.size() > 1) {
			// Ascending by numeric instance id; because Collections.sort is stable, base and
			// version entries with the same id keep their relative order.
			Collections.sort(collectionLists,
					new Comparator<CollectionInfoForQuery>() {
						@Override
						public int compare(CollectionInfoForQuery obj1,
								CollectionInfoForQuery obj2) {
							Long p1 = Long.parseLong(obj1.getInstanceID());
							Long p2 = Long.parseLong(obj2.getInstanceID());
							if (p1 > p2) {
								return 1;
							} else if (p1 < p2) {
								return -1;
							}
							return 0;
						}

					});
		}

		int posToStart = getCollectionPosBasedOnSeed(collectionLists, seedKey);
		boolean hasMoreData = true;
		List data = new ArrayList();

		boolean hasDataFromMultipleColl = false;
		int dataCountReq = dataSize;
		int dataSkipCount = 0;

		Document sortObj = getSortFields(criteriaForQuery.getSortKeys());
		while (hasMoreData) {

			// Past the last collection, the rows gathered so far are returned.
			DBCollectionInfo info = posToStart < collectionLists.size() ? new DBCollectionInfo(
					collectionLists.get(posToStart), 0L) : null;
			if (info == null) {
				hasMoreData = false;
				break;
			}

			MongoCursor<Document> dbCursor = null;
			try {
				dbCursor = getDBCursorMatchingCriteria(info, criteriaForQuery,
						(int) info.getStartPos(), dataCountReq, sortObj)
						.cursor();
				List response = buildDataFromIteratorWithCollectionName(
						dtoBase.getClass(), dbCursor, info.getInfoObj()
								.getCustomInstanceStr());
				// As in the positional query, a short read carries the remaining need to the next
				// collection, and a full first read is returned directly.
				if (response.size() < dataCountReq) {
					hasDataFromMultipleColl = true;
					data.addAll(response);
					dataSkipCount = dataSkipCount + response.size();
					dataCountReq = dataCountReq - response.size();
				} else if (hasDataFromMultipleColl) {
					data.addAll(response);
					return data;
				} else {
					return response;
				}

				posToStart++;
			} finally {
				closeCursor(dbCursor);
			}
		}
		return data;
	}

	/**
	 * True only when both root values are non-null, both hostId and volId filters exist, and the
	 * value list of the first entry of each contains the matching value; otherwise false.
	 */
	private boolean isFilterCriteriaMatching(FilterCriteria filter,
			String rootObj1, String rootObj2) {

		boolean matchFound = false;
		if (filter != null && rootObj1 != null && rootObj2 != null) {

			List<FilterValue> filterValueNode = filter
					.getFilterOpValues("hostId");
			List<FilterValue> filterValueVol = filter
					.getFilterOpValues("volId");

			if (filterValueNode != null && filterValueVol != null) {
				return (filterValueNode.get(0).getValues().contains(rootObj1) && filterValueVol
						.get(0).getValues().contains(rootObj2));
			}
		}

		return matchFound;

	}

	@Override
	public void insert(DTOBase dtoBase,
			FilterCriteria.CollectionCriteria collectionCritieria) {
		// Collection-type-specific writes are rejected; notSupported logs the message and this
		// method throws the result.
		throw notSupported("insert", collectionCritieria);

	}

	/**
	 * Builds and logs the localized message naming the operation and collection criteria, and
	 * returns the exception so the caller decides to throw it.
	 */
	private XSBException notSupported(String op,
			CollectionCriteria collectionCritieria) {

		String msg = getMsgRes().getMessage(
				LogMessages.OPERATION_NOT_SUPPORTED.name(),
				new Object[] { op, collectionCritieria },
				XSBEnv.getLogLocale());
		logger.info(msg);
		return new XSBException(msg);
	}

	@Override
	public void insert(DTOBase[] dtoBaseAarray,
			FilterCriteria.CollectionCriteria collectionCritieria) {

		// Rejected in the same way as the single-object insert with collection criteria.
		throw notSupported("insert", collectionCritieria);

	}

	@Override
	public void save(DTOBase objToSave,
			FilterCriteria.CollectionCriteria collectionCritieria) {
		// Rejected; writes go only through the session-based save methods.
		throw notSupported("save", collectionCritieria);

	}

	@Override
	public void save(DTOBase[] objListToSave,
			FilterCriteria.CollectionCriteria collectionCritieria) {
		// Rejected; arrays are saved only through the session-based save method.
		throw notSupported("save", collectionCritieria);

	}

	@Override
	public <T> List<T> getDistinctRecords(String type, String filedName,
			CollectionCriteria collectionCritieria,
			FilterCriteria findCriteria, Class<T> entityClass) {
		// Always returns an empty list, whatever the arguments.
		return Collections.EMPTY_LIST;
	}



}
