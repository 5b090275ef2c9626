/*
 * Stores and queries log-message records in MongoDB collections named after the LOGMESSAGE DTO
 * type, optionally suffixed with "_" and a language type. Criteria are turned either into a native
 * BSON filter and sort (nativeQueryBuilder, nativeSortBuilder, executeNativeQuery) or into a
 * Spring Data Query (queryBuilder, executeQuery), chosen by the useNative flag, which defaults to
 * true. Native queries fetch the matching documents, then re-read each one by its _id and stamp it
 * with a page number and the total match count. Writes put UNKNOWN in a missing name and stamp
 * lastUpdate with the current time before handing off to the inherited helpers. Debug output goes
 * through logMessage, which sets an MDC key around each log call and blanks it afterwards.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@SuppressWarnings({"serial"})
@Repository
public class LogMessageDAOImpl extends DBEntityDAOImpl<LogMessageDTO> implements LogMessageDAO {

	static final private Logger logger = LoggerFactory.getLogger(LogMessageDAOImpl.class);

	// Document field names shared by the filter builders, the sort builders, the update builders
	// and LogMessageQueryMapper.
	static final private String NAME = "name";
	static final private String CATEGORY = "category";
	static final private String MESSAGE = "message";
	static final private String MESSAGEID = "messageId";
	static final private String DETAIL = "detail";
	static final private String TYPE = "type";
	static final private String LASTUPDATE = "lastUpdate";
	// Written into the name of any DTO whose name is null in create, update and upsert.
	static final private String NAME_UNKNOWN = "UNKNOWN";
	// CASE_SENSITIVE is only passed as a log argument for pattern matches; the compiled patterns
	// carry no flags.
	static final private String CASE_SENSITIVE = "CASE_SENSITIVE";
	static final private String CASE_INSENSITIVE = "CASE_INSENSITIVE";
	// Logged in place of the pattern when the pattern string is empty and no regex filter is
	// added.
	static final private String PATTERN_STAR = "*";

	// Selects the builder path in getQueryResultsCount and executeQuery(criteria, startPos); the
	// other query methods use one fixed path regardless of this flag.
	private boolean useNative = true;
	
	// Resolves LogMessages key names into debug text, always in the fixed US locale held below.
	@Autowired
	private MessageSource messageResource;
	private Locale locale = Locale.US;

	// Maps a raw document field by field into a LogMessageDTO, taking the string _id as the UUID
	// and the numeric entityId as the id.
	public static class LogMessageQueryMapper implements BsonMapper<LogMessageDTO> {
		@Override
		public LogMessageDTO mapObject(Document dbObj) {
			LogMessageDTO x = new LogMessageDTO();
			x.setUUID(DBEntityDAOImpl.getStringValue(dbObj, "_id"));
			x.setId(DBEntityDAOImpl.getLongValue(dbObj, "entityId"));
			x.setType(DBEntityDAOImpl.getStringValue(dbObj, TYPE));
			x.setName(DBEntityDAOImpl.getStringValue(dbObj, NAME));
			x.setMessage(DBEntityDAOImpl.getStringValue(dbObj, MESSAGE));
			x.setMessageId(DBEntityDAOImpl.getStringValue(dbObj, MESSAGEID));
			x.setDetail(DBEntityDAOImpl.getStringValue(dbObj, DETAIL));
			x.setCategory(DBEntityDAOImpl.getStringValue(dbObj, CATEGORY));
			x.setLastUpdate(DBEntityDAOImpl.getLongValue(dbObj, LASTUPDATE));
			return x;
		}
	}

	// myDTO decides the base collection name that every method in this class reads or writes.
	public LogMessageDAOImpl() {
		super();
		this.myDTO = DTOType.LOGMESSAGE;
	}
	
	public void setUseNative(boolean useNative) {
		this.useNative = useNative;
	}

	// Each helper writes at most one key, and fields on different keys are ANDed by MongoDB. For
	// example, names [a, b] and categories [x] give {name: {$in: [a, b]}, category: "x"}. A later
	// put on the same key replaces the earlier value.
	private Document nativeQueryBuilder(LogMessageQueryCriteria logC) {
		Document q = new Document();

		addCriteriaForName(logC, q);
		addCriteriaForMessage(logC, q);
		addCriteriaForMessageId(logC, q);
		addCriteriaForCategory(logC, q);

		return q;
	}

	// The name list is written first, then a pattern or exact phrase, if present, replaces it.
	// Otherwise the list is written again and a non-empty exclude list replaces it. For example,
	// names [a] with excludeNames [b, c] end as {name: {$nin: [b, c]}}.
	private void addCriteriaForName(LogMessageQueryCriteria logC, Document q) {
		List<String> nameList = logC.getNames();
		// A null list and an empty list both give n = 0, so no name filter comes from the list.
		int n = (nameList == null ? 0 : nameList.size());

		// exact name-list match
		if (n > 0) {
			// A single element becomes a plain equality match; two or more use $in.
			if (n > 1)
				q.put(NAME, new Document("$in", nameList));
			else
				q.put(NAME, nameList.get(0));

			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_LIST.name(), 
					new Object[]{ nameList.toString() }, locale);
		}
		
		String ph = logC.getExactPhrase();
		String p = logC.getMatchesPattern();
		boolean exclusion = logC.isExclusion();

		// pattern match of message name
		if (p != null) {
			// o and caseSensitive only feed the log message; the regex is compiled with no flags
			// and so matches case-sensitively.
			int o = 0;
			String caseSensitive = CASE_SENSITIVE;
			String pat = PATTERN_STAR;
			if (!p.isEmpty()) {
				// An invalid regex makes Pattern.compile throw PatternSyntaxException out of the
				// builder before any query runs.
				Pattern xP = Pattern.compile(p);
				pat = xP.pattern();
				q.put(NAME, xP);
			}
			// The exclusion flag chooses only which log message is written here; the stored regex
			// is the same either way.
			if (exclusion) {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_PATTERN_EXCLUSION.name(),
						new Object[]{ pat, o, caseSensitive }, locale));
			} else {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_PATTERN.name(),
						new Object[]{ pat, o, caseSensitive }, locale));
			}
		} else if (ph != null) {
			// exact phrase match of message name
			if (exclusion) {
				// $ne also matches documents that have no name field at all.
				q.put(NAME, new Document("$ne", ph));
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_EXACT_PHRASE_EXCLUSION.name(),
						new Object[]{ ph }, locale));
			} else {
				q.put(NAME, ph);
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_EXACT_PHRASE.name(),
						new Object[]{ ph }, locale));
			}
		} else {
			// name list match
			nameList = logC.getNames();
			// Recomputed because n was only set inside the first branch's scope of use and is
			// reused below for the exclude list.
			n = (nameList == null ? 0 : nameList.size());
			if (n > 0) {
				if (n > 1)
					q.put(NAME, new Document("$in", nameList));
				else
					q.put(NAME, nameList.get(0));

				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_LIST.name(),
						new Object[]{ nameList.toString() }, locale));
			}

			// name exclusion match
			List<String> excludeNameList = logC.getExcludeNames();
			n = (excludeNameList == null ? 0 : excludeNameList.size());
			// Written after the include list on the same key, so a non-empty exclude list
			// overrides any include list.
			if (n > 0) {
				if (n > 1)
					q.put(NAME, new Document("$nin", excludeNameList));
				else
					q.put(NAME, new Document("$ne", excludeNameList.get(0)));

				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_EXCLUSION.name(),
						new Object[]{ excludeNameList.toString() }, locale));
			}
		}
	}

	// Applies the same precedence as the name helper to the message field: pattern first, then
	// exact phrase, then the include list followed by the exclude list, which replaces it.
	private void addCriteriaForMessage(LogMessageQueryCriteria logC, Document q) {

		// message queries
		String ph = logC.getExactPhraseMessage();
		String p = logC.getPatternMessage();
		boolean exclusion = logC.isExclusionMessage();

		// pattern match of message
		if (p != null) {
			int o = 0;
			String caseSensitive = CASE_SENSITIVE;
			String pat = PATTERN_STAR;
			if (!p.isEmpty()) {
				// An invalid message regex throws PatternSyntaxException here, aborting the whole
				// query build.
				Pattern xP = Pattern.compile(p);
				pat = xP.pattern();
				q.put(MESSAGE, xP);
			}
			// As with names, exclusion only changes the log text; the regex filter is stored
			// unchanged.
			if (exclusion) {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_PATTERN_EXCLUSION.name(),
						new Object[]{ pat, o, caseSensitive }, locale));
			} else {
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_PATTERN.name(),
						new Object[]{ pat, o, caseSensitive }, locale));
			}
		} else if (ph != null) {
			// exact phrase match of message
			if (exclusion) {
				// Documents with no message field also satisfy $ne.
				q.put(MESSAGE, new Document("$ne", ph));
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_EXACT_PHRASE_EXCLUSION.name(),
						new Object[]{ ph }, locale));
			} else {
				q.put(MESSAGE, ph);
				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_EXACT_PHRASE.name(),
						new Object[]{ ph }, locale));
			}
		} else {
			// message list match
			List<String> messageList = logC.getMessages();
			int n = (messageList == null ? 0 : messageList.size());
			if (n > 0) {
				if (n > 1)
					q.put(MESSAGE, new Document("$in", messageList));
				else
					q.put(MESSAGE, messageList.get(0));

				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_LIST.name(),
						new Object[]{ messageList.toString() }, locale));
			}

			// exclusion match of message
			List<String> excludeMessageList = logC.getExcludeMessages();
			n = (excludeMessageList == null ? 0 : excludeMessageList.size());
			// A non-empty exclude list overwrites the include list written just above on the same
			// message key.
			if (n > 0) {
				if (n > 1)
					q.put(MESSAGE, new Document("$nin", excludeMessageList));
				else
					q.put(MESSAGE, new Document("$ne", excludeMessageList.get(0)));

				logger.debug(messageResource.getMessage(
						LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_EXCLUSION.name(),
						new Object[]{ excludeMessageList.toString() }, locale));
			}
		}
	}

	// One id becomes equality and several become $in; a null or empty list adds nothing.
	private void addCriteriaForMessageId(LogMessageQueryCriteria logC, Document q) {
		// message id list match
		List<String> idList = logC.getMessageIds();
		int n = (idList == null ? 0 : idList.size());
		if (n > 0) {
			if (n > 1)
				q.put(MESSAGEID, new Document("$in", idList));
			else
				q.put(MESSAGEID, idList.get(0));

			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_ID_LIST.name(), 
					new Object[]{ idList.toString() }, locale);
		}
	}
	
	// Follows the same one-versus-many rule as the id filter, on the category key.
	private void addCriteriaForCategory(LogMessageQueryCriteria logC, Document q) {

		// message category list match
		List<String> catList = logC.getCategories();
		int n = (catList == null ? 0 : catList.size());
		if (n > 0) {
			if (n > 1)
				q.put(CATEGORY, new Document("$in", catList));
			else
				q.put(CATEGORY, catList.get(0));

			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_CATEGORY_LIST.name(), 
					new Object[]{ catList.toString() }, locale);
		}
	}
	
	// Keys keep the order of the criteria list and map to 1 for ascending or -1 for descending. A
	// field equal to "name" ignoring case is also written under the lowercase key, so "Name"
	// descending gives {Name: -1, name: -1}. With no criteria the sort is {name: 1}.
	private Document nativeSortBuilder(LogMessageQueryCriteria logC) {
		Document s = new Document();
		
		List<SortCriteria> logList = logC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (logList == null ? 0 : logList.size());
		if (n > 0) {
			// specified sort field and how to order it
			for (int i = 0; i < n; i++) {
				criteria = logList.get(i);
				s.put(criteria.getFieldName(), 
						(criteria.isSortAscending() ? 1 : -1));

				if (criteria.getFieldName().equalsIgnoreCase(NAME))
					s.put(NAME, (criteria.isSortAscending() ? 1 : -1));
			}
		} else {
			// default is to sort by name in ascending order
			s.put(NAME, 1);
		}
		
		return s;
	}

	// The Spring path uses only the first sort criterion, falling back to name ascending when the
	// list is null or empty.
	private void sortBuilder(LogMessageQueryCriteria logC, Query q) {
		List<SortCriteria> logList = logC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (logList == null ? 0 : logList.size());
		if (n > 0) {
			// specified sort field and how to order it (we are only taking the first)
			criteria = logList.get(0);
			q.with(Sort.by(criteria.isSortAscending() ? Sort.Direction.ASC : Sort.Direction.DESC,
					criteria.getFieldName()));
		} else {
			// default is to sort by name in ascending order
			q.with(Sort.by(Sort.Direction.ASC, NAME));
		}
	}

	// This path filters only on the names list; patterns, phrases, messages, ids and categories in
	// the criteria have no effect here.
	private Query queryBuilder(LogMessageQueryCriteria logC) {
		Query q = new Query();

		// setup query criteria (add all fields to query based on provided log
		// message query criteria, null means it's not part of the criteria)
		addCriteriaForLogMessageName(logC, q);

		// add sort by criteria
		sortBuilder(logC, q);

		return q;
	}

	private void addCriteriaForLogMessageName(LogMessageQueryCriteria logC, Query q) {

		List<String> logNames = logC.getNames();
		int nName = (logNames == null ? 0 : logNames.size());
		if (nName > 0) {

			if (nName > 1) {
				// Copies the names into a fresh list before passing them to Criteria.in.
				List<String> nList = new ArrayList<>();

				for (int i = 0; i < nName; i++)
					nList.add(logNames.get(i));

				q.addCriteria(Criteria.where(NAME).in(nList));
			} else
				q.addCriteria(Criteria.where(NAME).is(logNames.get(0)));

			// Logs the number of names rather than the list itself.
			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_LIST.name(), 
					new Object[]{ nName }, locale);
		}
	}

	// Reads from LOGMESSAGE, or LOGMESSAGE_<type> when the trimmed type is non-empty. Any failure
	// is rethrown as XSBDAOException tagged with the DTO type.
	protected List<LogMessageDTO> executeQuery(String type, Query query) {
		DTOType col = myDTO;
		String colName = col.name();
		if (type != null && type.trim().length() > 0)
			colName = col.name() + "_" + type.trim();

		logDebug(logger, messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(), 
				new Object[]{ colName }, locale);

		try {
			return mongoOps.find(query, LogMessageDTO.class, colName);
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(col);
			throw x;
		}	
	}

	// Counts all matches first, so each returned DTO carries the total, not just the page size.
	// The page is 1-based: start 20 with max 10 gives page 3. A max of 0 or less leaves the page
	// null and applies no limit. Any non-null ext, even a blank one, is appended to the collection
	// name.
	protected List<LogMessageDTO> executeNativeQuery(String ext, Bson query, Bson orderBy, 
			int start, int max) {
		DTOType col = myDTO;
		logDebug(logger, messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(), 
				new Object[]{ col.name() }, locale);

		Long total = nativeCount(col, ext, query);
		int sk = 0;
		// A negative start is treated as 0 for the skip; the page calculation still uses the raw
		// start.
		if (start > 0) {
			sk = start;
		}
		Integer page = null;
		if (max > 0) {
			page = (start / max) + 1;
		}
		MongoCursor<Document> cursor = null;
		String colName = col.name();
		if (ext != null)
			colName = col.name() + "_" + ext;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(colName);
			if (max > 0) {
				cursor = collection.find(query).sort(orderBy)
						.skip(sk).limit(max).cursor();
			} else {
				cursor = collection.find(query).sort(orderBy)
						.skip(sk).cursor();
			}
			List<LogMessageDTO> xList = new ArrayList<>();
			while (cursor.hasNext()) {
	            // Only _id is used from each hit; readX re-reads the full record, costing one
	            // extra lookup per row.
	            Document _id = cursor.next();
	            LogMessageDTO dto = this.readX(ext, _id.get("_id"));
	            dto.setPage(page);
	            dto.setTotal(total);
	            xList.add(dto);
			}
			return xList;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(col);
			throw x;
		} finally {
			// The cursor is closed on both success and failure.
			if (cursor != null) cursor.close();
		}
	}

	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	// Counts with the same filter the chosen builder would use, in the collection for the
	// criteria's language type.
	public long getQueryResultsCount(LogMessageQueryCriteria qC) {
		long resultCount = 0L;
		if (useNative) {
			Document q = this.nativeQueryBuilder(qC);
			resultCount = nativeCount(qC.getLangType(), q);
		} else {
			Query q = this.queryBuilder(qC);
			resultCount = count(qC.getLangType(), q);			
		}
		logDebug(logger, messageResource, LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), 
				new Object[]{ Long.valueOf(resultCount) }, locale);
		return resultCount;
	}

	// Skip 0 and limit 0 mean no paging, so every document in the base collection is returned.
	public List<LogMessageDTO> listAll() {
		Query q = new Query();
		q.skip(0);
		q.limit(0);
		return this.executeQuery(null, q);
	}

	// startPos is cast to int and the chunk size serves as the page size on both paths; the Spring
	// path clamps a negative start to 0.
	public List<LogMessageDTO> executeQuery(LogMessageQueryCriteria qC, long startPos) {
		List<LogMessageDTO> xList = null;
		if (useNative) {
			Document q = this.nativeQueryBuilder(qC);
			Document s = this.nativeSortBuilder(qC);
			xList = this.executeNativeQuery(qC.getLangType(), q, s, (int)startPos, qC.getChunkSize());
		} else {
			long sk = 0;
			if (startPos > 0)
				sk = startPos;
			Query q = this.queryBuilder(qC);
			q.skip((int) sk);
			q.limit(qC.getChunkSize());
			xList = this.executeQuery(qC.getLangType(), q);
		}
		logDebug(logger, messageResource, LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), 
				new Object[]{ Integer.valueOf(xList.size()) }, locale);
		return xList;
	}
	
	@Override
	public Long create(LogMessageDTO domainObj) {
		if (domainObj.getName() == null) {
			domainObj.setName(NAME_UNKNOWN);
		}
		Long kID = (long)0;
		try {
			domainObj.setLastUpdate(new Date().getTime());
			kID = createWithLongId(myDTO, domainObj.getLangType().name(), domainObj);
		} finally {
			Long lastId = getLastId();
			if (lastId < kID)
				resetNextId(kID);
		}
		return kID;
	}

	@Override
	public void update(LogMessageDTO domainObj) {
		if (domainObj.getName() == null) {
			domainObj.setName(NAME_UNKNOWN);
		}
		// The language type name picks the collection, so getLangType() must be non-null here.
		this.updateExistingDocument(myDTO, domainObj.getLangType().name(), domainObj);
	}

	public void ensureIndex(String langType, String name) {
		ensureIndex(myDTO, langType, name, false);
	}

	public void ensureUniqueIndex(String langType, String name) {
		ensureIndex(myDTO, langType, name, true);
	}

	// Sets name, message id, message, detail, type and lastUpdate, but not category. When the
	// inherited upsert reports a missing record, create inserts it instead. An exception thrown by
	// that fallback create is not caught by the next catch clause.
	public void upsert(LogMessageDTO domainObj) {
		if (domainObj.getName() == null) {
			domainObj.setName(NAME_UNKNOWN);
		}
		try {
			Long lastUpdate = new Date().getTime();
			domainObj.setLastUpdate(lastUpdate);
			Update u = new Update();
			u.set(NAME, domainObj.getName());
			u.set(MESSAGEID, domainObj.getMessageId());
			u.set(MESSAGE, domainObj.getMessage());
			u.set(DETAIL, domainObj.getDetail());
			// The language type name is stored in the type field.
			u.set(TYPE, domainObj.getLangType().name());
			u.set(LASTUPDATE, lastUpdate);
			upsert(myDTO, domainObj.getLangType().name(), domainObj, u);
		} catch (XSBRecordDoesNotExistException ex) {
			this.create(domainObj);
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	// Does nothing unless both name and category are non-null. It applies the same category update
	// twice: once through updateDocumentByQuery, and once to the first match in the collection for
	// the given type.
	public void setMessageCategory(String type, String name, String category) {
		if (name != null && category != null) {
			// set up query and update dto fields
			Update u = new Update();
			u.set(CATEGORY, category);
			Query q = Query.query(Criteria.where(NAME).is(name));
			this.updateDocumentByQuery(q, u);
			this.updateFirstDocumentByQuery(myDTO, type, q, u);
		}
	}

	// Looks up by the numeric entityId in the base collection; the typed overload below uses the
	// collection for the given type.
	public LogMessageDTO read(Long id) {
		return readByDocumentId(myDTO, null, id, "entityId");
	}

	public LogMessageDTO read(String type, Long id) {
		return readByDocumentId(myDTO, type, id, "entityId");
	}

	// Looks up by the MongoDB _id; executeNativeQuery uses this to load each matching document in
	// full.
	public LogMessageDTO readX(String type, Object id) {
		return readByDocumentId(myDTO, type, id, "_id");
	}

	@Override
	public LogMessageDTO read(Object id) {
		return readByDocumentId(myDTO, null, id, "_id");
	}

	@Override
	public LogMessageDTO readByName(String name) {
		return readByDocumentName(myDTO, null, name);
	}

	public LogMessageDTO readByName(String type, String name) {
		return readByDocumentName(myDTO, type, name);
	}

	// Matches on the messageId field rather than on name or either id.
	public LogMessageDTO readByMessageId(String messageId) {
		return readByDocumentKeyName(myDTO, null, MESSAGEID, messageId);
	}

	public LogMessageDTO readByMessageId(String type, String messageId) {
		return readByDocumentKeyName(myDTO, type, MESSAGEID, messageId);
	}

	public void delete(Long id) {
		deleteByDocumentId(myDTO, null, id, "entityId");
	}

	public void delete(Object id) {
		deleteByDocumentId(myDTO, null, id, "_id");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(myDTO, null, name);
	}

	// Only the names list is considered. With no names the query stays null, nothing is deleted,
	// and 0 is returned and logged.
	public long delete(LogMessageQueryCriteria qC) {
		long deletedCount = 0L;
		Query q = null;

		List<String> nameList = qC.getNames();
		int n = (nameList == null ? 0 : nameList.size());

		// exact name-list match
		if (n > 0) {
			if (n > 1)
				q = Query.query(Criteria.where(NAME).in(nameList));
			else
				q = Query.query(Criteria.where(NAME).is(nameList.get(0)));

			logDebug(logger, messageResource,
					LogMessages.MONGO_QUERY_BUILDER_LOG_MESSAGE_NAME_LIST.name(), 
					new Object[]{ nameList.toString() }, locale);
		}

		if (q != null)
			deletedCount = deleteByDocumentQuery(qC.getLangType(), q);

		logDebug(logger, messageResource,
				LogMessages.MONGO_DELETE_COUNT.name(), 
				new Object[]{ Long.valueOf(deletedCount) }, locale);

		return deletedCount;
	}

	// Counts every document with no filter, using the same trimmed-suffix naming rule as
	// executeQuery.
	public long getTotalCountX(String type) {
		DTOType col = myDTO;
		String colName = col.name();
		if (type != null && type.trim().length() > 0)
			colName = col.name() + "_" + type.trim();

		MongoCollection<Document> collection = mongoOps.getCollection(colName);
		long totalCount = collection.countDocuments();
	
		logDebug(logger, messageResource,
				LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), 
				new Object[]{ Long.valueOf(totalCount) }, locale);

		return totalCount;
	}

	public long getTotalCount() {
		return getTotalCountX(null);
	}

	public long getTotalCount(String langType) {
		return getTotalCountX(langType);
	}

	// A null col falls back to myDTO. A blank ext is ignored for the collection name but still
	// passed as given to nativeCount and readX. The page starts at 0 rather than null, and count
	// is always passed to limit, where 0 means no limit. Passing a null start or count throws
	// NullPointerException when it is unboxed.
	protected List<LogMessageDTO> executeNativeQuery(DTOType col, String ext, Document query, 
			Document orderBy, Integer start, Integer count) {
		if (col == null) col = myDTO;
		String colName = col.name();
		if (ext != null && ext.trim().length() > 0)
			colName = col.name() + "_" + ext.trim();

		logDebug(logger, messageResource,
				LogMessages.MONGO_EXECUTE_QUERY.name(), 
				new Object[]{ colName }, locale);

		Long total = nativeCount(ext, query);
		int sk = 0;
		// A negative start skips nothing.
		if (start > 0) {
			sk = start;
		}
		Integer page = 0;
		if (count > 0) {
			page = (start / count) + 1;
		}
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(colName);
			cursor = collection.find(query).sort(orderBy)
					.skip(sk).limit(count).cursor();
			List<LogMessageDTO> xList = new ArrayList<LogMessageDTO>();
			while (cursor.hasNext()) {
	            Document _id = cursor.next();
	            LogMessageDTO dto = this.readX(ext, _id.get("_id"));
	            dto.setTotal(total);
	            dto.setPage(page);
	            xList.add(dto);
			}
			return xList;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(col);
			throw x;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	// Always takes the native path and pages with startIndex and requestCount instead of
	// chunkSize.
	public List<LogMessageDTO> queryLogMessages(LogMessageQueryCriteria qC) {
		Document q = this.nativeQueryBuilder(qC);
		Document s = this.nativeSortBuilder(qC);
		return this.executeNativeQuery(
				myDTO,
				qC.getLangType(), q, s, 
				Integer.valueOf(qC.getStartIndex()), 
				Integer.valueOf(qC.getRequestCount()));
	}
	
	// Sorts by lastUpdate descending with no filter and returns the first record's value. The
	// start and count come from a freshly built criteria object. It returns 0 when the collection
	// is empty.
	public Long getLastUpdateTime(String langType) {
		LogMessageQueryCriteria qC = new LogMessageQueryCriteria();
		Document q = new Document();
		Document s = new Document();
		s.put(LASTUPDATE, -1);
		List<LogMessageDTO> msgs = this.executeNativeQuery(
				myDTO, 
				langType, q, s, 
				Integer.valueOf(qC.getStartIndex()), 
				Integer.valueOf(qC.getRequestCount()));
		Long x = (long)0;
		if (msgs.size() > 0) {
			LogMessageDTO log = msgs.get(0);
			return log.getLastUpdate();
		}
		return x;
	}

	public List<String> listLogMessageLangTypes() {
		List<String> xList = new ArrayList<String>();
		// Returns the enum constant names in declaration order.
		for (LogMessageLangType x : LogMessageLangType.values()) {
			xList.add(x.name());
		}
		return xList;
	}

	public List<String> listSortFields() {
		List<String> xList = new ArrayList<String>();
		for (LogMessageQueryCriteria.SortableField x : LogMessageQueryCriteria.SortableField.values()) {
			// Lowercased, so the returned names match the lowercase field keys such as "name".
			xList.add(x.name().toLowerCase());
		}
		return xList;
	}
	
	// langType is used as the MessageSource key. A positive logLevel logs at debug and zero or
	// less at info. The MDC key is set to that key for the log call and then set to an empty
	// string rather than removed. A key that MessageSource cannot resolve throws before anything
	// is logged.
	public void logMessage(Logger logger, MessageSource mR, String langType, Object[] args, 
			Locale userLocale, Exception e, int logLevel) {
		MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), langType);
		String message = mR.getMessage(langType, args, userLocale);
		if (e != null) {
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

	// Logs at info level with no exception.
	public void logInfo(Logger logger, MessageSource mR, String langType, Object[] args, 
			Locale userLocale) {
		logMessage(logger, mR, langType, args, userLocale, null, 0);
	}

	// Logs at debug level with no exception; the query builders route their messages through this
	// method.
	public void logDebug(Logger logger, MessageSource mR, String langType, Object[] args, 
			Locale userLocale) {
		logMessage(logger, mR, langType, args, userLocale, null, 1);
	}

	// Passes the caller's level straight through, so any value above 0 gives debug and any other
	// value gives info.
	public void logDebug(Logger logger, MessageSource mR, String langType, Object[] args, 
			Locale userLocale, int logLevel) {
		logMessage(logger, mR, langType, args, userLocale, null, logLevel);
	}
}
