package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.persistence.dao.RoleDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.persistence.dto.RoleSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * Class implementation that works on the role persistence collection.
 */
@Repository
public class RoleDAOImpl extends DBEntityDAOImpl<RoleDTO> implements RoleDAO {
	
	/**
	 * A static implementation for logging data.
	 */
	private static final Logger logger = LoggerFactory.getLogger(RoleDAOImpl.class);
	
	/**
	 * Name of database field that stores value of role id.
	 */
	private static final String ROLE_ID = "entityId";
	
	/**
	 * Database name of the role name.
	 */
	private static final String ROLE_NAME = "name";
	
	/**
	 * Database name of the attribute containing the list of permissions.
	 */
	private static final String ROLE_PERMISSIONIDS = "permissionIds";
	
	/**
	 * Used only as a label in the pattern log message.
	 */
	private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
	
	private static final String CASE_INSENSITIVE = "CASE_INSENSITIVE";
	
	/**
	 * Shown in the log in place of an empty pattern.
	 */
	private static final String PATTERN_STAR = "*";
	
	/** The minimum criteria to run a select query. */
	private static final int MINIMUM_QUERY_CRITERIA = 1;

	/** The minimum criteria to run an update query. */
	private static final int MINIMUM_UPDATE_CRITERIA = 1;

	/** The dependency to access localization service. */
	@Autowired
	private MessageSource messageResource;
	
	/** The user's local preference. */
	private Locale locale = Locale.US;

/**
 * The mapper implementation to be used when creating DTOs from DB Objects which are Bson Document.
 * 
 */
public static class RoleSearchMapper implements BsonMapper<RoleDTO> {
	/**
	 * Only the UUID is mapped from _id, and all other fields stay unset.
	 */
	public RoleDTO mapObject(Document dbObj) {
		RoleDTO x = new RoleDTO();
		x.setUUID(getStringValue(dbObj, "_id"));
        return x;
	}
}

/**
 * RoleDAO constructor.
 */
public RoleDAOImpl() {
	// The DTO type name is also used as the collection name in every direct collection access.
	this.myDTO = DTOType.ROLE;
}

/**
 * Construct a native query in JSON Bson object for Role search criteria.
 * 
 * @param  sC The search object.
 * 		   
 * @return The query object.
 *
 */
private Document nativeQueryBuilder(RoleSearchCriteria sC, QueryCriteria qC) {
	Document q = new Document();
	
	//Criteria for Role search
	addCriteriaForRole(sC, q);
	
	//Criteria for Permission search
	addCriteriaForPermission(sC, q, qC);
		
	//Criteria for UUID search
	addCriteriaForUUID(sC, q, qC);
	
	return q;
}

private void addCriteriaForRole(RoleSearchCriteria sC, Document q) {
	List<Long> idList = sC.getRoleIdList();
	
	//Criteria for Role search using Role id
	int n = idList==null ? 0 : idList.size();
	// One id gives plain equality and several give $in.
	if (n > 0) {
		if (n > 1) {
			q.put(ROLE_ID, new Document("$in", idList));
		} else {
			q.put(ROLE_ID, idList.get(0));
		}
		logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_ROLE_ID.name(), new Object[]{idList.toString()}, locale));
	}

	String ph = sC.getExactPhrase();
	String p = sC.getMatchesPattern();
	boolean exclusion = sC.isExclusion();
	//Criteria with pattern and case insensitive search
	if (p != null) {
		// The Java driver stores a Pattern as a BSON regex and carries CASE_INSENSITIVE as its i
		// option.
		final int o = sC.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE;
		Pattern xP = null;
		String pat = PATTERN_STAR;
		String caseSensitive = CASE_SENSITIVE;
		if (!sC.isCaseSensitive()) {
			caseSensitive = CASE_INSENSITIVE;
		}
		// An empty pattern adds no name criterion, and the log then shows "*".
		if (!p.isEmpty()) {
			String plc = p;
			xP = Pattern.compile(plc, o);
			pat = xP.pattern();
			q.put(ROLE_NAME, exclusion ? new Document("$not", xP) : xP);
		}
		if (exclusion) {
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN_EXCLUSION.name(), new Object[]{pat, o, caseSensitive}, locale));
		} else {
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_PATTERN.name(), new Object[]{pat, o, caseSensitive}, locale));
		}
	} else {
		//Criteria for exact phrase search
		if (ph != null) {
			if (exclusion) {
		        // Exclusion compares the whole name literally.
		        q.put(ROLE_NAME, new Document("$ne",ph));
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE_EXCLUSION.name(), new Object[]{ph}, locale));
			} else {
		        q.put(ROLE_NAME, new Document("$regex", ph).append("$options", "i"));
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_NAME_EXACT_PHRASE.name(), new Object[]{ph}, locale));				
			}
		} else {
			//Criteria for role search using role name
			List<String> nameList = sC.getRoleNameList();
			n = nameList==null ? 0 : nameList.size();
			if (n > 0) {
				if (n > 1) {
					q.put(ROLE_NAME, new Document("$in", nameList));
				} else {
					q.put(ROLE_NAME, nameList.get(0));
				}
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_ROLE_NAME.name(), new Object[]{nameList.toString()}, locale));
			}
			
			//To fetch roles using name excludes (i.e role 1, role 2)
			nameList = sC.getExcludeRoleNameList();
			n = nameList==null ? 0 : nameList.size();
			if (n > 0) {
				Object inc = q.get(ROLE_NAME);
				Document nc = inc == null ? new Document() : (inc instanceof Document ? (Document) inc : new Document("$eq", inc));
				if (n > 1) {
					nc.put("$nin", nameList);
				} else {
					nc.put("$ne", nameList.get(0));
				}
				q.put(ROLE_NAME, nc);
				logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_ROLE_NAME_EXCLUSION.name(), new Object[]{nameList.toString()}, locale));
			}
		}
	}
}

