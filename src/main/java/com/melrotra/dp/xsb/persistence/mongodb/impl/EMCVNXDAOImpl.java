/*
 * Persists EMCVNX records by passing each create, read, update, delete and list call to helpers
 * inherited from DBEntityDAOImpl, matching ids on the "entityId" field. Credentials for a record
 * are handled separately through an injected CredentialDAO, keyed by the EMCVNX type name plus the
 * record id. Spring injects the credential and security-event DAOs after construction.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.EMCVNXDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.EMCVNXDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 *
 *This class provides persistence APIs for EMCVNXDTO using MongoDBTemplate
 */
@Repository
public class EMCVNXDAOImpl extends DBEntityDAOImpl <EMCVNXDTO> implements EMCVNXDAO {
	private static final Logger logger = LoggerFactory.getLogger(EMCVNXDAOImpl.class);

   
    @Autowired
    private CredentialDAO credDAO;
    
    private String rType;
    
    /**
     * Sets the inherited myDTO, which getColumnNames and the log messages use, and the
     * resource-type string that keys credential lookups.
     */
    public EMCVNXDAOImpl() {
    	myDTO = DTOType.EMCVNX;
    	rType = DTOType.EMCVNX.name();
    }
    
    /**
     * Spring calls this setter to fill the inherited securityEventDAO field.
     */
    @Autowired
	public void setSecurityEventDAO(SecurityEventDAO xDAO) {
		securityEventDAO = xDAO;
	}

   public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}
   
   //CREATE
    @Override
    public Long create(EMCVNXDTO domainObj) {
    	 return createWithLongId(domainObj);
    }
  
    //UPDATE
    @Override
    public void update(EMCVNXDTO domainObj) {
    	updateExistingDocument(domainObj);
    }
   
    //READ
    @Override
	public EMCVNXDTO read(Long id) {
		// The document field "entityId" is matched against id; delete matches on the same field.
		return readByDocumentId(id, "entityId");
	}
    
    @Override
    public EMCVNXDTO readByName(String name) {
        return readByDocumentName(name);
    }
    
    
    //DELETE
    @Override
    public void delete(Long id) {
        deleteByDocumentId(id, "entityId");
    }
    
    public void deleteByName(String name) {
    	deleteByDocumentName(name);
    }
    
    /**
     * XSBRecordDoesNotExistException is caught and only logged at debug, so deleting credentials
     * for a resource that has none returns normally.
     */
    public void deleteCredentials(Long rId) {
    	try{ 
    		credDAO.deleteCredentialsForResource(rType, rId);
    		logger.debug("Deleted existing credentials for {}", myDTO.name());
    	} catch(XSBRecordDoesNotExistException e) {
    		logger.debug("No existing credentials to be deleted for {}", myDTO.name());
    	}
    }
    
    public List<CredentialDTO> getCredentials(Long id) {
    	// Uses the same rType key as deleteCredentials, so both see the same credential set.
    	return credDAO.listCredentialsForResource(rType, id);
    }
    
	public List<EMCVNXDTO> listAll() {
		return listAllDocuments();
	}

}
