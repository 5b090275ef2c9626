/*
 * Stores constant records in the MongoDB collection named after DTOType.CONSTANT, and builds
 * native queries from a ConstantSearchCriteria for search and bulk delete. nativeQueryBuilder runs
 * four criteria adders in a fixed order. Each adder writes a field into one shared query Document
 * and bumps a shared QueryCriteria count. Each also records its field and first value, so when
 * several fire, the last one's pair is kept. search pairs the query with a sort Document and pages
 * through results, while delete insists on exactly one criterion. Every write fills a lowercase
 * constKey from constName, so case-insensitive exact-phrase searches can match that key by
 * equality.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.persistence.dao.ConstantDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.ConstantDTO;
import com.melrotra.dp.xsb.persistence.dto.ConstantSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Mongodb DB specific implementation of constant related CRUD methods
 */

@Repository
public class ConstantDAOImpl extends DBEntityDAOImpl<ConstantDTO> implements ConstantDAO {

	private static final Logger logger = LoggerFactory.getLogger(ConstantDAOImpl.class);

	
	/**
	 * Fields matched by the type and name list criteria.
	 */
	private static final String CONSTANT_TYPE = "type"; 
	private static final String CONSTANT_NAME = "name"; 

	/**
	 * constName holds the constant's name as given, and constKey holds its lowercase copy.
	 */
	private static final String CONSTANT_CONSTNAME = "constName";
	private static final String CONSTANT_CONSTKEY = "constKey";
	

	/**
	 * These labels only feed the debug log message, to show which matching mode a pattern search
	 * used.
	 */
	private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
	private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
	/**
	 * Logged in place of the pattern when the pattern string is empty and so no name filter is
	 * added.
	 */
	private static final String PATTERN_STAR = "*";

	// Minimum number of pattern criteria required for select/count
	private static final int MINIMUM_QUERY_CRITERIA = 1;

	// Minimum number of properties required for updates
	private static final int MINIMUM_UPDATE_CRITERIA = 1;

	
	@Autowired
	private MessageSource messageResource;

	/**
	 * Fixed locale for every log message lookup through messageResource.
	 */
	private Locale locale = Locale.US;

	public ConstantDAOImpl() {
		super();
		// myDTO supplies both the collection name (myDTO.name()) and the type tagged on every
		// XSBDAOException thrown below.
		this.myDTO = DTOType.CONSTANT;
	}

	@Override
	public List<String> getColumnNames() {
		return super.getColumnNames(myDTO.name());
	}

	/**
	 * The call order decides which field and value stay recorded in qC. Only delete reads them,
	 * and only when exactly one adder fired.
	 */
	private Document nativeQueryBuilder(ConstantSearchCriteria sC, QueryCriteria qC) {

		Document q = new Document();
		
		addCriteriaForType(sC, q, qC);
		addCriteriaForName(sC, q ,qC);
		addCriteriaForConstantName(sC, q, qC);
		addCriteriaForUUID(sC, q, qC);

		return q;
	}

