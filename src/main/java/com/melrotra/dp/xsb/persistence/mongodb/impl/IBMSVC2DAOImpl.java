/*
 * Persists IBMSVC2 resource records through the shared document DAO base, where create, update,
 * read, delete and list act on the document alone. Credentials live in a separate store reached
 * through CredentialDAO. Only getCredentials and deleteCredentials touch them, keyed by the type
 * name held in rType and the caller's id. Callers therefore fetch or remove credentials themselves
 * alongside the document calls.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.IBMSVC2DAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.IBMSVC2DTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Class used to implement the persistence tasks for IBMSVC2DTO objects.
 */
@Repository
public class IBMSVC2DAOImpl extends DBEntityDAOImpl<IBMSVC2DTO> 
    implements IBMSVC2DAO {

  private static final Logger logger = LoggerFactory.getLogger(IBMSVC2DAOImpl.class);

  @Autowired
  private CredentialDAO credDAO;
  
  /**
   * Type name set once in the constructor and passed as the resource type in every credential
   * call.
   */
  private String rType;

  //
  // Constructor
  //
  public IBMSVC2DAOImpl() { 
    myDTO = DTOType.IBMSVC2;
    rType = DTOType.IBMSVC2.name();
  }

  @Autowired
  public void setSecurityEventDAO(SecurityEventDAO xDAO){
    this.securityEventDAO = xDAO;
  }

  /**
   * Looks up columns by the name of this DAO's entity type.
   */
  public List<String> getColumnNames() {
    return (super.getColumnNames(myDTO.name()));
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVC2DAO#create(com.melrotra.dp.xsb.persistence.dto.IBMSVC2DTO)
   */
  @Override
  public Long create( IBMSVC2DTO domainObj ) {
    // Stores the document only; this method passes nothing to the credential store.
    Long kID = createWithLongId( domainObj );
    
    return( kID );
  }
  
  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVC2DAO#update(com.melrotra.dp.xsb.persistence.dto.IBMSVC2DTO)
   */
  @Override
  public void update(IBMSVC2DTO domainObj) {
    updateExistingDocument(domainObj); 
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVC2DAO#read(java.lang.Long)
   */
  @Override
  public IBMSVC2DTO read( Long id ) {
    IBMSVC2DTO domainObj = readByDocumentId( id, "entityId" );
    
    return (domainObj);
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVC2DAO#readByName(java.lang.String)
   */
  @Override
  public IBMSVC2DTO readByName( String name ) {
    IBMSVC2DTO domainObj = readByDocumentName( name );
    
    return(domainObj);
  }

  /* (non-Javadoc)
   * @see com.melrotra.dp.xsb.persistence.dao.IBMSVC2DAO#delete(java.lang.Long)
   */
  @Override
  public void delete( Long id ) { 
    // Removes the document only; the record's credentials stay until deleteCredentials is called
    // with the same id.
    deleteByDocumentId(id, "entityId");
  }

  public void deleteByName( String name ) {
    deleteByDocumentName(name);
  }

  public List<IBMSVC2DTO> listAll() {
    return listAllDocuments();
  }
  
  
  public void deleteCredentials(Long rId) {
    try {
      // A missing credential record raises XSBRecordDoesNotExistException, which is logged at
      // debug and swallowed, so clearing credentials for an id that has none is not an error.
      credDAO.deleteCredentialsForResource(rType, rId);
      logger.debug("Deleted existing credentials for {}", myDTO.name());
    }  catch( XSBRecordDoesNotExistException e ){
      logger.debug("No existing credentials to be deleted for {}", myDTO.name());
    }
  }
  
  public List<CredentialDTO> getCredentials(Long id) {
    // Queries by the IBMSVC2 type name and the given id without reading the document itself.
    return credDAO.listCredentialsForResource(rType, id);
  }
  
}
