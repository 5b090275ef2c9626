/*
 * Stores IBM FCM node records in MongoDB and reads, updates, deletes, lists and queries them,
 * building on the shared entity DAO base class. Create and update first check the required fields,
 * then set the resource type to "ibmfcm" if it is unset, before handing the record to the base
 * class. Query turns the criteria into a Mongo filter and a sort document, then runs a paged find
 * whose results are mapped back into DTOs. Each result also carries the total match count and a
 * page number. Credentials for a node are kept by the credential DAO, keyed by the IBMFCM type
 * name and the node id.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.commons.XSBInvalidPropertyException;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.IbmFcmNodeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.melrotra.dp.xsb.persistence.dto.IbmFcmNodeQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.persistence.mongodb.BsonMapper;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.stereotype.Repository;

@Repository
public class IbmFcmNodeDAOImpl extends DBEntityDAOImpl<IbmFcmNodeDTO>
		implements IbmFcmNodeDAO {


	private static final Logger logger = LoggerFactory
			.getLogger(IbmFcmNodeDAOImpl.class);

	/**
	 * Value given to resourceType by both create and update when the caller leaves it null.
	 */
	private static final String IBMFCM_RESOURCETYPE = "ibmfcm";
	private static final String SITE_ID = "siteId";
	private static final String HOST_ADDRESS = "hostAddress";
	private static final String NAME = "name";

	private static final String PROPERTIES = "properties";
	private static final String SET_ID = "setId";
	private static final String UNIQUE_ID = "uniqueId";
	private static final String DESCRIPTION = "description";
	private static final String V_CENTER_SERVER = "vCenterServer";
	private static final String V_CENTER_SERVER_USER = "vCenterServerUser";
	private static final String COMMAND_TIMEOUT = "commandTimeout";
	private static final String SERVER_ALIVE_INTERVAL = "serverAliveInterval";
	private static final String SERVER_ALIVE_COUNT_MAX = "serverAliveCountMax";
	private static final String SESSION_CONNECT_TIMEOUT = "sessionConnectTimeout";
	private static final String CHANNEL_CONNECT_RETRY_COUNT = "channelConnectRetryCount";
	private static final String RESOURCE_TYPE = "resourceType";
	private static final String COMMENT = "comment";
	private static final String CREATOR_ID = "creatorId";
	private static final String CREATION_TIME = "creationTime";

	private static final String VMCLI_VERSION = "vmcliVersion";
	private static final String FCM_VERSION = "fcmVersion";
	private static final String VM_CLI_PATH = "vmCliPath";
	private static final String VM_CLI_FILENAME = "vmCliFilename";
	private static final String V_CENTER_SERVER_HOSTNAME = "vCenterServerHostname";
	
	/**
	 * Injected store for node credentials; only deleteCredentials and getCredentials use it.
	 */
	@Autowired
	private CredentialDAO credDAO;

	
	public IbmFcmNodeDAOImpl() {
		super();
		// myDTO selects the collection: executeNativeQuery opens the collection named myDTO.name()
		// and falls back to myDTO when given a null type.
		myDTO = DTOType.IBMFCM;
	}

	@Override
	public Long create(IbmFcmNodeDTO domainObj) {
  
		// Validation runs before anything is changed or stored, so an invalid object is rejected
		// untouched with XSBInvalidPropertyException.
		isValid(domainObj);
		
		if(domainObj.getResourceType() == null){
			domainObj.setResourceType(IBMFCM_RESOURCETYPE);
		}

		return createWithLongId(domainObj);
		
	}
	