	private void addCriteriaForType(ConstantSearchCriteria sC, Document q, QueryCriteria qC) {
		// Types
		List<String> tList = sC.getTypes();
		int n = 0;
		n = (tList == null ? 0 : tList.size());
		// One type is matched by equality, and two or more by $in; for example ["A","B"] becomes
		// {type: {$in: ["A","B"]}}. A null or empty list adds nothing and leaves the count
		// unchanged.
		if (n > 0) {
			if (n > 1) {
				q.put(CONSTANT_TYPE, new BasicDBObject("$in", tList));
			} else {
				// Single type
				q.put(CONSTANT_TYPE, tList.get(0));
			}
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_CONSTANT_TYPE.name(),
					new Object[] { tList.toString() }, locale));
			// Increment criteria count
			qC.incCriteriaCount();
			qC.setQueriedName(CONSTANT_TYPE);
			// Only the first value is recorded here; delete takes the full condition from the
			// query document.
			qC.setQueriedValue(tList.get(0));
		}		
	}
	
	/**
	 * Follows the same single-value or $in rule as types, on the name field.
	 */
	private void addCriteriaForName(ConstantSearchCriteria sC, Document q, QueryCriteria qC) {
		// Names
		List<String> nList = sC.getNames();
		int n = 0;
		n = (nList == null ? 0 : nList.size());
		if (n > 0) {
			if (n > 1) {
				q.put(CONSTANT_NAME, new BasicDBObject("$in", nList));
			} else {
				// Single Name
				q.put(CONSTANT_NAME, nList.get(0));
			}
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_CONSTANT_NAME.name(),
					new Object[] { nList.toString() }, locale));
			// Increment criteria count
			qC.incCriteriaCount();
			qC.setQueriedName(CONSTANT_NAME);
			qC.setQueriedValue(nList.get(0));
		}
	}	

	private void addCriteriaForConstantName(ConstantSearchCriteria sC, Document q, QueryCriteria qC) {
		// Ids are handled in this method as well; they are matched against the numeric entityId
		// with the same single-value or $in rule.
		List<Long> idList = sC.getIds();
		int n = (idList == null ? 0 : idList.size());
		if (n > 0) {
			if (n > 1) {
				// Multiple ids
				q.put("entityId", new BasicDBObject("$in", idList));
			} else {
				// Single id
				q.put("entityId", idList.get(0));
			}
			// Increment criteria count
			qC.incCriteriaCount();
			qC.setQueriedName("entityId");
			qC.setQueriedValue(idList.get(0));
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_CONSTANT_ID.name(),
					new Object[] { idList.toString() }, locale));
		}		
			
		String ph = sC.getExactPhrase();
		String p = sC.getMatchesPattern();

		// The name filters exclude each other. A non-null pattern wins even when it is empty, then
		// the exact phrase, and the constant-name list is used only when both are null.
		if (p != null) {
			// Regular expression match on the constant name

			int o = 0;
			String caseSensitive = CASE_SENSITIVE;
			if (!sC.isCaseSensitive()) {
				// The CASE_INSENSITIVE flag travels inside the compiled Pattern, which the driver
				// sends as a regex query with that option.
				o = (o | Pattern.CASE_INSENSITIVE);
				caseSensitive = CASE_INSENSITIVE;
			}

			String pat = PATTERN_STAR;
			// An empty pattern adds no filter and no criterion, so it leaves constant names
			// unrestricted; the log then shows "*".
			if (!p.isEmpty()) {
				String plc = p;
				// An invalid expression makes Pattern.compile throw PatternSyntaxException before
				// anything is added to the query.
				Pattern xP = Pattern.compile(plc, o);
				pat = xP.pattern();
				q.put(CONSTANT_CONSTNAME, xP);
				// Increment criteria count
				qC.incCriteriaCount();
				qC.setQueriedName(CONSTANT_CONSTNAME);
				qC.setQueriedValue(xP);
			}

			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN.name(),
					new Object[] { pat, o, caseSensitive }, locale));
		} else if (ph != null) {
			// Valid for Mongo queries - no wildcard required
			if (sC.isCaseSensitive()) {
				q.put(CONSTANT_CONSTNAME, ph);
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(),
						new Object[] { ph }, locale));
				// Increment criteria count
				qC.incCriteriaCount();
				qC.setQueriedName(CONSTANT_CONSTNAME);
				qC.setQueriedValue(ph);
			} else {
				// A case-insensitive phrase queries constKey instead of constName; for example
				// "MaxRetries" becomes constKey == "maxretries". This matches because writes store
				// the lowercased name in constKey.
				String phlc = ph.toLowerCase();
				q.put(CONSTANT_CONSTKEY, phlc);
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(),
						new Object[] { phlc }, locale));
				// Increment criteria count
				qC.incCriteriaCount();
				qC.setQueriedName(CONSTANT_CONSTKEY);
				qC.setQueriedValue(phlc);
			}
		} else {
			// Only if there's no pattern or phrase criteria specified
			// Constant names
			List<String> nameList = sC.getConstantNames();
			// Reuses n from the id count, which is no longer needed at this point.
			n = (nameList == null ? 0 : nameList.size());
			if (n > 0) {
				if (n > 1) {
					q.put(CONSTANT_CONSTNAME, new BasicDBObject("$in", nameList));
				} else {
					// Single name
					q.put(CONSTANT_CONSTNAME, nameList.get(0));
				}
			
				// Increment criteria count
				qC.incCriteriaCount();
				qC.setQueriedName(CONSTANT_CONSTNAME);
				qC.setQueriedValue(nameList.get(0));				
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_CONSTANT_CONSTNAME.name(),
						new Object[] { nameList.toString() }, locale));
			}

		}
	}

	
	private void addCriteriaForUUID(ConstantSearchCriteria sC, Document q, QueryCriteria qC) {
		// UUID
		String id = sC.getUUID();
		// The UUID is matched as a plain string against _id.
		if (id != null) {
			logger.debug(
					messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_OBJECT_ID.name(), new Object[] { id }, locale));
			q.put("_id", id);
			// Increment criteria count
			qC.incCriteriaCount();
			qC.setQueriedName("_id");
			qC.setQueriedValue(id);
		}
		
	}
	
	/**
	 * Builds {field: 1 or -1} per SortCriteria in list order, so earlier entries take precedence.
	 * A repeated field name overwrites its earlier direction, and a null or empty list yields an
	 * empty document.
	 */
	private Document nativeSortBuilder(ConstantSearchCriteria sC) {
		Document s = new Document();
		List<SortCriteria> scList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (scList == null ? 0 : scList.size());
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				criteria = scList.get(i);
				String fieldName = criteria.getFieldName();
				s.put(fieldName, (criteria.isSortAscending() ? 1 : -1));
			}
		}
		return s;
	}

	/**
	 * start is 1-based and count is a page size. The raw query is used only to collect _id values,
	 * and each result comes back through the base class read.
	 */
	protected List<ConstantDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int count) {
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
		int sk = 0;
		// Start 1, 0 or a negative value skips nothing; start 11 skips 10 documents.
		if (start >= 1) {
			sk = start - 1;
		}
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			// A count below 1 means no limit; otherwise at most count documents are returned.
			if (count < 1) {
				if (orderBy != null) {
					cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
				} else {
					cursor = collection.find(query).skip(sk).cursor();
				}
			} else {
				if (orderBy != null) {
					cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).cursor();
				} else {
					cursor = collection.find(query).skip(sk).limit(count).cursor();
				}
			}

			// Convert the 'cursor' object properties to List of DTOs
			List<ConstantDTO> xList = new ArrayList<ConstantDTO>();
			while (cursor.hasNext()) {
				// Each hit is re-read by its _id through readByDocumentId, one extra lookup per
				// result, so the DTO comes from the shared mapping rather than the raw document.
				xList.add(readByDocumentId(cursor.next().get("_id"), "_id"));
			}

			return xList;

		} catch (Exception e) {
			// Any failure, from the query or from mapping, is rethrown as XSBDAOException tagged
			// with this DTO type.
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(this.myDTO);
			throw x;
		} finally {
			// The cursor is closed on both the success and the failure path.
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	protected List<ConstantDTO> executeQuery(Query query) {
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
		try {				
			// Uses Spring Data object mapping directly into ConstantDTO, with the same exception
			// wrapping as the native path.
			return mongoOps.find(query, ConstantDTO.class, myDTO.name());
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(this.myDTO);
			throw x;
		}
	}

	protected ConstantDTO executeQueryOne(Query query) {
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
		try {		
			return mongoOps.findOne(query, ConstantDTO.class, myDTO.name());
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(this.myDTO);
			throw x;
		}
	}

	@Override
	public Long create(ConstantDTO domainObj) {
		// If ConstantKey is not setup
		if(domainObj.getConstantKey()==null && domainObj.getConstantName()!=null) {
			domainObj.setConstantKey(domainObj.getConstantName().toLowerCase());
		}
		Long kID = 0l;
		try {
			kID = createWithLongId(domainObj);
		} finally {
			//Regardless of exception - make sure that the counter is not behind
			Long lastId = getLastId();
			// For example, if the stored last id is 7 and the new id is 9, resetNextId moves the
			// counter to 9.
			if (lastId < kID) {
				resetNextId(kID);
			}
		}
		return kID;
	}

	@Override
	public void upsert(ConstantDTO domainObj) {
		// If ConstantKey is not setup
		if(domainObj.getConstantKey()==null && domainObj.getConstantName()!=null) {
			domainObj.setConstantKey(domainObj.getConstantName().toLowerCase());
		}	
		updateWithAutoInsert(domainObj);
		
	}

	@Override
	public void update(ConstantDTO domainObj) {
		// If ConstantKey is not setup
		if(domainObj.getConstantKey()==null && domainObj.getConstantName()!=null) {
			domainObj.setConstantKey(domainObj.getConstantName().toLowerCase());
		}
		updateExistingDocument(domainObj);
	}

	@Override
	public ConstantDTO read(Long id) {
		// Looks up by the numeric entityId, not by the Mongo _id.
		return readByDocumentId(id, "entityId");
	}

	@Override
	public ConstantDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		this.deleteByDocumentId(id, "entityId");

	}
	
	@Override
	public void deleteByName(String name) {
		this.deleteByDocumentName(name);
		
	}

	@Override
	public List<ConstantDTO> listAll() {
		return listAllDocuments();
	}

	@Override
	public long getTotalCount() {
		MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
		// countDocuments with no filter counts the whole collection.
		long totalCount = collection.countDocuments();
		logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), new Object[] { totalCount }, locale));
		return totalCount;
	}
	
	@Override
	public long delete(ConstantSearchCriteria sC) {
		
		long deletedCount = 0L;
		
	
		QueryCriteria qC = new QueryCriteria();
		Document nq = nativeQueryBuilder(sC, qC);
		
		// There must be exactly one criterion
		int criCount = qC.getCriteriaCount();

		// The count must be exactly one. Zero criteria, which would mean no filter, is rejected,
		// and so are two or more; both throw an XSBDAOException carrying the count found.
		if (criCount != MINIMUM_QUERY_CRITERIA) {
			// Mandate selection criteria
			throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_SELECTION_CRITERIA.name(),
					new Object[] { criCount, MINIMUM_QUERY_CRITERIA }, locale), this.myDTO);
		}
	

		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_DELETE.name(), new Object[] { myDTO.name() }, locale));
		String field = qC.getQueriedName();
		Object id = qC.getQueriedValue();
		// If the recorded value is null nothing is deleted, and 0 is returned.
		if (id != null && field != null) {
			logger.debug(
					messageResource.getMessage(LogMessages.MONGO_DELETE_CRITERIA.name(), new Object[] { field, id }, locale));
			// Only the field recorded by that one criterion is used, with its whole condition from
			// the built query, so a list of types, names or ids deletes by every entry.
			Query query = new Query(Criteria.where(field).is(nq.containsKey(field) ? nq.get(field) : id));
			deletedCount = this.deleteByDocumentQuery(query);
		}

		logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_COUNT.name(), new Object[] { deletedCount }, locale));
		return deletedCount;
	}
		
	
	
	/**
	 * Turns each entry of update.getUpdates() into a $set on that field's stored name; fields
	 * absent from the map are left as they are.
	 */
	private Update getUpdateSpec(ConstantDTO update) {
		Update u = new Update();
		Iterator<Map.Entry<ConstantDTO.ConstantUpdatableField, Object>> iter = update.getUpdates().entrySet().iterator();
		Map.Entry<ConstantDTO.ConstantUpdatableField, Object> me = null;
		while (iter.hasNext()) {
			me = iter.next();
			u.set(me.getKey().getFieldName(), me.getValue());
		}
		return u;
	}
	
	@Override
	public ConstantDTO update(Long id, ConstantDTO update) {
		ConstantDTO m = null;

		// A null update, or an empty update map, skips the write and simply returns the current
		// record.
		int c = (update == null) ? 0 : update.getUpdates().size();
		if (c < MINIMUM_UPDATE_CRITERIA) {
			// Nothing to update
			return readByDocumentId(id, "entityId");
		}

		// Formulate the update clause
		Update u = this.getUpdateSpec(update);

		Query q = new Query(Criteria.where("entityId").is(id));

		logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_JOB.name(),
				new Object[] { "entityId", id, u }, locale));
		updateDocumentByQuery(q, u);
		// Re-reads after the $set, so the caller gets the stored state rather than the partial
		// update object.
		m = readByDocumentId(id, "entityId");
		return m;
		
	}
	
	@Override
	public List<ConstantDTO> search(ConstantSearchCriteria searchCriteria) {
		// search does not check the criterion count, so with no criteria the empty query matches
		// every document.
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		Document s = nativeSortBuilder(searchCriteria);
		return executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());		
	}

}
