/*
 * Stores cloud provider records with soft deletion. A flag on each record marks it deleted, and
 * read, readByName, update, delete and deleteByName treat a flagged record as missing by throwing
 * record-not-found. Create first searches, including deleted records, for one with the same
 * provider, connection properties and a flags value of 1. It updates the first match in place,
 * reviving it, and only stores a new record with a generated long id when nothing matches.
 * deleteNow and deleteByNameNow remove the document outright whatever its flag.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.CloudProviderDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CloudProviderDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;

import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class CloudProviderDAOImpl extends DBEntityDAOImpl<CloudProviderDTO> implements  CloudProviderDAO {

	public CloudProviderDAOImpl(){
		super();
		myDTO = DTOType.CLOUDPROVIDER;
	}
	
	@Override
	public Long create(CloudProviderDTO domainObj) {
		
	    List<XSBFilterWithOp> filterWithOps = new ArrayList<>();

        Long kID = 0L;
	    // Cleared up front so that the record is saved as live on both the update path and the
	    // create path below.
	    domainObj.setLogicalDelete(false);
	    
	    String hostname = null;
	    String bucket = null;
	    Integer port = null;
	    
	    if(domainObj.getProperties() != null){
	     // Property values must have these types or the casts throw ClassCastException; a missing
	     // hostname or port leaves its filter out.
	     hostname = (String) domainObj.getProperties().get("hostname");
	     port = (Integer) domainObj.getProperties().get("port");
	     bucket = (String) domainObj.getProperties().get("bucket");
	     
	    }
	    filterWithOps.add(new XSBFilterWithOp("provider", "=", domainObj.getProvider()));
        if (hostname != null)
            filterWithOps.add(new XSBFilterWithOp("properties.hostname", "=", hostname));
        if (port != null)
            filterWithOps.add(new XSBFilterWithOp("properties.port", "=", port));
        // Provider must be non-null here. Bucket is matched for every provider except sp in any
        // case, even when bucket is null. For example, provider S3 with hostname h and bucket b
        // yields filters on provider, hostname, bucket and flags, while SP with the same
        // properties skips bucket.
        if (!domainObj.getProvider().equalsIgnoreCase("sp"))
            filterWithOps.add(new XSBFilterWithOp("properties.bucket", "=", bucket));

        filterWithOps.add(new XSBFilterWithOp("flags", "=", Long.valueOf(1L)));

        XSBFilters filters = new XSBFilters(filterWithOps.toArray(new XSBFilterWithOp[0]));
        // Makes soft-deleted records eligible as matches, so they can be revived instead of
        // duplicated.
        filters.setIncludeDeleted(true);
        List<CloudProviderDTO> deletedServerDTOs = listAllDocuments(myDTO, filters);
        //check if a matching record exists, including logically deleted ones
        if ((deletedServerDTOs != null) && (deletedServerDTOs.size() > 0)) {
            // If several records match, only the first one returned is reused.
            CloudProviderDTO serverDTO = deletedServerDTOs.get(0);
            //check if this record is logically deleted
            if (serverDTO.isLogicalDelete()) {
                // A deleted match lends its id and UUID, so the update revives that record. A
                // live match lends them too, so the update reuses that record.
                domainObj.setId(serverDTO.getId());
                domainObj.setUUID(serverDTO.getUUID());
            } else {
                domainObj.setId(serverDTO.getId());
                domainObj.setUUID(serverDTO.getUUID());
            }
            // Update the record whether or not it was logically deleted
            updateExistingDocument(domainObj);
            kID = domainObj.getId();
        } else
            kID = createWithLongId(domainObj);
        
		return kID;
	}

	@Override
	public void update(CloudProviderDTO domainObj) {
		
		 CloudProviderDTO obj = readByDocumentId(domainObj.getId(), "entityId");
		
		 // A soft-deleted record cannot be updated here; create with matching properties revives
		 // it instead.
		 if(obj.isLogicalDelete())
	            throw new XSBRecordDoesNotExistException(myDTO);
		 else
		 this.updateExistingDocument(domainObj);
	}

	@Override
	public CloudProviderDTO read(Long id) {
		
		CloudProviderDTO domainObj = readByDocumentId(id, "entityId");
		
		if(domainObj.isLogicalDelete())
            throw new XSBRecordDoesNotExistException(myDTO);
		else
        return domainObj;
	}

	@Override
	public CloudProviderDTO readByName(String name) {
		
		
		
        CloudProviderDTO domainObj = this.readByDocumentName(name);
        
        if(domainObj.isLogicalDelete())
            throw new XSBRecordDoesNotExistException(myDTO);
        else
            return domainObj;
                       
	}

	@Override
	public void delete(Long id) {
		
		CloudProviderDTO domainObj = readByDocumentId(id, "entityId");
		
		if(domainObj.isLogicalDelete())
            throw new XSBRecordDoesNotExistException(myDTO);
		else{
        // Soft delete: the document stays and can be revived by a later create with matching
        // properties.
        domainObj.setLogicalDelete(true);
        this.updateExistingDocument(domainObj);
		}		
	}
	
	public void deleteNow(Long id){

		// Removes the document whether or not it is flagged deleted.
		this.deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {

		CloudProviderDTO domainObj = this.readByDocumentName(name);
		
		if(domainObj.isLogicalDelete())
            throw new XSBRecordDoesNotExistException(myDTO);
		else{
        domainObj.setLogicalDelete(true);
        this.updateExistingDocument(domainObj);
		}
	}
	
	public void deleteByNameNow(String name) {

		this.deleteByDocumentName(name);
	}

	public List<CloudProviderDTO> listAll() {

		return listAllDocuments();
	}

	
}
