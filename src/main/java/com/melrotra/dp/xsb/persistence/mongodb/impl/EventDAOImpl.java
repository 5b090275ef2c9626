package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBModule;
import com.melrotra.dp.xsb.commons.XSBOperation;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.persistence.dao.EventDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.EventDTO;
import com.melrotra.dp.xsb.persistence.dto.EventSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EventSearchDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * MongoDb implementation of EventDAO interface.
 *
 */
@Repository
public class EventDAOImpl extends DBEntityDAOImpl<EventDTO> implements
		EventDAO {
	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(EventDAOImpl.class);

	/**
	 * Constant for regex case insensitive option.
	 */
	private static final char REGEX_OPT_CASE_INSENSITIVE = 'i';

	/**
	 * MongoDB Event field names
	 */
	private static final String EVENT_ID = "entityId";
	private static final String EVENT_TIME = "eventTime";
	private static final String EVENT_TYPE = "type";
	private static final String EVENT_NAME = "name";
	private static final String EVENT_CATEGORY = "category";
	private static final String EVENT_STATUS = "status";
	private static final String EVENT_MODULE = "module";
	private static final String EVENT_SESSIONID = "sessionId";
	private static final String EVENT_THREADID = "threadId";
	private static final String EVENT_POLICYID = "policyId";
	private static final String EVENT_JOBSESSIONID = "jobsessionId";
	private static final String EVENT_JOBID = "jobId";
	private static final String EVENT_TASKID = "jobsessionTaskId";
	private static final String EVENT_USER = "user";
	private static final String EVENT_SERVER = "server";
	private static final String EVENT_HOST = "host";
	private static final String EVENT_SOURCE = "source";
	private static final String EVENT_TARGET = "target";
	private static final String EVENT_INFO = "info";
	private static final String EVENT_RC = "rc";
	private static final String EVENT_PARAM = "param";
	private static final String EVENT_PRIORITY = "priority";

	private static final String EVENT_OPERATION = "operation";

	/**
	 * Constant for case insensitive option.
	 */
	private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";

	/**
	 * Minimum number of criteria for search request.
	 */
	private static final int MINIMUM_QUERY_CRITERIA = 1;

	/**
	 * Minimum number of update fields for update request.
	 */
	private static final int MINIMUM_UPDATE_CRITERIA = 1;

	/**
	 * Default expiry period.
	 */
	private static final Long EXPIREDAYS = 180L;

	/**
	 * Flag to use Mongo native objects vs Spring objects.
	 */
	private boolean useNative = true;

	/**
	 * Retention time for log entries.
	 */
	@Autowired
	@Value("${mongodb.eventLogRetention}")
	private String eventLogRetention;

	/**
	 * i18n Message source.
	 */
	@Autowired
	private MessageSource messageResource;

	/**
	 * Default locale.
	 */
	private Locale locale = Locale.US;

	/**
	 * Converts a MongoDB event entry into a Java object.
	 */

	public static class EventSearchMapper implements
			BsonMapper<EventSearchDTO> {
		@Override
		public EventSearchDTO mapObject(final Document dbObj) {
			// Maps one stored event document. eventTime is stored as a long and becomes a Date,
			// and _id becomes the UUID string.
			final EventSearchDTO x = new EventSearchDTO();
			x.setUUID(DBEntityDAOImpl.getStringValue(dbObj, "_id"));
			x.setId(DBEntityDAOImpl.getLongValue(dbObj, EVENT_ID));
			x.setType(DBEntityDAOImpl.getStringValue(dbObj, EVENT_TYPE));
			x.setName(DBEntityDAOImpl.getStringValue(dbObj, EVENT_NAME));
			x.setEventTime(DBEntityDAOImpl.getLongToDateValue(dbObj, EVENT_TIME));
			x.setCategory(DBEntityDAOImpl.getStringValue(dbObj, EVENT_CATEGORY));
			x.setSessionId(DBEntityDAOImpl.getStringValue(dbObj, EVENT_SESSIONID));
			x.setThreadId(DBEntityDAOImpl.getStringValue(dbObj, EVENT_THREADID));
			x.setPolicyId(DBEntityDAOImpl.getStringValue(dbObj, EVENT_POLICYID));
			x.setJobId(DBEntityDAOImpl.getLongValue(dbObj, EVENT_JOBID));
			x.setJobsessionTaskId(DBEntityDAOImpl.getLongValue(dbObj, EVENT_TASKID));
			x.setJobsessionId(DBEntityDAOImpl.getLongValue(dbObj, EVENT_JOBSESSIONID));
			x.setPriority(DBEntityDAOImpl.getLongValue(dbObj, EVENT_PRIORITY));
			x.setOperation(DBEntityDAOImpl.getStringValue(dbObj, EVENT_OPERATION));
			x.setStatus(DBEntityDAOImpl.getStringValue(dbObj, EVENT_STATUS));
			x.setModule(DBEntityDAOImpl.getStringValue(dbObj, EVENT_MODULE));
			x.setUser(DBEntityDAOImpl.getStringValue(dbObj, EVENT_USER));
			x.setServer(DBEntityDAOImpl.getStringValue(dbObj, EVENT_SERVER));
			x.setHost(DBEntityDAOImpl.getStringValue(dbObj, EVENT_HOST));
			x.setSource(DBEntityDAOImpl.getStringValue(dbObj, EVENT_SOURCE));
			x.setTarget(DBEntityDAOImpl.getStringValue(dbObj, EVENT_TARGET));
			x.setInfo(DBEntityDAOImpl.getStringValue(dbObj, EVENT_INFO));
			x.setRc(DBEntityDAOImpl.getStringValue(dbObj, EVENT_RC));

			x.setParameters(DBEntityDAOImpl.getObjectListValue(dbObj, EVENT_PARAM));
			return x;
		}
	}

	/**
	 * Constructor for this class.
	 */
	public EventDAOImpl() {
		// myDTO names the collection. Every query here uses myDTO.name(), the "EVENT" collection,
		// and it also sets the type on thrown XSBDAOExceptions.
		myDTO = DTOType.EVENT;
	}

	/**
	 * Method to set flag useNative.
	 *
	 * @param useNative
	 *            true to use Mongo native queries.
	 */
	public void setUseNative(boolean useNative) {
		this.useNative = useNative;
	}

	private void resetQueryStatus(final EventSearchCriteria sC) {
		// A result count of -1 marks the search as ended.
		sC.setResultCount(-1L);
	}

	/**
	 * Method to perform native query for EventSearchCriteria search.
	 *
	 * @param sC
	 *            EventSearchCriteria object.
	 * @param qC
	 *            QueryCriteria object
	 * @return Document query object.
	 */
	private Document nativeQueryBuilder(final EventSearchCriteria sC,
			final QueryCriteria qC) {
		final Document q = new Document();
		addCriteriaForEventIdLimit(sC, q);
		addCriteriaForEventTime(sC, q);
		addCriteriaForEventCategory(sC, q, qC);
		addCriteriaForSearchObject(sC, q, qC);
		// This runs after the range step, so a positive event id replaces any id range or maximum
		// sequence number on the same key with an exact match.
		addCriteriaForEventId(sC, q, qC);
		// The UUID is recorded only in QueryCriteria and never put into q. Searches and counts
		// therefore ignore it, while delete by criteria can still select on _id.
		addCriteriaForUUID(sC, qC);
		return q;
	}

	/**
	 * Adds native query for beginning and ending event Id query.
	 *
	 */
	private void addCriteriaForEventIdLimit(final EventSearchCriteria sC,
			final Document q) {
		final Long eventIdGreaterThan = sC.getEventIdGreaterThan();
		final Long eventIdLessThan = sC.getEventIdLessThan();
		if ((eventIdGreaterThan != null) && (eventIdLessThan != null)) {
			// Both bounds are inclusive, so 10 and 20 select ids 10 through 20.
			q.put(EVENT_ID, new Document("$gte", eventIdGreaterThan)
					.append("$lte", eventIdLessThan));
			final Object[] params = { eventIdGreaterThan, eventIdLessThan };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_EVENT_ID_GTE_LTE.name(),
					params, locale, sC.getLogLevel());
		} else if (eventIdGreaterThan != null) {
			q.put(EVENT_ID, new Document("$gte", eventIdGreaterThan));
			final Object[] params = { eventIdGreaterThan };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_EVENT_ID_GTE.name(),
					params, locale, sC.getLogLevel());
		} else if (eventIdLessThan != null) {
			q.put(EVENT_ID, new Document("$lte", eventIdLessThan));
			final Object[] params = { eventIdLessThan };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_EVENT_ID_LTE.name(),
					params, locale, sC.getLogLevel());
		}

		// A positive maximum sequence number replaces any event Id range above
		final long mxN = sC.getMaxSeqNo();
		if (mxN > 0) {
			q.put(EVENT_ID, new Document("$lte", mxN));
			final Object[] params = { mxN };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_SEQUENCE_NO.name(), params,
					locale, sC.getLogLevel());
		}
	}

	/**
	 * Adds native query for event Id query.
	 *
	 */
	private void addCriteriaForEventId(final EventSearchCriteria sC,
			final Document q, final QueryCriteria qC) {
		final Long id = sC.getEventId();
		if ((id != null) && (id > 0L)) {
			q.put(EVENT_ID, id);
			qC.incCriteriaCount();
			qC.setQueriedName(EVENT_ID);
			qC.setQueriedValue(id);
		}
	}

	/**
	 * Records event UUID (Mongo ID) as selection criteria.
	 *
	 */
	private void addCriteriaForUUID(final EventSearchCriteria sC,
			final QueryCriteria qC) {
		final String id = sC.getUUID();
		if (id != null) {
			final Object[] params = { id };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_SEQUENCE_NO.name(), params,
					locale, sC.getLogLevel());
			qC.incCriteriaCount();
			qC.setQueriedName("_id");
			qC.setQueriedValue(id);
		}
	}

	/**
	 * Adds native query for event time match.
	 *
	 */
	private void addCriteriaForEventTime(final EventSearchCriteria sC,
			final Document q) {
		final Date eventTimeGreaterThan = sC.getEventLaterThan();
		final Date eventTimeLessThan = sC.getEventEarlierThan();
		if ((eventTimeGreaterThan != null) && (eventTimeLessThan != null)) {
			// Both bounds are inclusive ($gte/$lte) despite the later/earlier names. They compare
			// the stored long millisecond values taken from Date.getTime().
			q.put(EVENT_TIME, new Document("$gte",
					eventTimeGreaterThan.getTime()).append("$lte",
					eventTimeLessThan.getTime()));
			final Object[] params = { eventTimeGreaterThan, eventTimeLessThan };
			logDebug(
					logger,
					messageResource,
					LogMessages.MONGO_QUERY_BUILDER_DATE_EVENT_GTE_LTE.name(),
					params, locale, sC.getLogLevel());
		} else if (eventTimeGreaterThan != null) {
			q.put(EVENT_TIME, new Document("$gte", eventTimeGreaterThan
					.getTime()));
			final Object[] params = { eventTimeGreaterThan };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_DATE_EVENT_GTE.name(),
					params, locale, sC.getLogLevel());
		} else if (eventTimeLessThan != null) {
			q.put(EVENT_TIME, new Document("$lte", eventTimeLessThan
					.getTime()));
			final Object[] params = { eventTimeLessThan };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_DATE_EVENT_LTE.name(),
					params, locale, sC.getLogLevel());
		}
	}

	/**
	 * Adds native query for event category match.
	 *
	 */
	private void addCriteriaForEventCategory(final EventSearchCriteria sC,
			final Document q, final QueryCriteria qC) {

		final List<String> cList = sC.getCategories();
		final int n = ((cList == null) ? 0 : cList.size());

		if (n > 0) {
			if (n > 1) {
				// More than one category uses $in, while a single category is an exact match.
				// QueryCriteria records only the first entry.
				q.put(EVENT_CATEGORY, new Document("$in", cList));
			} else {
				q.put(EVENT_CATEGORY, cList.get(0));
			}
			final Object[] params = { cList.toString() };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_EVENT_CATEGORY.name(),
					params, locale, sC.getLogLevel());

			qC.incCriteriaCount();
			qC.setQueriedName(EVENT_CATEGORY);
			qC.setQueriedValue(cList.get(0));
		}
	}

	/**
	 * Adds native query for event type match.
	 *
	 */
	private void addCriteriaForEventType(final EventSearchCriteria sC,
			final Document q, final QueryCriteria qC) {
		final List<String> tList = sC.getTypes();
		final int n = ((tList == null) ? 0 : tList.size());

		if (n > 0) {
			if (n > 1) {
				// More than one type uses $in, while a single type is an exact match.
				// QueryCriteria records only the first entry.
				q.put(EVENT_TYPE, new Document("$in", tList));
			} else {
				q.put(EVENT_TYPE, tList.get(0));
			}
			final Object[] params = { tList.toString() };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_EVENT_TYPE.name(), params,
					locale, sC.getLogLevel());

			qC.incCriteriaCount();
			qC.setQueriedName(EVENT_TYPE);
			qC.setQueriedValue(tList.get(0));
		}
	}

	/**
	 * Adds native query for event type include/exclude filter.
	 *
	 */
	private void addCriteriaForSearchObject(final EventSearchCriteria sC,
			final Document q, final QueryCriteria qC) {
		final EventSearchCriteria.EventSearchObject searchObj = sC
				.getFilterSearchObject();
		if (searchObj == null) {

			// With no filter object, type comes from the plain list.
			// nativeQueryBuilder has already added the category.
			addCriteriaForEventType(sC, q, qC);
		} else {
			final List<String> inList = searchObj.getIncludeList();
			final List<String> exList = searchObj.getExcludeList();

			// The addition of the $nin filter:
			if ((exList != null) && (exList.size() > 0)) {
				q.put(EVENT_TYPE, new Document("$nin", exList));
				final Object[] params = { exList.toString() };
				logDebug(logger, messageResource,
						LogMessages.MONGO_QUERY_BUILDER_EXCLUDE_TYPES.name(),
						params, locale, sC.getLogLevel());
				qC.incCriteriaCount();
				qC.setQueriedName(EVENT_TYPE);
				qC.setQueriedValue(new Document("$nin", exList));
			}

			final int n = ((inList == null) ? 0 : inList.size());

			// With an exclude filter on the same EVENT_TYPE key, the include list is added to its
			// $nin condition. Both lists still add to the criteria count.
			if (n > 0) {
				if ((exList != null) && (exList.size() > 0)) {
					((Document) q.get(EVENT_TYPE)).put("$in", inList);
				} else if (n > 1) {
					q.put(EVENT_TYPE, new Document("$in", inList));
				} else {
					q.put(EVENT_TYPE, inList.get(0));
				}
				final Object[] params = { inList.toString() };
				logDebug(logger, messageResource,
						LogMessages.MONGO_QUERY_BUILDER_INCLUDE_TYPES.name(),
						params, locale, sC.getLogLevel());
				qC.incCriteriaCount();
				qC.setQueriedName(EVENT_TYPE);
				qC.setQueriedValue(inList.get(0));
			}
		}
	}

	/**
	 * Builds sort instruction from SortCriteria list.
	 *
	 * @param sC
	 *            EventSearchCriteria object.
	 * @return Document sort object.
	 */
	private Document nativeSortBuilder(final EventSearchCriteria sC) {
		final Document s = new Document();

		final List<SortCriteria> scList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = 0;
		n = ((scList == null) ? 0 : scList.size());
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				criteria = scList.get(i);
				final String fieldName = criteria.getFieldName();
				// Document keeps insertion order, so sort priority follows list order. A
				// repeated field name overwrites its direction but keeps its first position. An
				// empty list gives an empty sort.
				s.put(fieldName, criteria.isSortAscending() ? 1 : -1);
			}
		}
		return s;
	}

	/*
	 * Builds Query from EventSearchCriteria.
	 * @param sC EventSearchCriteria object.
	 * @return Query object to be used for search.
	 */

	private Query queryBuilder(final EventSearchCriteria sC) {
		// The returned Query carries no criteria, so the non-native count and search match every
		// document. The pattern is only logged.
		final Query q = new Query();
		// native query support is used instead; only the pattern is logged
		final String p = sC.getMatchesPattern();
		if (p != null) {
			String caseSensitive = "CASE_INSENSITIVE";
			final StringBuffer sb = new StringBuffer();
			if (!sC.isCaseSensitive()) {
				sb.append(REGEX_OPT_CASE_INSENSITIVE);
				caseSensitive = "CASE_INSENSITIVE";
			}
			final String o = sb.toString();
			final Object[] params = { p, o, caseSensitive };
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_EVENT_PATTERN.name(),
					params, locale, sC.getLogLevel());
		}
		return q;
	}

	/**
	 * Executes search query.
	 *
	 * @param query
	 *            Query object.
	 * @return List of EventSearchDTO objects with data.
	 */
	protected List<EventSearchDTO> executeQuery(final Query query) {
		Object[] params = { myDTO.name() };
		logDebug(logger, messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(), params, locale);
		try {
			final List<EventSearchDTO> xList = mongoOps.find(query,
					EventSearchDTO.class, myDTO.name());
			return xList;
		} catch (final Exception e) {
			final XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * Executes search query.
	 * 
	 * @param query
	 *            DBOBject query object.
	 * @param orderBy
	 *            Document sort object.
	 * @param start
	 *            Starting record.
	 * @param max
	 *            Maximum number of records to retrieve.
	 * @param exactName
	 *            name of the exact phrase.
	 * @return List of EventSearchDTO objects with data.
	 */

	protected List<EventSearchDTO> executeNativeQuery(final Document query,
			final Document orderBy, final int start, final int max,
			final String exactName) {
		Object[] params = { myDTO.name() };
		logDebug(logger, messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(), params, locale);
		final BsonMapper<EventSearchDTO> mapper = new EventSearchMapper();
		int sk = 0;
		// Negative start positions are treated as 0.
		if (start > 0) {
			sk = start;
		}
		MongoCursor<Document> cursor = null;
		try {
			final MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			// In MongoDB a limit of 0 leaves the result unbounded. The cursor is closed in the
			// finally block on every path.
			cursor = collection.find(query).sort(orderBy).skip(sk).limit(max).iterator();
			final List<EventSearchDTO> xList = new ArrayList<EventSearchDTO>();
			if (null == exactName) {
				while (cursor.hasNext()) {
					xList.add(mapper.mapObject(cursor.next()));
				}
			} else {
				while (cursor.hasNext()) {
					final Document dbObj = cursor.next();
					xList.add(mapper.mapObject(dbObj));
				}
			}
			return xList;
		} catch (final Exception e) {
			final XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Retrieves column names of events entity.
	 */
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	/**
	 * Creates new event in MongoDB.
	 *
	 * @param domainObj
	 *            event to create
	 * @return document id of the created event
	 */

	@Override
	public Object create(final EventDTO domainObj) {
		// A caller-supplied id is kept, and only a null id draws the next sequence value. The
		// passed DTO is modified in place.
		Long kID = domainObj.getId();
		if (kID == null) {
			kID = getNextId();
			domainObj.setId(kID);
		}
		if (domainObj.getEventTime() == null) {
			domainObj.setEventTime(new java.util.Date());
		}

		setExpiresAt(domainObj);

		return createWithObjectId(domainObj);
	}

	/**
	 * Retrieves an event object from MongoDB given id.
	 *
	 */
	@Override
	public EventDTO read(final Object id) {
		// This reads by Mongo document id (_id), whereas getEvent reads by the numeric entityId.
		return readByDocumentId(id, "_id");
	}

	/**
	 * Retrieves an event object from MongoDB given event id.
	 *
	 * @param id
	 *            event id
	 * @return EventDTO
	 */

	public EventDTO getEvent(final Long id) {
		return readByDocumentId(id, EVENT_ID);
	}

	/**
	 * Retrieves a single event in MongoDB given name of object.
	 *
	 * @param name
	 *            event name
	 * @return EventDTO
	 */

	@Override
	public EventDTO readByName(final String name) {
		return readByDocumentName(name);
	}

	/**
	 * Deletes existing event in MongoDB given id.
	 *
	 * @param id
	 *            Event ID
	 */
	public void delete(final Object id) {
		deleteByDocumentId(id, "_id");
	}

	/**
	 * Deletes existing event in MongoDB given name.
	 *
	 * @param name
	 *            Event name
	 */
	public void deleteByName(final String name) {
		deleteByDocumentName(name);
	}

	/***
	 * Gets list of all event objects.
	 *
	 * @return List of Event objects.
	 */
	public List<EventDTO> listAll() {
		return listAllDocuments();
	}

	public long getSearchResultsCount(final EventSearchCriteria searchCriteria) {
		long resultCount = 0L;
		// useNative defaults to true. The non-native path applies no filters; see queryBuilder.
		if (useNative) {
			final Document q = nativeQueryBuilder(searchCriteria,
					new QueryCriteria());
			resultCount = nativeCount(q);
		} else {
			final Query q = queryBuilder(searchCriteria);
			resultCount = count(q);
		}
		final Object[] params = { resultCount };
		logDebug(logger, messageResource,
				LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), params, locale,
				searchCriteria.getLogLevel());

		return resultCount;
	}

	public long getTotalFileCount() {
		final MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
		final long totalCount = collection.countDocuments();
		Object[] params = { totalCount };
		logDebug(logger, messageResource,
				LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), params, locale);
		return totalCount;
	}

	public List<EventSearchDTO> executeSearch(
			final EventSearchCriteria searchCriteria, final long startPos) {
		List<EventSearchDTO> xList = null;
		if (useNative) {
			final Document q = nativeQueryBuilder(searchCriteria,
					new QueryCriteria());
			final Document s = nativeSortBuilder(searchCriteria);
			// The int cast wraps start positions above Integer.MAX_VALUE.
			xList = executeNativeQuery(q, s, (int) startPos,
					searchCriteria.getChunkSize(),
					searchCriteria.getExactPhrase());
		} else {
			long sk = 0L;
			if (startPos > 0) {
				sk = startPos;
			}
			final Query q = queryBuilder(searchCriteria);
			// Negative start positions are treated as 0. The int cast wraps values above
			// Integer.MAX_VALUE.
			q.skip((int) sk);
			q.limit(searchCriteria.getChunkSize());
			xList = executeQuery(q);
		}
		final Object[] params = { xList.size() };
		logDebug(logger, messageResource,
				LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), params, locale,
				searchCriteria.getLogLevel());

		return xList;
	}

	public void endSearch(final EventSearchCriteria searchCriteria) {
		resetQueryStatus(searchCriteria);
		logDebug(logger, messageResource,
				LogMessages.MONGO_QUERY_TERMINATED.name(), null, locale,
				searchCriteria.getLogLevel());
	}

	public long delete(final EventSearchCriteria sC) {
		long deletedCount = 0L;
		final QueryCriteria qC = new QueryCriteria();
		final Document nq = nativeQueryBuilder(sC, qC);
		final int criCount = qC.getCriteriaCount();
		// Exactly one counted criterion is required, not at least one. Event id range, event time
		// and maximum sequence number filters add nothing to the count, so a request with only
		// those is rejected, and so is a request with two counted filters.
		if (criCount != MINIMUM_QUERY_CRITERIA) {
			final Object[] params = { criCount, MINIMUM_QUERY_CRITERIA };
			final String reason = messageResource.getMessage(
					LogMessages.MONGO_SELECTION_CRITERIA.name(), params, locale);
			final XSBDAOException ex = new XSBDAOException(reason, myDTO);
			throw ex;
		} else {
			final Object[] params = { myDTO.name() };
			logDebug(logger, messageResource,
					LogMessages.MONGO_EXECUTE_DELETE.name(), params, locale,
					sC.getLogLevel());
			final String field = qC.getQueriedName();
			final Object id = qC.getQueriedValue();
			// If no field or value was recorded, nothing is deleted and the returned count stays
			// 0.
			if ((id != null) && (field != null)) {
				final Object[] deleteParams = { field, id };
				logDebug(logger, messageResource,
						LogMessages.MONGO_DELETE_CRITERIA.name(), deleteParams,
						locale, sC.getLogLevel());
				// Only the single field recorded in QueryCriteria, with its condition from the
				// native query built above, selects the documents to delete. The rest of that
				// query is not applied. A category or type list deletes by every entry.
				final Query q = Query.query(Criteria.where(field).is(nq.containsKey(field) ? nq.get(field) : id));
				deletedCount = deleteByDocumentQuery(q);
			}
		}
		final Object[] dParams = { deletedCount };
		logDebug(logger, messageResource,
				LogMessages.MONGO_DELETE_COUNT.name(), dParams, locale,
				sC.getLogLevel());
		return deletedCount;
	}

	/**
	 * Updates an event object in MongoDB.
	 *
	 * @param domainObj
	 *            event to update
	 */

	@Override
	public void update(final EventDTO domainObj) {
		updateWithAutoInsert(domainObj);
	}

	/**
	 * Prepare the update object.
	 *
	 * @param update
	 *            EventDTO holding the field updates
	 */

	private Update getUpdateSpec(final EventDTO update) {
		final Update u = new Update();
		final Iterator<Map.Entry<EventDTO.EventUpdatableField, Object>> iter = update
				.getUpdates().entrySet().iterator();
		while (iter.hasNext()) {
			final Map.Entry<EventDTO.EventUpdatableField, Object> me = iter.next();
			// Each entry becomes a $set on its field name.
			u.set(me.getKey().getFieldName(), me.getValue());
		}
		return u;
	}

	/**
	 * Updates an event object in MongoDB given eventId and field updates.
	 *
	 * @param eventId
	 *            event id
	 * @param update
	 *            EventDTO holding the field updates
	 */

	public EventDTO updateEvent(final Long eventId, final EventDTO update) {
		// A null update counts as zero fields, so the exception is thrown before getUpdates is
		// called on it below.
		final int c = (update == null) ? 0 : update.getUpdates().size();
		if (c < MINIMUM_UPDATE_CRITERIA) {
			final Object[] params = { c, MINIMUM_UPDATE_CRITERIA };
			final String reason = messageResource.getMessage(
					LogMessages.MONGO_UPDATE_MIN_FIELD.name(), params, locale);
			final XSBDAOException ex = new XSBDAOException(reason, myDTO);
			throw ex;
		}
		final Update u = getUpdateSpec(update);
		Object[] params = { myDTO.name() };
		logDebug(logger, messageResource,
				LogMessages.MONGO_EXECUTE_UPDATE.name(), params, locale);
		final String field = EVENT_ID;
		final Object id = eventId;
		params = new Object[] { field, id, update.getUpdates() };
		logDebug(logger, messageResource,
				LogMessages.MONGO_UPDATE_CRITERIA.name(), params, locale);
		final Query q = Query.query(Criteria.where(field).is(id));
		updateDocumentByQuery(q, u);
		// This returns the event re-read from the collection after the update, not the passed DTO.
		return readByDocumentId(eventId, EVENT_ID);
	}

	public long getTotalEventCount() {
		final MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
		final long totalCount = collection.countDocuments();
		final Object[] params = { totalCount };
		logDebug(logger, messageResource,
				LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), params, locale);
		return totalCount;
	}

	protected List<EventSearchDTO> executeNativeQuery(final Document query,
			final Document orderBy, final Integer start, final Integer count) {
		Object[] params = { myDTO.name() };
		logDebug(logger, messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(), params, locale);
		int sk = 0;
		// start and count are unboxed here and in the page step, so a null argument throws
		// NullPointerException before any query runs.
		if (start > 0) {
			sk = start;
		}
		Integer page = null;
		if (count > 0) {
			// Page numbers are 1-based. For example, start 40 with count 20 gives page 3, and
			// start 45 also gives page 3 through integer division. A count of 0 leaves page null
			// and the limit unbounded.
			page = (start / count) + 1;
		}
		final BsonMapper<EventSearchDTO> mapper = new EventSearchMapper();
		// The total counts every document matching the query, not just this page, and is copied
		// onto each returned DTO. It is taken before the cursor opens, so it can differ from the
		// page if documents change in between.
		final Long total = nativeCount(query);
		MongoCursor<Document> cursor = null;
		try {
			final MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).iterator();
			final List<EventSearchDTO> xList = new ArrayList<EventSearchDTO>();
			while (cursor.hasNext()) {
				final EventSearchDTO dto = mapper.mapObject(cursor.next());
				dto.setTotal(total);
				dto.setPage(page);
				xList.add(dto);
			}
			return xList;
		} catch (final Exception e) {
			final XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Search for events based on given criteria.
	 *
	 * @param searchCriteria
	 *            search criteria
	 */

	public List<EventSearchDTO> searchEvents(
			final EventSearchCriteria searchCriteria) {
		final Document q = nativeQueryBuilder(searchCriteria,
				new QueryCriteria());
		final Document s = nativeSortBuilder(searchCriteria);
		return executeNativeQuery(q, s, Integer.valueOf(searchCriteria.getStartIndex()),
				Integer.valueOf(searchCriteria.getRequestCount()));

	}

	/**
	 * Delete an event given eventId.
	 *
	 * @param eventId
	 *            event id
	 */

	public void deleteEvent(final Long eventId) {
		deleteByDocumentId(eventId, EVENT_ID);
	}

	/**
	 * Adds an event to MongoDB.
	 *
	 * @param domainObj
	 *            event to add
	 * @return event id
	 */

	public java.lang.Long addEvent(EventDTO domainObj) {
		Long kID = domainObj.getId();
		if (kID == null) {
			kID = getNextId();
			domainObj.setId(kID);
		}
		if (domainObj.getEventTime() == null) {
			domainObj.setEventTime(new java.util.Date());
		}

		setExpiresAt(domainObj);
		createWithObjectId(domainObj);
		// This returns the numeric event id, whereas create returns the document id from
		// createWithObjectId.
		return kID;
	}

	/**
	 * List of available Log entry categories
	 *
	 */

	public List<String> listEventCategories() {
		final List<String> xList = new ArrayList<String>();
		for (final XSBCategory x : XSBCategory.values()) {
			xList.add(x.name());
		}
		return xList;
	}

	/**
	 * List of available Log entry type values.
	 *
	 */
	public List<String> listEventTypes() {
		final List<String> xList = new ArrayList<String>();
		for (final XSBMessageType x : XSBMessageType.values()) {
			xList.add(x.name());
		}
		return xList;
	}

	/**
	 * List of available Log entry module values.
	 *
	 */
	public List<String> listEventModules() {
		final List<String> xList = new ArrayList<String>();
		for (final XSBModule x : XSBModule.values()) {
			xList.add(x.name());
		}
		return xList;
	}

	/**
	 * List of available Log entry operations.
	 *
	 */
	public List<String> listEventOperations() {
		final List<String> xList = new ArrayList<String>();
		for (final XSBOperation x : XSBOperation.values()) {
			xList.add(x.name());
		}
		return xList;
	}

	/**
	 * List of available Log entry status values.
	 *
	 */
	public List<String> listEventStatuses() {
		final List<String> xList = new ArrayList<String>();
		for (final XSBStatus x : XSBStatus.values()) {
			xList.add(x.name());
		}
		return xList;
	}

	/**
	 * List of sortable fields.
	 *
	 */
	public List<String> listEventSortFields() {
		final List<String> xList = new ArrayList<String>();
		for (final EventSearchCriteria.SortableField x : EventSearchCriteria.SortableField
				.values()) {
			// Names are lower-cased with the JVM default locale.
			xList.add(x.name().toLowerCase());
		}
		return xList;
	}

	/**
	 * List of updatable fields.
	 *
	 */
	public List<String> listEventUpdateFields() {
		final List<String> xList = new ArrayList<String>();
		for (final EventDTO.EventUpdatableField x : EventDTO.EventUpdatableField
				.values()) {
			// Names are lower-cased with the JVM default locale.
			xList.add(x.name().toLowerCase());
		}
		return xList;
	}

	/**
	 * Logging method for logging log entries.
	 *
     * @param logger
     *            caller.
     * @param mR
     *            Message resource of caller.
	 * @param code
     *            error code.
	 * @param args
     *            parameters for error messages if any.
	 * @param userLocale
     *            user locale for the message.
	 * @param e
	 *            exception to log, may be null.
	 * @param logLevel
	 *            positive for debug, otherwise info.
	 */
	public void logMessage(final Logger logger, final MessageSource mR,
			final String code, final Object[] args, final Locale userLocale,
			final Exception e, final int logLevel) {

		// The message code is in the MDC only for this log call. Afterwards it is set to an empty
		// string rather than removed.
		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), code);
		// The message is resolved even when the chosen log level is disabled.
		final String message = mR.getMessage(code, args, userLocale);

		if (e != null) {
			// A positive level logs at debug, and zero or negative logs at info. A criteria log
			// level of 0 therefore raises query traces to info.
			if (logLevel > 0) {
				logger.debug(message, e);
			} else {
				logger.info(message, e);
			}
		} else {
			if (logLevel > 0) {
				logger.debug(message);
			} else {
				logger.info(message);
			}
		}
		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), "");
	}

	/**
	 * Logging method for logging log entries.
	 *
     * @param logger
     *            caller.
     * @param mR
     *            Message resource of caller.
	 * @param code
     *            error code.
	 * @param args
     *            parameters for error messages if any.
	 * @param userLocale
     *            user locale for the message.
	 */
	public void logInfo(final Logger logger, final MessageSource mR,
			final String code, final Object[] args, final Locale userLocale) {
		logMessage(logger, mR, code, args, userLocale, null, 0);
	}

	/**
	 * Logging method for logging debug log entries.
	 *
	 * @param logger
	 *            caller.
	 * @param mR
	 *            Message resource of caller.
	 * @param code
	 *            error code.
	 * @param args
	 *            parameters for error messages if any.
	 * @param userLocale
	 *            user locale for the message.
	 */
	public void logDebug(final Logger logger, final MessageSource mR,
			final String code, final Object[] args, final Locale userLocale) {
		// A level of 1 always logs at debug.
		logMessage(logger, mR, code, args, userLocale, null, 1);
	}

	/**
	 * Logging method for logging debug log entries.
	 *
	 * @param logger
	 *            caller.
	 * @param mR
	 *            Message resource of caller.
	 * @param code
	 *            error code.
	 * @param args
	 *            parameters for error messages if any.
	 * @param userLocale
	 *            user locale for the message.
	 * @param logLevel
	 *            log level
	 */
	public void logDebug(final Logger logger, final MessageSource mR,
			final String code, final Object[] args, final Locale userLocale,
			final int logLevel) {
		// The level comes from the caller, usually the search criteria; see logMessage for its
		// mapping.
		logMessage(logger, mR, code, args, userLocale, null, logLevel);
	}

	/** Sets the event's expiry from the configured retention, or from its own positive one. */
	private void setExpiresAt(final EventDTO domainObj) {
		Long retention = EXPIREDAYS;
		final String defaultRetention = getEventLogRetention();
		// this could return null or a string that will not parse.
		if (defaultRetention != null) {
			// A non-numeric setting throws NumberFormatException here. Values below 1 become 1
			// day.
			retention = Long.valueOf(defaultRetention);
			if (retention < 1L) {
				retention = 1L;
			}
		}
		final Date now = new Date();
		// 86400000 milliseconds per day
		long expiresAt = now.getTime() + (86400000L * retention);

		// A positive per-event retention overrides the configured one. Zero or negative keeps the
		// configured value.
		if (domainObj.getRetention() > 0) {
			expiresAt = now.getTime()
					+ (86400000L * domainObj.getRetention());
		}
		final Date expireDate = new Date(expiresAt);
		domainObj.setExpiresAt(expireDate);
	}

	public String getEventLogRetention() {
		return eventLogRetention;
	}

	public void setEventLogRetention(final String eventLogRetention) {
		this.eventLogRetention = eventLogRetention;
	}

	public AggregationDTO aggregate(final String filter, final String group,
			final String op, final String sort, final Long skipCount,
			final Long recordCount) {
		return runAggregation(myDTO, filter, group, op, sort, skipCount,
				recordCount);
	}
}