/**
 * Add criteria to query for role id
 * 
 * @param sC
 * @param q
 * @param qC
 */
private void addCriteriaForRoleId(RoleSearchCriteria sC, Document q, QueryCriteria qC) {
	List<Long> cList = sC.getRoleIdList();
	int n = cList==null ? 0 : cList.size();
	if (n > 0) {
		if (n > 1) {
			q.put(ROLE_ID, new Document("$in", cList));
		} else {
			q.put(ROLE_ID, cList.get(0));
		}
		logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_ROLE_ID.name(), new Object[]{cList.toString()}, locale, sC.getLogLevel());
		qC.incCriteriaCount();
		qC.setQueriedName("entityId");
		qC.setQueriedValue(cList.get(0));
	}
}

/**
 * Add criteria to query for role name
 * 
 * @param sC
 * @param q
 * @param qC
 */
private void addCriteriaForRoleName(RoleSearchCriteria sC, Document q, QueryCriteria qC) {
	List<String> cList = sC.getPermissionList();
	int n = cList==null ? 0 : cList.size();
	if (n > 0) {
		if (n > 1) {
			q.put(ROLE_NAME, new Document("$in", cList));
		} else {
			q.put(ROLE_NAME, cList.get(0));
		}
		logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_ROLE_NAME.name(), new Object[]{cList.toString()}, locale, sC.getLogLevel());
		qC.incCriteriaCount();
		qC.setQueriedName("name");
		qC.setQueriedValue(cList.get(0));
	}
}

/**
 * Add criteria to query for permission
 * 
 * @param sC
 * @param q
 * @param qC
 */
private void addCriteriaForPermission(RoleSearchCriteria sC, Document q, QueryCriteria qC) {
	// One permission gives plain equality and several give $in. The first value is recorded for
	// delete, so a delete uses only that value.
	List<String> cList = sC.getPermissionList();
	int n = cList==null ? 0 : cList.size();
	if (n > 0) {
		if (n > 1) {
			q.put(ROLE_PERMISSIONIDS, new Document("$in", cList));
		} else {
			q.put(ROLE_PERMISSIONIDS, cList.get(0));
		}
		logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_ROLE_PERMISSION.name(), new Object[]{cList.toString()}, locale, sC.getLogLevel());
		qC.incCriteriaCount();
		qC.setQueriedName("permissionIds");
		qC.setQueriedValue(cList.get(0));
	}
}

/**
 * Add criteria to query for UUID
 * 
 * @param sC
 * @param q
 * @param qC
 */
