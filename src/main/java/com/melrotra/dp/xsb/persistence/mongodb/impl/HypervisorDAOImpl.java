/*
 * MongoDB storage for hypervisor records, addressed by a numeric entityId or by name, with soft
 * deletion marked in a flags field. Single-record reads and deletes fetch through base-class
 * helpers and treat a logically deleted record as missing. Create first searches by host id,
 * including deleted records, and revives a deleted match in place instead of inserting. Listing
 * turns search criteria into a native BSON filter and sort, then executeNativeQuery pages through
 * the collection named after myDTO and re-reads each hit by its _id.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.HypervisorDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.HypervisorDTO;
import com.melrotra.dp.xsb.persistence.dto.HypervisorSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class HypervisorDAOImpl extends DBEntityDAOImpl<HypervisorDTO> implements HypervisorDAO{

	private static final Logger logger = LoggerFactory.getLogger(HypervisorDAOImpl.class);

	/**
	 * Value of flags that marks a record as logically deleted; queries compare flags to it
	 * exactly, and a revived record gets flags 0.
	 */
	private static final long LOGICAL_DELETED = 1;
	private static final String HOSTID = "hostId";

	public HypervisorDAOImpl()
	{
		// myDTO names the collection that executeNativeQuery opens, and it tags every
		// XSBRecordDoesNotExistException and XSBDAOException raised here.
		myDTO = DTOType.HYPERVISOR;
	}

	public List<String> getColumnNames() {

		return getColumnNames(myDTO.name());
	}
	
	@Override
	public Long create(HypervisorDTO domainObj)
	{
		//Need to check if the domainObj has logically deleted
		//and then update accordingly. Just update.
		//Don't create a new one.
		try{
			// Search by the new record's host id with deleted records included, so a soft-deleted
			// record with the same host id is found; only the first hit is examined.
			HypervisorSearchCriteria sC = new HypervisorSearchCriteria();
			List<String> idList = new ArrayList<String>();
			idList.add(domainObj.getHostId());
			sC.setUniqueIds(idList);
			sC.setIncludeLogicalDeleted(true);
			List<HypervisorDTO> hList = listAll(sC);
			if(hList.size() > 0)
			{
				HypervisorDTO obj = hList.get(0);
				if(obj!=null)
				{
					// Only a deleted first match is revived: its entityId is kept, its fields are
					// replaced by the new ones and flags is reset to 0. A live first match does
					// not stop control from reaching createWithLongId.
					if(obj.isLogicalDelete())
					{
						//This update should set the flag status
						HypervisorDTO upd = new HypervisorDTO();
						updateHypervisor(upd,domainObj);
						upd.updateFlags(0L);
						Update u = getUpdateSpec(upd);
						Query q = Query.query(Criteria.where("entityId").is(obj.getId()));
						logger.debug(messageResource.getMessage(LogMessages.MONGO_UPDATE_HYPERVISOR.name(),
								new Object[]{"entityId",obj.getId(),u},locale));
						updateDocumentByQuery(q,u);
						return obj.getId();

					}
				}
			}
		}
		catch(Exception e)
		{
			// lookup failures fall through to creating a new document
		}
		// Reached when the search finds nothing, the first match is live, or any exception was
		// swallowed above.
		return createWithLongId(domainObj);

	}

	/**
	 * Fills upd's update map from res, and getUpdateSpec turns only these recorded fields into
	 * $set operations; creation time is set to now rather than copied.
	 */
	private void updateHypervisor(HypervisorDTO upd, HypervisorDTO res) 
	{
		upd.updateHostAddress(res.getHostAddress());
		upd.updatePortNumber(res.getPortNumber());
		upd.updateProperties(res.getProperties());
		upd.updateUser(res.getUser());
		upd.updateAuthScheme(res.getAuthScheme());
		upd.updateCreationTime(new Date());
		upd.updateUser(res.getUser());
		upd.updateComment(res.getComment());
		upd.updateName(res.getName());
		upd.updatePrimaryKey(res.getPrimaryKey());
		upd.updateCreatorId(res.getCreatorId());
		upd.updateOpProperties(res.getOpProperties());
		upd.updateSiteId(res.getSiteId());
		upd.updateVersion(res.getVersion());
		upd.updateType(res.getType());
		upd.updateAccountName(res.getAccountName());
		upd.updateCertificate(res.getCertificate());


	}

	@Override
	public void update(HypervisorDTO domainObj)
	{
		HypervisorDTO obj = readByDocumentId(domainObj.getId(),"entityId");
		// A soft-deleted record is reported as nonexistent, so it cannot be updated through this
		// path.
		if(obj.isLogicalDelete()){
			throw new XSBRecordDoesNotExistException(myDTO);
		}

		updateExistingDocument(domainObj);
	}

	@Override
	public HypervisorDTO read(Long id) 
	{
		HypervisorDTO domainObj = readByDocumentId(id,"entityId");
		if(domainObj.isLogicalDelete()){
			throw new XSBRecordDoesNotExistException(myDTO);
		}
		return domainObj;
	}

	/**
	 * Same lookup as read but without the deleted check, so soft-deleted records are returned too.
	 */
	public HypervisorDTO readIncludeDeleted(Long id) 
	{
		return readByDocumentId(id, "entityId");
	}

	@Override
	public HypervisorDTO readByName(String name) 
	{
		HypervisorDTO domainObj = readByDocumentName(name);
		if(domainObj.isLogicalDelete()){
			throw new XSBRecordDoesNotExistException(myDTO);
		}
		return domainObj;
	}

	public HypervisorDTO readByNameIncludeDeleted(String name) 
	{
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) 
	{
		HypervisorDTO domainObj = readByDocumentId(id,"entityId");
		if(domainObj.isLogicalDelete()){
			throw new XSBRecordDoesNotExistException(myDTO);
		}
		//replace existing document with logical delete flag set and TS appended
		domainObj.setLogicalDelete(true);
		String name = domainObj.getName();
		domainObj.setName(name + "_DELETED_" + String.valueOf(System.currentTimeMillis()));
		updateExistingDocument(domainObj);
	}

	/**
	 * Removes the document outright with no deleted check, unlike delete.
	 */
	public void deleteNow(Long id) 
	{
		deleteByDocumentId(id,"entityId");
	}

	public void deleteByName(String name) 
	{
		HypervisorDTO domainObj = readByDocumentName(name);
		if(domainObj.isLogicalDelete()){
			throw new XSBRecordDoesNotExistException(myDTO);
		}
		// Unlike delete, the name is left unchanged, so name lookups still reach this deleted
		// record.
		domainObj.setLogicalDelete(true);
		updateExistingDocument(domainObj);
	}

	public void deleteByNameNow(String name) 
	{
		deleteByDocumentName(name);
	}

	public List<HypervisorDTO> listAll()
	{
		return listAll(new HypervisorSearchCriteria());
	}

	public List<HypervisorDTO> listAll(XSBFilters filters)
	{
		// A null filter falls back to default criteria, which exclude deleted records and apply no
		// id filter, sort or page limit.
		if(filters == null){
			return listAll();
		}
		else{
			return listAllDocuments(filters);
		}
	}
	
	/**
	 * getStartIndex is 1-based and getRequestCount below 1 means no limit; see executeNativeQuery.
	 */
	public List<HypervisorDTO> listAll(HypervisorSearchCriteria sC) 
	{
		//build the query
		Document q = nativeQueryBuilder(sC);
		//build the sort
		Document s = nativeSortBuilder(sC);

		//return the list based on pagination
		return executeNativeQuery(q,s,sC.getStartIndex(),sC.getRequestCount());	
	}
	
	private Document nativeQueryBuilder(HypervisorSearchCriteria sC)
	{ 

		Document q = new Document();
		//  -- add criteria for logical delete
		addCriteriaForLogicalDeletedFlag(sC,q);
		// -- add criteria for unique Ids
		addCriteriaForUniqueId(sC,q);
		return q;
	}
	
	private void addCriteriaForLogicalDeletedFlag(HypervisorSearchCriteria sC, Document q) 
	{
		boolean includeLogicalDeleted = sC.isIncludeLogicalDeleted();
		boolean onlyLogicalDeleted = sC.isOnlyLogicalDeleted();

		// onlyLogicalDeleted wins over includeLogicalDeleted; when neither is set, $ne also
		// matches documents that have no flags field; including deleted records adds no flags
		// condition at all.
		if (onlyLogicalDeleted)
		{
			q.put("flags", LOGICAL_DELETED);
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_ONLY_DELETED_DOCUMENT.name(), null, locale));
		}
		else if (!includeLogicalDeleted)
		{
			q.put("flags", new BasicDBObject("$ne", LOGICAL_DELETED));
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_INCLUDE_DELETED_DOCUMENT.name(), null, locale));	
		}


	}

	private void addCriteriaForUniqueId(HypervisorSearchCriteria sC, Document q) 
	{
		List<String> idList = sC.getUniqueIds();
		// A null or empty list adds no host id condition; one id is matched exactly, and several
		// use $in.
		int n = idList == null ? 0 : idList.size();
		if (n > 0)
		{   
			if (n > 1)
			{	    	  
				q.put(HOSTID, new BasicDBObject("$in" , idList));
			}
			else
			{
				q.put(HOSTID, idList.get(0));
			}
			logger.debug(messageResource.getMessage(LogMessages.MONGO_QUERY_BUILDER_HYPERVISOR_HOSTID.name(),
					new Object[]{idList.toString()},locale));
		}

	}
	
	private Document nativeSortBuilder(HypervisorSearchCriteria sC)
	{
		// Document keeps insertion order, so earlier criteria sort first and later ones break
		// ties; a repeated field name overwrites the direction but keeps its first position.
		Document s = new Document();

		List<SortCriteria> scList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = scList == null ? 0 : scList.size();
		if (n > 0)
		{
			for (int i=0; i< n; i++)
			{
				criteria = scList.get(i);
				String fieldName = criteria.getFieldName();
				s.put(fieldName, (criteria.isSortAscending()) ? 1 : -1);
			}
		}
		return s;
	}
	
	protected List<HypervisorDTO> executeNativeQuery(Bson query, Bson orderBy, int start, int count) 
	{
		logger.debug(messageResource.getMessage(LogMessages.MONGO_EXECUTE_QUERY.name(),
				new Object[]{myDTO.name()},locale));
		// Converts the 1-based start to a skip count: start 0 or 1 skips nothing, start 11 skips
		// 10.
		int sk = 0;
		if(start >= 1){
			sk = start -1; 
		}
		MongoCursor<Document> cursor = null;
		try {

			MongoCollection<Document> collection = mongoOps.getCollection(myDTO.name());
			// count below 1 returns every match after the skip; listAll always passes a non-null
			// sort, and an empty one imposes no order.
			if(count < 1){
				if(orderBy!=null){
					cursor = collection.find(query).sort(orderBy).skip(sk).cursor();
				}
				else{
					cursor = collection.find(query).skip(sk).cursor();
				}
			}else{
				if(orderBy!=null){
					cursor = collection.find(query).sort(orderBy).skip(sk).limit(count).cursor();
				}
				else{
					cursor = collection.find(query).skip(sk).limit(count).cursor();
				}
			}
			List<HypervisorDTO> xList = new ArrayList<HypervisorDTO>();
			while (cursor.hasNext()) {
				// Each hit is re-read by _id through readByDocumentId, so the DTO is built by the
				// base class at the cost of one extra lookup per result.
				xList.add(readByDocumentId(cursor.next().get("_id"), "_id"));
			}
			return xList;

		} catch (Exception e) {
			// Any failure, including one in the per-hit re-read, surfaces as XSBDAOException
			// tagged with this DTO type; the cursor is closed in finally either way.
			XSBDAOException x =  new XSBDAOException(e.toString(),e);
			x.setType(myDTO);
			throw x;

		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}

	}
	
	/**
	 * Builds one $set per entry in the DTO's update map, using each updatable field's stored field
	 * name as the key.
	 */
	private Update getUpdateSpec(HypervisorDTO update) 
	{
		Update u = new Update();
		Iterator<Map.Entry<HypervisorDTO.HypervisorUpdatableField, Object>> iter = update.getUpdates().entrySet().iterator();
		while (iter.hasNext())
		{				
			Map.Entry<HypervisorDTO.HypervisorUpdatableField, Object> me = iter.next();				
			u.set(me.getKey().getFieldName(), me.getValue());				
		}
		return u;
	}

}
