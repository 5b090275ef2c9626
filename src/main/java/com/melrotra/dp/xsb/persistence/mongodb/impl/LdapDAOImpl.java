/*
 * Stores and queries LDAP connection records in the MongoDB collection named by DTOType.LDAP,
 * layering criteria search, counting, criteria-based and id-based deletion, field-level updates
 * and aggregation on the inherited entity DAO operations. A search flows from an
 * LdapSearchCriteria through nativeQueryBuilder, which turns each non-empty criterion list into an
 * equality or $in filter and tallies the criteria in a QueryCriteria, and through
 * nativeSortBuilder, into executeNativeQuery, which re-reads every hit by its entityId. Updates
 * apply a $set built from the DTO's update map and then return the record read back from the
 * store. The query and count helpers rethrow driver failures as XSBDAOException tagged with the
 * LDAP type.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class LdapDAOImpl extends DBEntityDAOImpl<LdapDTO> implements LdapDAO {
	private static final Logger logger = LoggerFactory.getLogger(LdapDAOImpl.class);
	
	/**
	 * Stored document field names that the criteria lists are matched against; LDAP_ID (entityId)
	 * is also the key every single-record read, update and id-based delete goes through.
	 */
	private static final String LDAP_ID = "entityId";
	private static final String LDAP_UUID = "uuid";
	private static final String LDAP_TYPE = "type";
	private static final String LDAP_TENANTID = "tenantId";
	private static final String LDAP_NAME = "name";
	private static final String LDAP_CONNECTION = "connection";
	private static final String LDAP_HOST = "host";
	private static final String LDAP_PORT = "port";
	private static final String LDAP_USER = "user";
	private static final String LDAP_BASEDN = "baseDn";
	private static final String LDAP_USERRDN = "userRdn";
	private static final String LDAP_GROUPRDN = "groupRdn";
	
	/**
	 * Delete by criteria requires the criterion count to equal this value exactly, not merely
	 * reach it; an update with fewer changes than MINIMUM_UPDATE_CRITERIA is skipped and only
	 * returns the current record.
	 */
	private static final int MINIMUM_QUERY_CRITERIA = 1;
	private static final int MINIMUM_UPDATE_CRITERIA = 1;
	/**
	 * All debug text is looked up in this message source by LogMessages enum name, with the US
	 * locale held in locale.
	 */
	@Autowired
	private MessageSource messageResource;
	private Locale locale = Locale.US;
	
	/**
	 * Sets the inherited myDTO first, because the collection name (myDTO.name()) and the type
	 * stamped on exceptions both come from it.
	 */
	public LdapDAOImpl() {
		super();
		this.myDTO = DTOType.LDAP;
	}
	
	@SuppressWarnings("rawtypes")
	private Document nativeQueryBuilder(LdapSearchCriteria sC, QueryCriteria qC) {
		Document q = new Document();
		addCriteria(sC.getTenantIds(),LDAP_TENANTID,LogMessages.MONGO_QUERY_BUILDER_LDAP_TENANTID.name(), q, qC);
		addCriteria(sC.getNames(),LDAP_NAME,LogMessages.MONGO_QUERY_BUILDER_LDAP_NAME.name(), q, qC);
		addCriteria(sC.getUuids(),LDAP_UUID,LogMessages.MONGO_QUERY_BUILDER_LDAP_UUID.name(), q, qC);
		addCriteria(sC.getLdapIds(),LDAP_ID,LogMessages.MONGO_QUERY_BUILDER_LDAP_ID.name(), q, qC);
		addCriteria(sC.getTypes(),LDAP_TYPE,LogMessages.MONGO_QUERY_BUILDER_LDAP_TYPE.name(), q, qC);
		addCriteria(sC.getConnections(),LDAP_CONNECTION,LogMessages.MONGO_QUERY_BUILDER_LDAP_CONNECTION.name(), q, qC);
		addCriteria(sC.getHosts(),LDAP_HOST,LogMessages.MONGO_QUERY_BUILDER_LDAP_HOST.name(), q, qC);
		addCriteria(sC.getPorts(),LDAP_PORT,LogMessages.MONGO_QUERY_BUILDER_LDAP_PORT.name(), q, qC);
		addCriteria(sC.getBindDns(),LDAP_USER,LogMessages.MONGO_QUERY_BUILDER_LDAP_USER.name(), q, qC);
		addCriteria(sC.getBaseDns(),LDAP_BASEDN,LogMessages.MONGO_QUERY_BUILDER_LDAP_BASEDN.name(), q, qC);
		addCriteria(sC.getUserRdns(),LDAP_USERRDN,LogMessages.MONGO_QUERY_BUILDER_LDAP_USERRDN.name(), q, qC);
		addCriteria(sC.getGroupRdns(),LDAP_GROUPRDN,LogMessages.MONGO_QUERY_BUILDER_LDAP_GROUPRDN.name(), q, qC);
		
		// Runs independently of the uuid list above: getUUID becomes an ObjectId filter on _id, so
		// one search can constrain both uuid and _id.
		addCriteriaForUUID(sC, q, qC);
		
		return q;
	}
	
	/**
	 * One value becomes an equality match and two or more become an $in; only the first item is
	 * recorded as the queried value, while the whole list goes to the log. Example: names
	 * ["a","b"] puts {name:{$in:["a","b"]}} and records name/"a". Null and empty lists add nothing
	 * and leave the count untouched.
	 */
	private void addCriteria(List items, String key, String messageName, Document q, QueryCriteria qC) {
		int n = (items == null) ? 0 : items.size();
		if (n > 0) {
			if(n > 1) {
				q.put(key, new Document("$in", items));
			}
			else {
				q.put(key, items.get(0));
			}
			addQueryCriteria(items.get(0), key, messageName, items.toString(), qC);
		}
	}
	
	/**
	 * Bumps the criterion tally and records this key and value in qC; delete(LdapSearchCriteria)
	 * reads them back to learn which field to delete by.
	 */
	private void addQueryCriteria(Object item, String key, String messageName, String info, QueryCriteria qC) {
		qC.incCriteriaCount();
		qC.setQueriedName(key);
		qC.setQueriedValue(item);
		logger.debug(messageResource.getMessage(messageName, new Object[] { info }, locale));
	}
	
	private void addCriteriaForUUID(LdapSearchCriteria sC, Document q, QueryCriteria qC) {
		String id = sC.getUUID();
		if(id != null) {
			// new ObjectId throws IllegalArgumentException for a string that is not a 24-hex-digit
			// id, and that exception leaves the builder unwrapped.
			q.put("_id", new ObjectId(id));
			// The raw string is recorded while the filter holds the ObjectId, which is why delete
			// prefers the filter's value when it rebuilds the condition.
			addQueryCriteria(id, "_id", LogMessages.MONGO_QUERY_BUILDER_OBJECT_ID.name(), id, qC);
		}
	}
	
	/**
	 * Run the query defined by the "query" parameter and return results in a list of domain objects.
	 * @param query
	 * @return
	 */
	protected List<LdapDTO> executeQuery(Query query) {
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
		try {
			return mongoOps.find(query, LdapDTO.class, myDTO.name());
		}
		catch(Exception e) {
			// The original failure is kept as the cause and the exception is tagged with the LDAP
			// type, so callers deal with a single DAO exception type.
			XSBDAOException x = new XSBDAOException(e.toString(),e);
			x.setType(myDTO);
			throw x;
		}
	}
	
	protected LdapDTO executeQueryOne(Query query) {
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
		try {
			return mongoOps.findOne(query, LdapDTO.class, myDTO.name());
		}
		catch(Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(),e);
			x.setType(myDTO);
			throw x;
		}
	}
	
	/**
	 * Return column metadata for tabular display of domain object instances.
	 */
	public List<String> getColumnNames() {
		return this.getColumnNames(myDTO.name());
	}
	
	@Override
	public Long create(LdapDTO domainObj) {
		// A record saved without a type is stamped with the enum name LDAP before the inherited
		// insert assigns its Long id.
		if(domainObj.getType() == null) {
			domainObj.setType(DTOType.LDAP.name());
		}
		return this.createWithLongId(domainObj);
	}

	@Override
	public LdapDTO read(@SuppressWarnings("rawtypes") Object id) {
		// Looks the record up by the numeric entityId field, not by MongoDB's _id.
		return this.readByDocumentId(id, LDAP_ID);
	}
	
	@Override
	public LdapDTO readByName(String name) {
		return this.readByDocumentName(name);
	}


	public void delete(@SuppressWarnings("rawtypes") Object id) {
		this.deleteByDocumentId(id, LDAP_ID);
	}

	public void deleteByName(String name) {
		this.deleteByDocumentName(name);
	}
	
	public List<LdapDTO> listAll() {
		return this.listAllDocuments();
	}

	/**
	 * Uses the same filter as searchLdaps but ignores sort, start index and request count, so it
	 * gives the total across all pages rather than the size of one page.
	 */
	public long getSearchResultsCount(LdapSearchCriteria searchCriteria) {
		long resultCount = 0;
		QueryCriteria qC = new QueryCriteria();
		Document q = nativeQueryBuilder(searchCriteria, qC);
		resultCount = nativeCount(q); 
		logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), new Object[] { resultCount }, locale));
		
		return resultCount;
	}
	

	public long delete(LdapSearchCriteria sC) {
		long deletedCount = 0;
		QueryCriteria qC = new QueryCriteria();
		Document nq = nativeQueryBuilder(sC, qC); //The count validates; the delete takes the counted field's whole condition.
		int criCount = qC.getCriteriaCount();
		// Deletion is refused unless exactly one criterion was set. The delete then uses only the
		// recorded field, with its whole condition.
		if (criCount != MINIMUM_QUERY_CRITERIA) {
			throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_SELECTION_CRITERIA.name(),
				new Object[] {criCount, MINIMUM_QUERY_CRITERIA}, locale), myDTO);
		}
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_DELETE.name(), new Object[] { myDTO.name() }, locale));
		String field = qC.getQueriedName();
		Object id = qC.getQueriedValue();
		// If no field or value was recorded, no delete runs and 0 is logged and returned.
		if ((id != null) && (field != null)) {
			logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_CRITERIA.name(), new Object[] { field, id }, locale));
			// For a multi-value list this reuses the whole $in, and for the _id criterion the
			// ObjectId, instead of the recorded first item; e.g. hosts ["h1","h2"] deletes records
			// on either host, not just h1.
			Query q = Query.query(Criteria.where(field).is(nq.containsKey(field) ? nq.get(field) : id));
			deletedCount = this.deleteByDocumentQuery(q);
		}
		logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_COUNT.name(), new Object[] { deletedCount }, locale));
		
		return deletedCount;
	}
	
	@Override
	public void update(LdapDTO domainObj) {
		this.updateExistingDocument(domainObj);
	}
	
	/**
	 * Turns each entry of the DTO's update map into a $set on the stored field name supplied by
	 * the enum key.
	 */
	private Update getUpdateSpec(LdapDTO update) {
		Update u = new Update();
		Map<LdapDTO.LdapUpdatableField, Object> map = update.getUpdates();
		for (Iterator<Map.Entry<LdapDTO.LdapUpdatableField, Object>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry<LdapDTO.LdapUpdatableField, Object> me = iter.next();
			u.set(me.getKey().getFieldName(), me.getValue());
	    }
		return u;
	}
	
	/**
	 * A negative start is treated as 0 and a count below 1 means no limit, so start -5 with count
	 * 0 returns every match. Each hit is re-read through read() by its entityId, costing one extra
	 * lookup per result, and failures there are rewrapped too; the cursor is closed in finally
	 * even when reading fails.
	 */
	protected List<LdapDTO> executeNativeQuery(Document query, Document orderBy, int start, int count) {
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[] { myDTO.name() }, locale));
		int sk = 0;
		if(start > 0)
			sk = start;
		
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			if(count < 1) {
				// searchLdaps always passes a sort document, possibly empty, so the null-orderBy
				// branches are not reached from there.
				if(orderBy != null)
					cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
				else {
					cursor = collection.find(query).skip(sk).cursor();
				}
			}
			else {
				if(orderBy != null)
					cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).cursor();
				else {
					cursor = collection.find(query).skip(sk).limit(count).cursor();
				}
			}
			List<LdapDTO> xList = new ArrayList<LdapDTO>();
			while(cursor.hasNext()) {
				xList.add(this.read(cursor.next().get(LDAP_ID)));
			}
			return xList;
		}
		catch(Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(),e);
			x.setType(myDTO);
			throw x;
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Counts every document in the collection regardless of any filter; unlike the search helpers,
	 * driver errors here are not rewrapped.
	 */
	public long getTotalLdapCount() {
		long totalCount = 0;
		MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
		totalCount = collection.countDocuments();
		logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), new Object[] { totalCount }, locale));		
		return totalCount;
	}

	/**
	 * Reads the stored record back by the id create returns, so the caller gets the persisted form
	 * with its assigned entityId and defaulted type.
	 */
	public LdapDTO addLdap(LdapDTO ldapDTO) {
		Long id = this.create(ldapDTO);
		return this.readByDocumentId(id, LDAP_ID);
	}

	public LdapDTO getLdap(Long id) {
		return this.readByDocumentId(id, LDAP_ID);
	}
	
	public LdapDTO getLdapByName(String name) {
		return this.readByDocumentName(name);
	}

	/**
	 * Matches the stored uuid field, not _id, and returns a single record.
	 */
	public LdapDTO getLdapByUuid(String uuid) {
		Query q = Query.query(Criteria.where(LDAP_UUID).is(uuid));
		return this.executeQueryOne(q);
	}
	
	/**
	 * A null id skips the delete and logs a count of 0; the count is only logged, never returned.
	 */
	public void deleteLdap(Long id) {
		Long deletedCount = 0L;
		if (id != null) {
			logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_LDAP.name(), new Object[] { id }, locale));
			Query q = Query.query(Criteria.where(LDAP_ID).is(id));
			deletedCount = this.deleteByDocumentQuery(q);
		}
		logger.debug(messageResource.getMessage(LogMessages.MONGO_DELETE_COUNT.name(), new Object[] { deletedCount }, locale));
	}
	
	public LdapDTO updateLdap(Long ldapId, LdapDTO update) {
		// A null update or an empty update map short-circuits to a plain read, so no write is
		// issued.
		int c = (update==null) ? 0 : update.getUpdates().size();
		if(c < MINIMUM_UPDATE_CRITERIA) {
			return this.getLdap(ldapId);
		}
		Update u = getUpdateSpec(update);
		logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_LDAP.name(), new Object[] { LDAP_ID, ldapId, update.getUpdates() }, locale));
		Query q = Query.query(Criteria.where(LDAP_ID).is(ldapId));
		// Applies the $set to records whose entityId equals ldapId, then reads back so the
		// returned record shows the store after the update.
		this.updateDocumentByQuery(q, u);
		return this.getLdap(ldapId);
	}
	
	/**
	 * Sort keys are added in list order and org.bson.Document keeps insertion order, so the first
	 * criterion is the primary key: [name asc, port desc] gives {name:1, port:-1}. A field listed
	 * twice keeps its first position but takes the later direction; a null or empty list yields an
	 * empty document.
	 */
	private Document nativeSortBuilder(LdapSearchCriteria sC) {
		Document s = new Document();
		List<SortCriteria> scList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (scList == null) ? 0 : scList.size();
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
	 * A fresh QueryCriteria suffices because only delete reads the tally; start index and request
	 * count pass straight through as skip and limit.
	 */
	public List<LdapDTO> searchLdaps(LdapSearchCriteria searchCriteria) {
		Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
		Document s = nativeSortBuilder(searchCriteria);
		return this.executeNativeQuery(q,s,searchCriteria.getStartIndex(),searchCriteria.getRequestCount());
	}	
	
	@Override
	public String serializetoJSONString(Object o) {
		String str = "{}";
		ObjectMapper mapper = new ObjectMapper();
		try {
			  str = mapper.writeValueAsString(o);
		} catch (Exception e) {
			throw new XSBException("", e);
		}
		return str;
	}
	
	/**
	 * Counts matching documents with the driver and narrows the long result to int; errors are
	 * rewrapped as in the query helpers.
	 */
	protected Integer runNativeQueryCount(Document query) {
		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name()); 
			return (int) collection.countDocuments(query);
		}
		catch(Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(),e);
			x.setType(myDTO);
			throw x;
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
	}	
	
	/**
	 * Passes the LDAP type so the inherited aggregation runs against this collection.
	 */
	public AggregationDTO aggregate(String filter, String group, String op, String sort, Long skipCount, Long recordCount) {
		return runAggregation(myDTO, filter, group, op, sort, skipCount, recordCount);
	}
}
