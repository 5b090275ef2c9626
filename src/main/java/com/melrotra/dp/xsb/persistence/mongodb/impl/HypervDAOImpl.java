/*
 * Persists HYPERV resource records as documents and keeps their credentials in a separate store
 * reached through the injected CredentialDAO, keyed by the HYPERV type name and the record id.
 * Create and update take the credential list off the DTO before saving and put it back afterwards,
 * so credentials are not embedded in the document. Reads and listing fetch them again by id.
 * Deletes remove the document first, then its credentials, and treat a missing credential record
 * as nothing to delete.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.HypervDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.HypervDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class HypervDAOImpl extends DBEntityDAOImpl<HypervDTO> implements
    HypervDAO {

  private static final Logger logger = LoggerFactory.getLogger(HypervDAOImpl.class);

  /**
   * Credential store addressed in every call by the pair of HYPERV type name and record id.
   */
  @Autowired
  private CredentialDAO credDAO;

  public HypervDAOImpl() {
    this.myDTO = DTOType.HYPERV;
  }

  @Autowired
  public void setSecurityEventDAO(SecurityEventDAO xDAO){
    this.securityEventDAO = xDAO;
  }


  public List<String> getColumnNames() {
    // Looks up columns by the name of this DAO's entity type.
    return super.getColumnNames(this.myDTO.name());
  }

  /*
   * (non-Javadoc)
   *
   * @see com.melrotra.dp.xsb.persistence.dao.HypervDAO#create(com.melrotra.
   * dp.xsb.persistence.dto.HypervDTO)
   */
  @Override
  public Long create(HypervDTO domainObj) {
    List<CredentialDTO> credList = domainObj.getCredentials();
    // Cleared so the document is saved without credentials; they are stored separately below and
    // the list is put back before returning, though not if the save throws.
    domainObj.setCredentials(null);

    Long kID = this.createWithLongId(domainObj);

    String rType = DTOType.HYPERV.name();
    // Takes the id from the DTO rather than the returned kID, so the credential call depends on
    // the DTO holding its id after creation.
    Long rId = domainObj.getId();
    this.credDAO.storeCredentialsForResource(rType, rId, credList);
    domainObj.setCredentials(credList);

    return kID;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.melrotra.dp.xsb.persistence.dao.HypervDAO#update(com.melrotra.
   * dp.xsb.persistence.dto.HypervDTO)
   */
  @Override
  public void update(HypervDTO domainObj) {

	List<CredentialDTO> credList = domainObj.getCredentials();
    domainObj.setCredentials(null);
    this.updateExistingDocument(domainObj);

    // Credentials are rewritten only when the DTO flags them as changed; otherwise the stored set
    // stays as it is, while the caller's list is still put back.
    if(domainObj.isCredentialsUpdated()){
      String rType = DTOType.HYPERV.name();
      Long rId = domainObj.getId();
      this.credDAO.storeCredentialsForResource(rType, rId, credList);
    }
    domainObj.setCredentials(credList);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.melrotra.dp.xsb.persistence.dao.HypervDAO#read(java.lang.Long)
   */
  @Override
  public HypervDTO read(Long id) {
    HypervDTO domainObj = this.readByDocumentId(id, "entityId");

    String rType = DTOType.HYPERV.name();
    Long rId = domainObj.getId();
    // A second query loads the credentials and attaches them, so the returned DTO carries the same
    // list create was given.
    List<CredentialDTO> credList = this.credDAO.listCredentialsForResource(rType, rId);
    domainObj.setCredentials(credList);

    return (domainObj);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.melrotra.dp.xsb.persistence.dao.HypervDAO#readByName(java.lang.
   * String)
   */
  @Override
  public HypervDTO readByName(String name) {
    HypervDTO domainObj= this.readByDocumentName(name);

    String rType = DTOType.HYPERV.name();
    Long rId = domainObj.getId();
    List<CredentialDTO> credList = this.credDAO.listCredentialsForResource(rType, rId);
    domainObj.setCredentials(credList);

    return(domainObj);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.melrotra.dp.xsb.persistence.dao.HypervDAO#delete(java.lang.Long)
   */
  @Override
  public void delete(Long id) {
    // The document is removed before its credentials; a missing credential record raises
    // XSBRecordDoesNotExistException, which is logged at debug and swallowed so the delete still
    // completes.
    this.deleteByDocumentId(id, "entityId");

    String rType = DTOType.HYPERV.name();
    Long rId = id;
    try {
      this.credDAO.deleteCredentialsForResource(rType, rId);
      logger.debug("Deleted existing credentials for {}", this.myDTO.name());
    } catch (XSBRecordDoesNotExistException e) {
      logger.debug("No existing credentials to be deleted for {}", this.myDTO.name());
    }
  }

  public void deleteByName(String name) {
    // Read first because the id is needed for the credential cleanup and can no longer be found by
    // name once the document is deleted; this read also loads the credentials.
    HypervDTO domainObj= this.readByName(name);
    this.deleteByDocumentName(name);
    String rType = DTOType.HYPERV.name();
    Long rId = domainObj.getId();
    try {
      this.credDAO.deleteCredentialsForResource(rType, rId);
      logger.debug("Deleted existing credentials for {}", this.myDTO.name());
    } catch (XSBRecordDoesNotExistException e) {
      logger.debug("No existing credentials to be deleted for {}", this.myDTO.name());
    }
  }

  public List<HypervDTO> listAll() {
    List<HypervDTO> xList = this.listAllDocuments();
    List<CredentialDTO> credList = null;

    String rType = DTOType.HYPERV.name();
    // Runs one credential query per record, so the cost grows with the number of stored documents.
    for(HypervDTO x : xList){
      Long rId = x.getId();
      credList = this.credDAO.listCredentialsForResource(rType, rId);
      x.setCredentials(credList);
    }
    return xList;
  }

}
