/*
 * Persists IBMSVC resource records through the shared document DAO base; the create, update, read,
 * delete and list methods handle only the document. Credentials are kept apart in the
 * CredentialDAO store. Only getCredentials and deleteCredentials reach them, addressing them by
 * the IBMSVC type name in rType and the given id. Keeping a record and its credentials in step is
 * left to the caller.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.IBMSVCDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.IBMSVCDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Class used to implement the persistence tasks for IBMSVCDTO objects.
 */
@Repository
public class IBMSVCDAOImpl extends DBEntityDAOImpl<IBMSVCDTO> 
    implements IBMSVCDAO {

  private static final Logger logger = LoggerFactory.getLogger(IBMSVCDAOImpl.class);

  @Autowired
  private CredentialDAO credDAO;
  
  /**
   * Holds the IBMSVC type name from construction onward and serves as the resource type for both
   * credential calls.
   */
  private String rType;

  //
  // Constructor
  //
  public IBMSVCDAOImpl() { 
    myDTO = DTOType.IBMSVC;
    rType = DTOType.IBMSVC.name();
  }

  @Autowired
  public void setSecurityEventDAO(SecurityEventDAO xDAO){
    this.securityEventDAO = xDAO;
  }

  /**
   * Passes the entity type's name to the inherited column lookup.
   */
  public List<String> getColumnNames() {
    return (super.getColumnNames(myDTO.name()));
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVCDAO#create(com.melrotra.dp.xsb.persistence.dto.IBMSVCDTO)
   */
  @Override
  public Long create( IBMSVCDTO domainObj ) {
    // Writes the document alone; credentials on the DTO are not sent to the credential store here.
    Long kID = createWithLongId( domainObj );
    
    return( kID );
  }
  
  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVCDAO#update(com.melrotra.dp.xsb.persistence.dto.IBMSVCDTO)
   */
  @Override
  public void update(IBMSVCDTO domainObj) {
    updateExistingDocument(domainObj); 
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVCDAO#read(java.lang.Long)
   */
  @Override
  public IBMSVCDTO read( Long id ) {
    IBMSVCDTO domainObj = readByDocumentId( id, "entityId" );
    
    return (domainObj);
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVCDAO#readByName(java.lang.String)
   */
  @Override
  public IBMSVCDTO readByName( String name ) {
    IBMSVCDTO domainObj = readByDocumentName( name );
    
    return(domainObj);
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVCDAO#delete(java.lang.Long)
   */
  @Override
  public void delete( Long id ) { 
    // Deletes the document but not its credentials, which need a separate deleteCredentials call
    // with the same id.
    deleteByDocumentId(id, "entityId");
  }

  public void deleteByName( String name ) {
    deleteByDocumentName(name);
  }

  public List<IBMSVCDTO> listAll() {
    return listAllDocuments();
  }
  
  
  public void deleteCredentials(Long rId) {
    try {
      // XSBRecordDoesNotExistException means the id had no stored credentials; it is caught and
      // logged at debug so the call ends normally.
      credDAO.deleteCredentialsForResource(rType, rId);
      logger.debug("Deleted existing credentials for {}", myDTO.name());
    }  catch( XSBRecordDoesNotExistException e ){
      logger.debug("No existing credentials to be deleted for {}", myDTO.name());
    }
  }
  
  public List<CredentialDTO> getCredentials(Long id) {
    // Reads credentials by type name and id alone, so it works whether or not a document with that
    // id still exists.
    return credDAO.listCredentialsForResource(rType, id);
  }
  
}