private void addCriteriaForUUID(RoleSearchCriteria sC, Document q, QueryCriteria qC) {
	// A role's _id is the ObjectId generated on insert, so the UUID is matched as an ObjectId.
	String id = sC.getUUID();
	if (id != null) {
		q.put("_id", new ObjectId(id));
		logDebug(logger, messageResource, LogMessages.MONGO_QUERY_BUILDER_ROLE_UUID.name(), new Object[]{id}, locale, sC.getLogLevel());
		qC.incCriteriaCount();
		qC.setQueriedName("_id");
		qC.setQueriedValue(id);
	}
}

/**
 * Construct Sort object using domain object role search criteria.
 * 
 * @param  sC The search object.
 * 		   
 * @return The sort object.
 *
 */
private Document nativeSortBuilder(RoleSearchCriteria sC) {
	Document s = new Document();
	List<SortCriteria> scList = sC.getSortCriteria();
	SortCriteria criteria = null;
	int n = scList==null ? 0 : scList.size();
	if (n > 0) {
		for (int i=0; i<n; i++) {
			criteria = scList.get(i);
			String fieldName = criteria.getFieldName();
			// Document keeps insertion order, so the list order sets the sort priority. A repeated
			// field name keeps its first position and takes the last direction.
			s.put(fieldName, criteria.isSortAscending()==true ? 1 : -1);
		}
	}
	
	return s;
}

/**
 * Execute a given query and return the list of role domain objects. 
 * 
 * @param  query The given query for the role.
 * 		   
 * @return The list of roles.
 */
protected List<RoleDTO> executeQuery(Query query) {
	logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[]{myDTO.name()}, locale);
	try {
		return mongoOps.find(query, RoleDTO.class, myDTO.name());
	} catch (Exception e) {
		XSBDAOException x = new XSBDAOException(e.toString(), e);
		x.setType(myDTO);
		throw x;
	}
}

/**
 * Execute a search query and return a list of RoleDTO
 * using java driver utilities.
 *
 */
protected List<RoleDTO> executeNativeQuery(Bson query, Bson orderBy, final int start, final int count) {
	logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_QUERY.name(), new Object[]{myDTO.name()}, locale);
	// A negative start is treated as 0, because skip rejects negative values.
	int sk = 0;
	if (start > 0) {
		sk = start;
	}
	MongoCursor<Document> cursor = null;
	try {
		MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
		// A count below 1 means no limit. For example, start 20 and count 10 skip 20 and return at
		// most 10, while count 0 returns everything after the first 20.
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
		int total = (int) collection.countDocuments(query);
		List<RoleDTO> xList = new ArrayList<RoleDTO>();
		while (cursor.hasNext()) {
			Document dbObject = cursor.next();
			// Each hit is read again by its _id, so the returned DTOs come from the base-class
			// read, at the cost of one extra query per document.
			RoleDTO r = readX(dbObject.get("_id"));
			r.setTotal(total);
			xList.add(r);
		}
		return xList;
	} catch (Exception e) {
		XSBDAOException x = new XSBDAOException(e.toString(), e);
		x.setType(myDTO);
		throw x;
	} finally {
		// The cursor is closed on both success and failure, and a failing query is rethrown as
		// XSBDAOException typed ROLE.
		if (cursor != null) {
			cursor.close();
		}
	}
}

public List<String> getColumnNames() {
	return getColumnNames(myDTO.name());
}

/**
 * Create a new role document in role collection with auto generated id.
 * 
 * @param  domainObj The RoleDTO instance to be inserted.
 * 		   
 * @return The mongoDB unique object id.
 */
public Object createRole(RoleDTO domainObj) {
	try {
		readByDocumentName(domainObj.getName());
		String msg = messageResource.getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(), new Object[]{domainObj.getName(), domainObj.getType()}, locale);
		throw new XSBDuplicateRecordException(msg, DTOType.ROLE);
	} catch (XSBDuplicateRecordException d) {
		throw d;
	} catch (Exception e) {
	}
	// Without an id, the next sequence value is assigned. A supplied id only moves the sequence
	// when it is higher than the last one. For example, last 10 with supplied 15 resets to 15,
	// while supplied 7 changes nothing.
	Long kID = domainObj.getId();
	if (kID == null) {
		kID = getNextId();
		domainObj.setId(kID);
	} else {
		Long lastId = getLastId();
		if (lastId < kID) {
			resetNextId(kID.longValue());
		}
	}
	// Unlike create, this returns the MongoDB object id rather than the logical id.
	return createWithObjectId(domainObj);
}