public void init() {
		
		
		
	}  
	@Override
	public void update(IbmFcmNodeDTO domainObj) {
		isValid(domainObj);
		// Update needs an existing id, and the stored record must be found by it; otherwise it
		// throws before anything is written.
		if (domainObj.getId() == null) {
			throw new XSBInvalidPropertyException("Missing id for update.");
		}
		IbmFcmNodeDTO oldDTO = read(domainObj.getId());
		if (oldDTO == null) {
			throw new XSBNotFoundException("IbmFcmNode not found for id "
					+ domainObj.getId());
		}
		// Copy in UUID
		domainObj.setUUID(oldDTO.getUUID());
		
		if(domainObj.getResourceType() == null){
			domainObj.setResourceType(IBMFCM_RESOURCETYPE);
		}
		
		 updateExistingDocument(domainObj);

	}

	@Override
	public IbmFcmNodeDTO read(Long id) {
		// Lookup is by the numeric "entityId" field, which the mapper reads back into the DTO id,
		// not by Mongo's "_id".
		return readByDocumentId(id, "entityId");
	}

	@Override
	public IbmFcmNodeDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id,"entityId");
		
	}
	
	public void deleteByName(String name) {
		deleteByDocumentName(name);

	}
	
	
	public List<IbmFcmNodeDTO> listAll() {
		return listAllDocuments();
	}

	public List<IbmFcmNodeDTO> query(IbmFcmNodeQueryCriteria queryCriteria) {
		Document q = nativeQueryBuilder(queryCriteria);
		Document s = nativeSortBuilder(queryCriteria);
		// A non-positive start index becomes 0, and a non-positive request count becomes -1, which
		// means no limit. For example, startIndex 20 with requestCount 10 skips 20 and returns at
		// most 10.
		int startIndex = queryCriteria.getStartIndex() > 0 ? queryCriteria.getStartIndex() : 0;
        int count = queryCriteria.getRequestCount() > 0 ? queryCriteria.getRequestCount() : -1;
        
        return executeNativeQuery(myDTO, q, s, startIndex, count);
	}
	
	/**
	 * Sort keys keep the order of the criteria list, because Document keeps insertion order, so
	 * the first criterion is the primary sort. With no criteria, results are sorted by name
	 * ascending.
	 */
	private Document nativeSortBuilder(IbmFcmNodeQueryCriteria queryCriteria) {
		Document s = new Document();
		List<SortCriteria> sortList = queryCriteria.getSortCriteria();
		if (sortList != null && !sortList.isEmpty()) {
			for (SortCriteria sortCriteria : sortList) {
				s.put(sortCriteria.getFieldName(),
						sortCriteria.isSortAscending() ? 1 : -1);
			}
		} else {
			s.put("name", 1);
		}
		return s;
	}

	/**
	 * Spring's Assert.hasLength rejects both null and empty strings. Its IllegalArgumentException
	 * is rethrown as XSBInvalidPropertyException with the same message.
	 */
	private void isValid(IbmFcmNodeDTO nodeDTO) {
		try {
			Assert.notNull(nodeDTO, "IbmFcmNodeDTO is null");
			Assert.hasLength(nodeDTO.getName(),"IbmFcmNodeDTO name property not set.");
			Assert.hasLength(nodeDTO.getUser().getHref(),"IbmFcmNodeDTO user property not set.");
			Assert.hasLength(nodeDTO.getHostAddress(),"IbmFcmNodeDTO hostAddress property not set.");
			Assert.hasLength(nodeDTO.getUniqueId(), "UniqueId property is not set.");			
		} catch (IllegalArgumentException e) {
			throw new XSBInvalidPropertyException(e.getMessage());
		}
	}
	
	
	/**
	 * Each non-empty list becomes its own top-level key, so all the conditions must match
	 * together. If every list is null or empty, the document is empty and matches every record.
	 */
	private Document nativeQueryBuilder(IbmFcmNodeQueryCriteria criteria) {
	
		Document q = new Document();
		
		addCriteriaForSiteId(criteria, q);
		addCriteriaForHostAddress(criteria,q);
		addCriteriaForName(criteria,q);
		return q;
	}

	

	private void addCriteriaForName(IbmFcmNodeQueryCriteria criteria, Document q) {

		List<String> nameList = criteria.getName();
		if (nameList != null && !nameList.isEmpty()) {
			// $in matches a node whose name equals any name in the list.
			q.put(NAME, new Document("$in", nameList));
		}		
		return;
	}

	
	private void addCriteriaForHostAddress(IbmFcmNodeQueryCriteria criteria,
			Document q) {
		List<String> addressList = criteria.getHostAddress();
		if (addressList != null && !addressList.isEmpty()) {
			q.put(HOST_ADDRESS, new Document("$in", addressList) );
		}
		return;
		
	}



	private void addCriteriaForSiteId(IbmFcmNodeQueryCriteria criteria,
			Document q) {
		List<Long> sites = criteria.getSiteId();
		if(sites != null && !sites.isEmpty()){
			q.put(SITE_ID , new Document("$in",sites));		
		}
		return;
	}
	
	/**
	 * Builds a DTO from a stored document, reading each field under its key constant. Mongo's
	 * "_id" becomes the UUID and "entityId" becomes the numeric id.
	 */
	static class IbmFcmNodeObjectMapper implements
	BsonMapper<IbmFcmNodeDTO> {
@Override
public IbmFcmNodeDTO mapObject(Document dbObj) {
	IbmFcmNodeDTO x = new IbmFcmNodeDTO();
	x.setUUID(getStringValue(dbObj, "_id"));
	x.setId(getLongValue(dbObj, "entityId"));
	x.setName(getStringValue(dbObj, NAME));
	x.setCreationTime(getDateValue(dbObj, CREATION_TIME));
	x.setCreatorId(getLongValue(dbObj, CREATOR_ID));
	x.setComment(getStringValue(dbObj, COMMENT));
	x.setHostAddress(getStringValue(dbObj, HOST_ADDRESS));
	x.setResourceType(getStringValue(dbObj, RESOURCE_TYPE));
	x.setChannelConnectRetryCount(getIntValue(dbObj, CHANNEL_CONNECT_RETRY_COUNT));
	x.setSessionConnectTimeout(getIntValue(dbObj, SESSION_CONNECT_TIMEOUT));
	x.setServerAliveCountMax(getIntValue(dbObj, SERVER_ALIVE_COUNT_MAX));
	x.setServerAliveInterval(getIntValue(dbObj, SERVER_ALIVE_INTERVAL));
	x.setCommandTimeout(getLongValue(dbObj, COMMAND_TIMEOUT));
	x.setvCenterServerUser(getStringValue(dbObj, V_CENTER_SERVER_USER));
	x.setvCenterServer(getStringValue(dbObj, V_CENTER_SERVER));
	x.setvCenterServerHostname(getStringValue(dbObj, V_CENTER_SERVER_HOSTNAME));
	x.setDescription(getStringValue(dbObj, DESCRIPTION));
	x.setUniqueId(getStringValue(dbObj, UNIQUE_ID));
	x.setSiteId(getLongValue(dbObj, SITE_ID));
	x.setProperties(getStringValue(dbObj, PROPERTIES));
	x.setVmcliVersion(getStringValue(dbObj, VMCLI_VERSION));
	x.setFcmVersion(getStringValue(dbObj, FCM_VERSION));
	x.setVmCliFilename(getStringValue(dbObj, VM_CLI_FILENAME));
	x.setVmCliPath(getStringValue(dbObj, VM_CLI_PATH));
    return x;
}	
}
	private List<IbmFcmNodeDTO> executeNativeQuery(DTOType col,
			Document query, Document orderBy, int start, int max) {

		if (col == null) {
			col = myDTO;
		}
		BsonMapper<IbmFcmNodeDTO> mapper = new IbmFcmNodeObjectMapper();
		// The total is counted with the same filter but without skip or limit, so each returned
		// DTO reports the full number of matches.
		Long total = nativeCount(col, query);
		int sk = 0;
		if (start > 0) {
			sk = start;
		}

		// The page is 1-based and uses integer division: start 20, max 10 gives page 3, and start
		// 25, max 10 also gives 3. Without a positive max the page stays null.
		Integer page = null;
		
		if (max > 0)
			page = start / max + 1;

		MongoCursor<Document> cursor = null;

		try {

			MongoCollection<Document> collection = mongoOps.getCollection(col.name());

			// A limit is applied only for a positive max, so -1 from query returns every match
			// after the skip.
			if (max > 0) {
				cursor = collection.find(query).sort(orderBy).skip(sk)
						.limit(max).iterator();
			} else {
				cursor = collection.find(query).sort(orderBy).skip(sk).iterator();
			}

			List<IbmFcmNodeDTO> xList = new ArrayList<IbmFcmNodeDTO>();

			while (cursor.hasNext()) {
				final Document x = cursor.next();
				IbmFcmNodeDTO dto = mapper.mapObject(x);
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
			// The cursor is closed on both success and failure, and is skipped if it was never
			// opened.
			if (cursor != null)
				cursor.close();
		}
	}
	/**
	 * Credentials are keyed by the IBMFCM type name and the node id.
	 * XSBRecordDoesNotExistException is treated as nothing to delete and is only logged at debug
	 * level.
	 */
	public void deleteCredentials(Long rId) {

		String rType = DTOType.IBMFCM.name();
		try {
			credDAO.deleteCredentialsForResource(rType, rId);
			logger.debug("Deleted existing credentials for {}",
					myDTO.name());
		} catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}",
					myDTO.name());
		}
	}
	/**
	 * Returns the credentials filed under the IBMFCM type name and the given node id.
	 */
	public List<CredentialDTO> getCredentials(Long id) {

		String rType = DTOType.IBMFCM.name();
		return credDAO.listCredentialsForResource(rType, id);

	}
	
}
