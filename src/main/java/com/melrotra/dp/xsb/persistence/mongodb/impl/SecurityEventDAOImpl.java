/*
 * Persists security events in MongoDB through the generic document helpers of DBEntityDAOImpl,
 * mapping each DAO method one-to-one onto a helper. The constructor selects the SECURITYEVENT DTO
 * type used for column names.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SecurityEventDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

/**
 * SecurityEvent implementation class using MongoDB.
 */
@Repository
public class SecurityEventDAOImpl extends DBEntityDAOImpl <SecurityEventDTO> implements SecurityEventDAO {

    public SecurityEventDAOImpl() {
    	// Set in the constructor so getColumnNames finds the type on its first call.
    	super.myDTO = DTOType.SECURITYEVENT;
    }

    public List<String> getColumnNames()
    {
    	return getColumnNames(myDTO.name());
    }

    
    // CRUD methods

	@Override
    public Long create(SecurityEventDTO domainObj) {
		// The new document's Long id comes back from the inherited helper.
		return createWithLongId(domainObj);
    }

	@Override
    public void update(SecurityEventDTO domainObj) {	
	    updateExistingDocument(domainObj);
    }

	@Override
    public SecurityEventDTO read(Long id) {
	    // Lookups go through the entityId field, matching delete below.
	    return readByDocumentId(id,"entityId");
    }
	
	@Override
	public SecurityEventDTO readByName(String name) {
	    return readByDocumentName(name);
	}

	@Override
    public void delete(Long id) {
	    // Uses the same entityId field as read, so an id returned by create works for both.
	    deleteByDocumentId(id,"entityId");
    }
	
	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

    public List<SecurityEventDTO> listAll() {
		return listAllDocuments();
    }	
}