/**
 * Create a new role document in role collection with auto generated id.
 * 
 * @param  domainObj The RoleDTO instance to be inserted.
 * 		   
 * @return The logical id of the role.
 */
@Override
public Long create(RoleDTO domainObj) {
	try {
		readByDocumentName(domainObj.getName());
		String msg = messageResource.getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(), new Object[]{domainObj.getName(), domainObj.getType()}, locale);
		throw new XSBDuplicateRecordException(msg, DTOType.ROLE);
	} catch (XSBDuplicateRecordException d) {
		throw d;
	} catch (Exception e) {
	}
	Long kID = domainObj.getId();
	if (kID == null) {
		kID = getNextId();
		domainObj.setId(kID);
	} else {
		Long lastId = getLastId();
		if (lastId < kID) {
			resetNextId(kID.longValue());
		}
	}
	createWithObjectId(domainObj);
	return kID;
}

/**
 * Read the role document by id.
 * 
 * @param  id The logical identifier for search.
 * 		   
 * @return The role dto as domain object.
 *  
 * @throws XSBDAOException If no role exist with given id.
 */
@Override
public RoleDTO read(Long id) {
	return readByDocumentId(id, ROLE_ID);
}

/**
 * Read the role document by the UUID.
 * 
 * @param  id The MongoDB object id or UUID.
 * 		   
 * @return The role dto as domain object.
 *  
 * @throws XSBDAOException If no role exist with given id.
 */
public RoleDTO readX(Object id) {
	return readByDocumentId(id, "_id");
}

/**
 * Read the role document by id.
 * 
 * @param  id The logical identifier for search.
 * 		   
 * @return The role dto as domain object.
 *  
 * @throws XSBDAOException If no role exist with given id.
 */
public RoleDTO getRole(Long id) {
	return readByDocumentId(id, ROLE_ID);
}

/**
 * Read the role document by role name.
 * 
 * @param  name The role name to be searched.
 * 		   
 * @return The role dto as domain object.
 *  
 * @throws XSBDAOException If no role exist with given name.
 * 
 */
@Override
public RoleDTO readByName(String name) {
	return readByDocumentName(name);
}

/**
 * Delete a role document with given logical id.
 * 
 * @param  id The id of the role to be deleted from collection.
 * 		   
 * @return void
 *
 */
@Override
public void delete(Long id) {
	deleteByDocumentId(id, ROLE_ID);
}

/**
 * Delete a role document with given name.
 * 
 * @param  name The name of the role to be deleted from collection.
 * 		   
 * @return void
 *
 */
public void deleteByName(String name) {
	deleteByDocumentName(name);
}

/**
 * Get a list of role DTOs (i.e all roles) from role persistence collection.
 * 
 * @return List of RoleDTOs.
 *  
 */
public List<RoleDTO> listAll() {
	List<RoleDTO> xList = listAllDocuments();
	// An empty immutable list is returned instead of null, so callers need no null check but
	// cannot add to it.
	if (xList == null) {
		return Collections.emptyList();
	}
	return xList;
}

/**
 * Get a list of all roles in persistence collection.
 * 
 * @return List of RoleDTOs.
 */
public List<RoleDTO> listAllRoles() {
	return listAll();
	
}

/**
 * Get the number of roles that match the given criteria.
 * 
 * @param searchCriteria
 * @return The number of matching roles.
 */
public long getSearchResultsCount(RoleSearchCriteria searchCriteria) {
	long resultCount = 0;
	// The count uses the same filter as the search but ignores sorting and paging.
	Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
	resultCount = nativeCount(q);
	logDebug(logger, messageResource, LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), new Object[]{resultCount}, locale, searchCriteria.getLogLevel());
	return resultCount;
}

/**
 * Execute the search criteria and return a list of roles.
 * 
 * @param searchCriteria
 * @param startPos
 * @return List of RoleDTO
 */
