/*
 * Stores storage endpoint records with soft deletion. delete and deleteByName mark a record with
 * setLogicalDelete and rewrite it, and queries treat flags equal to 1 as deleted. read,
 * readByName, update and the deletes throw XSBRecordDoesNotExistException for a marked record, as
 * if it were absent. create first searches by host id, including deleted entries, and revives a
 * soft-deleted match in place instead of inserting. Listing turns StorageSearchCriteria into a
 * native filter and sort, runs them on the collection, and reloads each hit by _id. The permanent
 * deletes remove documents outright.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageSearchCriteria;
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
public class StorageDAOImpl extends DBEntityDAOImpl<StorageCommonDTO> implements StorageDAO {
	private static final Logger logger = LoggerFactory.getLogger(StorageDAOImpl.class);
	/**
	 * Document field that unique ids in search criteria are matched against.
	 */
	private static final String HOSTID = "hostId";
	
	public StorageDAOImpl() {
		super();
		this.myDTO = DTOType.STORAGECOMMON;
	}

	@Override
	public Long create(StorageCommonDTO domainObj) {
		// check for logically deleted elements.
		try {
			// The search includes logically deleted entries so a soft-deleted record with the same
			// host id can be found; only the first match is examined.
			StorageSearchCriteria sC = new StorageSearchCriteria();
			
			List<String> idList = new ArrayList<>();
			idList.add(domainObj.getHostId());
			
			sC.setUniqueIds(idList);
			sC.setIncludeLogicalDeleted(true);
			
			// include logically deleted entries in the lookup
			List<StorageCommonDTO> sList =
					this.listAll(sC);
			
			// If the first match is live, control falls through to a normal insert, so a live
			// entry with the same host id does not block creation.
			if(sList.size() > 0) {
				StorageCommonDTO obj = sList.get(0);
				
				if(obj != null && obj.isLogicalDelete()) {
					
					// reuse the deleted entry with the new values
					StorageCommonDTO upd = new StorageCommonDTO();
					// A fresh DTO is used so only the fields recorded here reach the update.
					// updateStorage copies the new object's flags, and the following
					// updateFlags(0L) replaces that value so the revived entry stops matching the
					// flags-equal-1 deleted filter.
					updateStorage(upd, domainObj);
					
					// clear the flag
					upd.updateFlags(0L);
					
					// build the update query from the collected changes
					Update u = this.getUpdateSpec(upd);				
					// The revived document is matched by the old entry's entityId, and that old id
					// is returned instead of a new one.
					Query q = Query.query(Criteria
					           .where("entityId")
					           .is(obj.getId()));
					
					logger.debug(messageResource.getMessage(
				             LogMessages.MONGO_UPDATE_STORAGE.name(),
				             new Object[] {"entityId",obj.getId(),u},
				             locale
				            ));
					
					// update the document
					this.updateDocumentByQuery(q, u);
					return obj.getId();					
				}				
			}
		} catch (Exception e) {
			// ignore
		}

		// Reached when no soft-deleted match exists, or when anything in the lookup or revival
		// threw, since those exceptions are ignored; a failed revival therefore ends in a fresh
		// insert.
		return this.createWithLongId(domainObj);
	}
	
	// Copy all updatable fields of res into upd
	private void updateStorage(StorageCommonDTO upd, StorageCommonDTO res){
		// getUpdateSpec later turns upd.getUpdates() into $set entries, so a field is written only
		// if one of these calls records it.
		upd.updateType(res.getType());
		upd.updateUser(res.getUser());
		upd.updateCertificate(res.getCertificate());
		upd.updateName(res.getName());
		upd.updateHostAddress(res.getHostAddress());
		upd.updatePortNumber(res.getPortNumber());
		upd.updateProperties(res.getProperties());
		
		upd.updateCreationTime(new Date());//update creation time
		upd.updateComment(res.getComment());
		
		upd.updateCreatorId(res.getCreatorId());
		upd.updateDisplayName(res.getDisplayName());
		upd.updateOrganization(res.getOrgnization());
		upd.updateInitializedStatus(res.getInitializedStatus());
		upd.updateStorageId(res.getStorageId());
		upd.updateStorageType(res.getStorageType());
		upd.updateSiteId(res.getSiteId());
		upd.updateVersion(res.getVersion());
		
		upd.updateSslConnection(res.isSSLConnection());
		upd.updateFlags(res.getFlags());
		upd.updateMaxStreams(res.getMaxStreams());
		upd.updateRegionName(res.getRegionName());		
	}

	@Override
	public void update(StorageCommonDTO domainObj) {
		// check if the object is logically deleted 
		StorageCommonDTO obj = this.readByDocumentId(domainObj.getId(),"entityId");
		
		// The stored copy is read first so an update to a soft-deleted record fails instead of
		// rewriting it.
		if(obj.isLogicalDelete()) {
			throw new XSBRecordDoesNotExistException(this.myDTO);
		}
		
		this.updateExistingDocument(domainObj);
	}

	@Override
	public StorageCommonDTO read(Long id) {
		StorageCommonDTO domainObj = super.readByDocumentId(id,"entityId");
		if(domainObj.isLogicalDelete()) {
			throw new XSBRecordDoesNotExistException(this.myDTO);
		}
		return domainObj;
	}

	@Override
	public StorageCommonDTO readByName(String name) {
		StorageCommonDTO domainObj = super.readByDocumentName(name);
		
		// if logical delete is true then consider it as no document is present
		if(domainObj.isLogicalDelete()) {
			throw new XSBRecordDoesNotExistException(this.myDTO);
		}
		
		return domainObj;
	}

	@Override
	public void delete(Long id) {
		// fetch the object with the id
		StorageCommonDTO domainObj = this.readByDocumentId(id,"entityId");
		
		// check if it is already logically deleted
		if(domainObj.isLogicalDelete()) {
			throw new XSBRecordDoesNotExistException(this.myDTO);
		}
		
		// The document stays in the collection with the mark set, so a later create with the same
		// host id can revive it.
		domainObj.setLogicalDelete(true);
		
		// update the object
		this.updateExistingDocument(domainObj);
	}

	@Override
	public void permanentlyDelete(Long id) {
		// Bypasses the soft-delete check and removes the document whether it is live or marked.
		super.deleteByDocumentId(id,"entityId");
	}

	@Override
	public void deleteByName(String name) {
		// Reads the stored document by name so the mark can be checked and set before it is
		// rewritten.
		StorageCommonDTO domainObj = this.readByDocumentName(name);
		
		// check if it is already logically deleted
		if(domainObj.isLogicalDelete()) {
			throw new XSBRecordDoesNotExistException(this.myDTO);
		}
		
		domainObj.setLogicalDelete(true);
		
		// update the object		
		this.updateExistingDocument(domainObj);
	}
	
	@Override
	public void permanentlyDeleteByName(String name) {
		// Removes the named document outright, with no check of the mark.
		super.deleteByDocumentName(name);
		
	}

	@Override
	public List<StorageCommonDTO> listAll() {
		// Uses a criteria object with nothing set by this code, so the filter, sort and paging
		// come from StorageSearchCriteria's defaults.
		StorageSearchCriteria sC = new StorageSearchCriteria();
		return this.listAll(sC); 
	}
	
	@Override
	public List<StorageCommonDTO> listAll(StorageSearchCriteria sC){
		
		// The filter and the sort are built separately and handed to executeNativeQuery together
		// with the paging values.
		Document q = this.nativeQueryBuilder(sC);
		Document s = this.nativeSortBuilder(sC);
		
		return this.executeNativeQuery(q, s,
				sC.getStartIndex(), sC.getRequestCount());
	}
	
	private Document nativeQueryBuilder(StorageSearchCriteria sC){
		
		Document q = new Document();
		
		// The deleted-flag condition is added before the host id condition, and the two land in
		// one filter document, so both must hold.
		this.addCriteriaForLogicalDeletedFlag(sC, q);
		this.addCriteriaForUniqueId(sC, q);
		
		return q;
	}
	
	private void addCriteriaForLogicalDeletedFlag(
			StorageSearchCriteria sC,
			Document q){
		
		boolean includeLogicalDeleted =
				sC.isIncludeLogicalDeleted();

		boolean onlyLogicalDeleted =
				sC.isOnlyLogicalDeleted();
		
		// onlyLogicalDeleted wins over includeLogicalDeleted and matches flags equal to 1.
		// Otherwise, when deleted entries are excluded, {$ne: 1} is used, which also matches
		// documents with no flags field. With include set and only not set, no flags condition is
		// added.
		if (onlyLogicalDeleted) {
			q.put("flags",1L);
			logger.debug(
					messageResource.getMessage(
							LogMessages.MONGO_QUERY_BUILDER_ONLY_DELETED_DOCUMENT.name(),
							null,
							locale
							)
					);
		} else {
			if (!includeLogicalDeleted) {
				// do not include logically deleted records
				q.put("flags",
						new Document("$ne",1L));
				logger.debug(
						messageResource.getMessage(
								LogMessages.MONGO_QUERY_BUILDER_INCLUDE_DELETED_DOCUMENT.name(),
								null,
								locale
								)
						);
			}
		}
		
	}
	
	private void addCriteriaForUniqueId(
			StorageSearchCriteria sC,
			Document q) {

		List<String> idList = sC.getUniqueIds();
		// A null list counts as empty and adds no host condition. One id uses plain equality;
		// several use $in, so ["h1","h2"] gives {hostId: {$in: ["h1","h2"]}}.
		int n = (idList == null ? 0 : idList.size());
		
		if (n > 0) {
			if (n > 1) {
				q.put(HOSTID,new Document("$in",idList));
			} else {
				q.put(HOSTID,idList.get(0));
			}
			logger.debug(
					messageResource.getMessage(
							LogMessages.MONGO_QUERY_BUILDER_STORAGE_HOSTID.name(),
							new Object[]{idList.toString()},
							locale
							)
					);
		}
	}
	
	private Document nativeSortBuilder(StorageSearchCriteria sC) {

		Document s = new Document();
		
		List<SortCriteria> scList = sC.getSortCriteria();
		SortCriteria criteria = null;
		int n = (scList == null ? 0 : scList.size());
		
		if (n > 0) {
			String fieldName;
			// Document keeps insertion order, so sort keys apply in list order: 1 means ascending
			// and -1 descending. A repeated field name overwrites the earlier direction.
			for (int i=0; i<n; i++) {
				criteria = scList.get(i);
				fieldName = criteria.getFieldName();				
				s.put(fieldName, (criteria.isSortAscending() ? 1 : -1));
			}
		}
		
		// An empty document comes back when there are no criteria, so callers always get a
		// non-null sort.
		return s;
	}
	
	
	// run the native method
	protected List<StorageCommonDTO> executeNativeQuery(Bson query,Bson orderBy,int start,int count) {
		logger.debug(
				messageResource.getMessage(
						LogMessages.MONGO_EXECUTE_QUERY.name(), 
						new Object[]{myDTO.name()},
						locale
				));

		// start is 1-based: 1 or less skips nothing, and start 5 skips 4 documents. A count below
		// 1 means no limit.
		int sk = 0;

		if (start >= 1) {
			sk = start-1;
		}

		MongoCursor<Document> cursor = null;
		try {
			MongoCollection<Document> collection =
					mongoOps.getCollection(myDTO.name());

			if (count<1) {
				if (orderBy != null) {
					cursor =
							collection.find(query)
							.sort(orderBy)
							.skip(sk)
							.cursor();
				} else {
					cursor =
							collection.find(query)
							.skip(sk)
							.cursor();
				}
			} else {
				if (orderBy != null) {
					cursor =
							collection.find(query)
							.sort(orderBy)
							.skip(sk)
							.limit(count)
							.cursor();
				} else {
					cursor =
							collection.find(query)
							.skip(sk)
							.limit(count)
							.cursor();
				}
			}
			
			List<StorageCommonDTO> xList = new ArrayList<StorageCommonDTO>();
			
			while (cursor.hasNext()) {
				// read the object
				xList.add(this.readByDocumentId(cursor.next().get("_id"),"_id"));
			}

			return xList;

		} catch (Exception e) {
			// Any failure, including one from the per-hit reads, is rethrown as XSBDAOException
			// tagged with this DTO type; the finally block still closes the cursor.
			XSBDAOException x =
					new XSBDAOException(e.toString(),e);
			x.setType(this.myDTO);
			throw x;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	// create a nested 'update' object for Mongo update()
	private Update getUpdateSpec(StorageCommonDTO update) {

		// Each recorded field change becomes one $set, keyed by that field's document name.
		Update u = new Update();
		Iterator<Map.Entry<StorageCommonDTO.StorageUpdatableField,Object>> iter =
				update.getUpdates().entrySet().iterator();
		Map.Entry<StorageCommonDTO.StorageUpdatableField,Object> me;
		while (iter.hasNext()) {
			me = iter.next();
			u.set(me.getKey().getFieldName(),me.getValue());
		}

		return u;
	}
	
	@Override
	public List<StorageCommonDTO> findAllBySiteId(String siteId) {
		
		// Uses the base class filter listing with siteId equal to the argument, not the native
		// query path that listAll(sC) builds.
		XSBFilterWithOp filter =
				new XSBFilterWithOp("siteId", XSBFilterOperator.EQUAL.toString(), siteId);
		
		XSBFilterWithOp[] filters = {filter};
	
		XSBFilters query = new XSBFilters(filters);
		
		return super.listAllDocuments(query);
	}
	
	
}
