/*
 * Keeps security scan server records in MongoDB, delegating every CRUD method to the inherited
 * DBEntityDAOImpl document helpers. Spring builds the bean, runs the constructor to fix the
 * SECURITYSCANSERVER DTO type, then injects the DAO fields. The SecurityEventDAO arrives through a
 * setter rather than a field annotation.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityScanServerDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SecurityScanServerDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * SecurityScan server implementation class using MongoDB.
 * 
 */
@Repository
public class SecurityScanServerDAOImpl extends DBEntityDAOImpl <SecurityScanServerDTO> implements SecurityScanServerDAO {
	
    @Autowired
	private CredentialDAO credDAO;
	
    public SecurityScanServerDAOImpl() {
    	super.myDTO = DTOType.SECURITYSCANSERVER;
    }

    /**
     * Spring calls this setter during injection; the securityEventDAO field it fills is inherited,
     * since this class does not declare it.
     */
    @Autowired
    public void setSecurityEventDAO(SecurityEventDAO xDAO)
    {
        this.securityEventDAO = xDAO;
    }
    
    public List<String> getColumnNames()
    {
    	return getColumnNames(myDTO.name());
    }

    
    // CRUD methods

	@Override
    public Long create(SecurityScanServerDTO domainObj) {
		// Returns the Long id assigned by the inherited creation helper.
		return createWithLongId(domainObj);
    }

	@Override
    public void update(SecurityScanServerDTO domainObj) {	
	    updateExistingDocument(domainObj);
    }

	@Override
    public SecurityScanServerDTO read(Long id) {
	    // Both read and delete below match ids on the entityId field.
	    return readByDocumentId(id,"entityId");
    }

	@Override
	public SecurityScanServerDTO readByName(String name) {
	    return readByDocumentName(name);
	}

	@Override
    public void delete(Long id) {
	    deleteByDocumentId(id,"entityId");
    }
	
	public void deleteByName(String name) {
		// Removes the entry by its name, the same key readByName uses.
		deleteByDocumentName(name);
	}

    public List<SecurityScanServerDTO> listAll() {
		return listAllDocuments();
    }
}