public List<RoleDTO> executeSearch(RoleSearchCriteria searchCriteria, long startPos) {
	List<RoleDTO> xList = null;
	Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
	Document s = nativeSortBuilder(searchCriteria);
	// The long start is narrowed to int. A value of 2^31 wraps to a negative number and then
	// counts as 0.
	xList = executeNativeQuery(q, s, (int) startPos, searchCriteria.getChunkSize());
	logDebug(logger, messageResource, LogMessages.MONGO_QUERY_MATCHED_COUNT.name(), new Object[]{xList.size()}, locale, searchCriteria.getLogLevel());
	return xList;
}

/**
 * To delete a document using search criteria.
 * 
 * @param  sC The role search criteria.
 * 
 * @return A long integer number of deleted document(s).
 */
public long delete(RoleSearchCriteria sC) {
	long deletedCount = 0;
	QueryCriteria qC = new QueryCriteria();

	// The delete matches the single field that the counted criterion recorded, with its
	// condition from the query document built here.
	Document nq = nativeQueryBuilder(sC, qC);
	int criCount = qC.getCriteriaCount();
	// Exactly one counted criterion is required. Only the permission list and the UUID increment
	// the count; role ids, names and patterns do not. For example, a permission list plus a UUID
	// gives a count of 2 and throws.
	if (criCount != MINIMUM_QUERY_CRITERIA) {
		throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_SELECTION_CRITERIA.name(), new Object[]{criCount, MINIMUM_QUERY_CRITERIA}, locale), myDTO);
	}
	logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_DELETE.name(), new Object[]{myDTO.name()}, locale, sC.getLogLevel());

	String field = qC.getQueriedName();
	Object id = qC.getQueriedValue();
	if (id != null && field != null) {
		logDebug(logger, messageResource, LogMessages.MONGO_DELETE_CRITERIA.name(), new Object[]{field, id}, locale, sC.getLogLevel());
		// On the permissionIds array, MongoDB treats equality or $in as "the array contains this
		// value" or one of these values.
		Query q = Query.query(Criteria.where(field).is(nq.containsKey(field) ? nq.get(field) : id));
		deletedCount = deleteByDocumentQuery(q);
	}
	logDebug(logger, messageResource, LogMessages.MONGO_DELETE_COUNT.name(), new Object[]{deletedCount}, locale, sC.getLogLevel());
	return deletedCount;
}

/**
 * Update the role document by id with any number of mutable field.
 * 
 * @param  domainObj The role as domain entity object.
 * 		   
 * @return void
 *  
 * @throws XSBDuplicateRecordException If the role name has duplicates.
 */
@Override
public void update(RoleDTO domainObj) {
	try {
		// Copying the stored UUID onto the incoming DTO lets the write target the existing
		// document. A missing id is reported as XSBRecordDoesNotExistException.
		RoleDTO r = this.read(domainObj.getId());
		domainObj.setUUID(r.getUUID());
	} catch( XSBDAOException x) {
		String msg = messageResource.getMessage(LogMessages.MONGO_DOCUMENT_DOESNOT_EXIST.name(), new Object[]{domainObj.getName(), domainObj.getType()}, locale);
		throw new XSBRecordDoesNotExistException(msg, DTOType.ROLE);
	} catch (Exception e) {
	}
	// The name lookup may find this same role or another one. Only a different id counts as a
	// duplicate.
	try {
		RoleDTO role = readByDocumentName(domainObj.getName());
		// The same id means the role keeps its own name, which is allowed.
		if (!role.getId().equals(domainObj.getId())) { // if not same object
			String msg = messageResource.getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(), new Object[]{domainObj.getName(), domainObj.getType()}, locale);
			throw new XSBDuplicateRecordException(msg, DTOType.ROLE);
		}
	} catch (XSBDuplicateRecordException e) {
		// The duplicate is caught ahead of the broader XSBException clause so that it is rethrown.
		// Any other XSBException from the name lookup is ignored and the update goes ahead.
		String msg = messageResource.getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(), new Object[]{domainObj.getName(), domainObj.getType()}, locale);
		throw new XSBDuplicateRecordException(msg, DTOType.ROLE);
	} catch (XSBException e) {
		
	}
	
	// As in create, an id above the last issued one moves the sequence up to it.
	Long lastId = getLastId();
	if (lastId < domainObj.getId()) {
		resetNextId(domainObj.getId().longValue());
	}

	updateWithAutoInsert(domainObj);
}

/**
 * Set update field list in the update criteria.
 * 
 * @param update The builder for create MongoDB update criteria.
 * 		   
 * @return The Mongo update.
 */
private Update getUpdateSpec(RoleDTO update) {
	Update u = new Update();
	
	Iterator<?> iter = update.getUpdates().entrySet().iterator();
	while (iter.hasNext()) {
        @SuppressWarnings("unchecked")
		Map.Entry<RoleDTO.RoleUpdatableField, Object> me = (Map.Entry<RoleDTO.RoleUpdatableField, Object>)iter.next();
        // Each updatable field maps to its database name and is applied with $set, so fields that
        // are not listed stay unchanged.
        u.set(me.getKey().getFieldName(), me.getValue());
	}
			
	return u;
}

/**
 * Update the role document by the given id.
 * 
 * @param  update The role updates as domain entity object.
 * 
 * @param  roleId The logical ID if the role.
 *  
 * @return Updated RoleDTO
 * 
 * @throws XSBDAOException If fewer than the minimum number of update fields are given.
 */
public RoleDTO updateRole(Long roleId, RoleDTO update) {
	// A null update counts as zero fields and is rejected like an empty one.
	int c = (update==null) ? 0 : update.getUpdates().size();
	if (c < MINIMUM_UPDATE_CRITERIA) {
		throw new XSBDAOException(messageResource.getMessage(LogMessages.MONGO_UPDATE_MIN_FIELD.name(), new Object[]{c, MINIMUM_UPDATE_CRITERIA}, locale), myDTO);
	}

	Update u = getUpdateSpec(update);
	logDebug(logger, messageResource, LogMessages.MONGO_EXECUTE_UPDATE.name(), new Object[]{myDTO.name()}, locale);
	String field = ROLE_ID;
	Object id = roleId;
	logDebug(logger, messageResource, LogMessages.MONGO_UPDATE_CRITERIA.name(), new Object[]{field, id, update.getUpdates()}, locale);
	Query q = Query.query(Criteria.where(field).is(id));
	updateDocumentByQuery(q, u);
	
	// The role is re-read after the write so the caller sees the stored state.
	return readByDocumentId(roleId, ROLE_ID);
}

/**
 * Get the count of the total number of roles in the Role persistence collection.
 * 
 * @return The count of the roles.
 */
public long getTotalRoleCount() {
	MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
	// countDocuments with no filter counts every role in the collection.
	long totalCount = collection.countDocuments();
	logDebug(logger, messageResource, LogMessages.MONGO_QUERY_TOTAL_COUNT.name(), new Object[]{totalCount}, locale);
	return totalCount;
}

/**
 * Search for the roles which satisfy the search criteria. If the request count >0, then
 * results are returned per pagination logic. 
 * 
 * @param searchCriteria	The search criteria for role search by user.
 * @return A list of the roles found.
 */
public List<RoleDTO> searchRoles(RoleSearchCriteria searchCriteria) {
	Document q = nativeQueryBuilder(searchCriteria, new QueryCriteria());
	Document s = nativeSortBuilder(searchCriteria);
	// A request count below 1 returns all matches from the start index onward.
	return executeNativeQuery(q, s, searchCriteria.getStartIndex(), searchCriteria.getRequestCount());
}

/**
 * Delete the role based on the roleId.
 * 
 * @param roleId The unique id of the role that is to be deleted.
 */
public void deleteRole(Long roleId) {
	deleteByDocumentId(roleId, ROLE_ID);
}

/**
 * Add a new role
 * 
 * @param domainObj The RoleDTO that needs to be added into the collection.
 * @return The Long of the added role document.
 */
public Long addRole(RoleDTO domainObj) {
	return create(domainObj);
}

/**
 * Get the list of fields based on which a sort on roles can be performed.
 * 
 * @return A list of strings for the fields that are sortabale.
 */
public List<String> listRoleSortFields() {
	List<String> xList = new ArrayList<String>();
	for (RoleSearchCriteria.SortableField x : RoleSearchCriteria.SortableField.values()) {
		// The lowercased enum constant names are returned, not database field names.
		xList.add(x.name().toLowerCase());
	}
	return xList;
}

/**
 * Get the list of fields that can be updated for roles.
 * 
 * @return A list of strings for the fields which can be updated.
 */
public List<String> listRoleUpdateFields() {
	List<String> xList = new ArrayList<String>();
	for (RoleDTO.RoleUpdatableField x : RoleDTO.RoleUpdatableField.values()) {
		xList.add(x.name().toLowerCase());
	}
	return xList;
}

/**
 * Log a message with internationalization formatting.
 * 
 * @param logger			SLF4J logger instance
 * @param mR				The Spring messageResource
 * @param code				The messageCode to be formatted
 * @param args				The arguments passed to the message format
 * @param userLocale		The locale for the user
 * @param e					In case of exception, the exception variable that must be 
 * 							logged alongside the original message. If no exception is needed to be 
 * 							logged, then this parameter must be passed as null.
 * @param logLevel			The level at which this message has to be logged
 */
public void logMessage(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale, Exception e, int logLevel) {
	// The message code is exposed in the MDC while this single message is written.
	MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), code);
	String message = mR.getMessage(code, args, userLocale);
	if (e != null) {
		// Any level above 0 logs at debug, and 0 or a negative level logs at info. For example,
		// logInfo passes 0 and the five-argument logDebug passes 1.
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
	// The key is reset to an empty string rather than removed, so later entries on this thread
	// carry it empty.
	MDC.put(XSBLogMarker.CUSTOM_MESSAGE_NAME.name(), "");
}

/**
 * Log a message at info level with internationalization formatting.
 * 
 * @param logger			SLF4J logger instance
 * @param mR				The Spring messageResource
 * @param code				The messageCode to be formatted
 * @param args				The arguments passed to the message format
 * @param userLocale		The locale for the user
 * 
 */
public void logInfo(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale) {
	logMessage(logger, mR, code, args, userLocale, null, 0);
}

/**
 * Log a message at debug level with internationalization formatting.
 * 
 * @param logger			SLF4J logger instance
 * @param mR				The Spring messageResource
 * @param code				The messageCode to be formatted
 * @param args				The arguments passed to the message format
 * @param userLocale		The locale for the user
 * 
 */
public void logDebug(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale) {
	logMessage(logger, mR, code, args, userLocale, null, 1);
}

/**
 * Log a message at the given level with internationalization formatting.
 * 
 * @param logger			SLF4J logger instance
 * @param mR				The Spring messageResource
 * @param code				The messageCode to be formatted
 * @param args				The arguments passed to the message format
 * @param userLocale		The locale for the user
 * @param logLevel			The level at which this message has to be logged
 * 
 */
public void logDebug(Logger logger, MessageSource mR, String code, Object[] args, Locale userLocale, int logLevel) {
	logMessage(logger, mR, code, args, userLocale, null, logLevel);
}

public AggregationDTO aggregate(String filter, String group, String op, String sort, Long skipCount, Long recordCount) {
	return runAggregation(myDTO, filter, group, op, sort, skipCount, recordCount);
}

public List<RoleDTO> getRolesForUser(Long userID) {
	return new ArrayList<RoleDTO>();
}

public List<RoleDTO> getRolesForUser(Long userID, List<PermissionAssignment> permissions) {
	List<RoleDTO> rList = listAllDocuments();
	// A null list becomes an empty list here, so the loops below always have a list to work on.
	if (rList==null) {
		rList = Collections.emptyList();
	}
	// Without assignments, all roles are returned unfiltered.
	if (permissions==null || permissions.size()< 1)	{
		return rList;
	}
			
	List<RoleDTO> xList = new ArrayList<RoleDTO>();

	if (rList.size() > 0) {
		if (permissions.size() > 0) {
			for (PermissionAssignment p : permissions) {
				if (p.getRoleIds()==null) {
					continue;
				}
				for (String rId : p.getRoleIds()) {
					for (RoleDTO r : rList) {
						// Ids are compared as strings, so "05" does not match role 5. A role id
						// that appears in several assignments adds that role once per appearance.
						if (r.getId().toString().equals(rId)) {
							xList.add(r);
						}
					}
				}
			}
		}
	}
	
	return xList;

}

}
