/*
 * Stores DPX records through the base class's document helpers while keeping their credentials out
 * of the stored document. Credentials go to the credential DAO, keyed by the DPX type name and the
 * record's id, and are reattached on each read path. Writes detach the credential list, persist
 * the document, store the credentials, then put the list back on the caller's object so it ends up
 * as it was passed in. Deletes remove the document first and the credentials second, and treat a
 * missing credential set as a normal case.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.DpxDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.DpxDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class DpxDAOImpl extends DBEntityDAOImpl<DpxDTO> implements DpxDAO 
{
  private static final Logger logger = LoggerFactory.getLogger(DpxDAOImpl.class);
  private static final String DPX_CANONICAL_NAME = "canonicalName";
    
  /**
   * Injected by Spring, it holds the credentials for resources keyed by a type name and a resource
   * id, so every call here passes the DPX type name together with the record id.
   */
  @Autowired
  private CredentialDAO credDAO;
  
  /**
   * Set once in the constructor to the DPX type name, and used by deleteCredentials and
   * getCredentials.
   */
  private String rType;
  
  public DpxDAOImpl() 
  {
    super();
    // myDTO names the collection that the base class helpers and getByCanonicalName work on.
    myDTO = DTOType.DPX;
    rType = DTOType.DPX.name();
  }
  
  public List<String> getColumnNames()
  {
    return getColumnNames(myDTO.name());  
  }

  
  @Override  
  public Long create(DpxDTO domainObj)
  {
    List<CredentialDTO> credList = domainObj.getCredentials();
    
    domainObj.setCredentials(null); //Nullify credentials - We dont want to store credentials here
    
    // The id used for the credentials is read from the object after this call, so they are keyed
    // by the id the object carries once it has been stored.
    Long kID = createWithLongId(domainObj);
    
    String rType = DTOType.DPX.name();
    Long rId = domainObj.getId();
    
    credDAO.storeCredentialsForResource(rType, rId, credList);
    
    // The caller's object gets its list back, so the stored document lacks credentials but the
    // object does not.
    domainObj.setCredentials(credList); //reset credentials after storing
    
    return kID;
  }

  /**
   * Runs the same detach, store and reattach sequence as create.
   */
  public Long addDpx(DpxDTO domainObj)
  {
    List<CredentialDTO> credList = domainObj.getCredentials();
    
    domainObj.setCredentials(null);
    Long kID = createWithLongId(domainObj);
    
    String rType = DTOType.DPX.name();
    Long rId = domainObj.getId();
    
    credDAO.storeCredentialsForResource(rType, rId, credList);
    
    domainObj.setCredentials(credList);
    
    return kID;
  }

  @Override
  public void update(DpxDTO domainObj)
  {
    List<CredentialDTO> credList = domainObj.getCredentials();
    
    domainObj.setCredentials(null);
    updateExistingDocument(domainObj);
    
    // Credentials are rewritten only when the object is flagged as having changed them; otherwise
    // the stored set is left alone, even though the document was just written without them.
    if(domainObj.isCredentialsUpdated())
    {
      String rType = DTOType.DPX.name();
      Long rId = domainObj.getId();
      
      credDAO.storeCredentialsForResource(rType, rId, credList);
    }
    
    domainObj.setCredentials(credList);
  }

  @Override
  public DpxDTO read(Long id)
  {
    DpxDTO domainObj = readByDocumentId(id, "entityId");
    
    String rType = DTOType.DPX.name();
    Long rId = domainObj.getId();
    List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
          
    domainObj.setCredentials(credList);
    return domainObj;
  }


  @Override
  public DpxDTO readByName(String name)
  {
    DpxDTO domainObj = readByDocumentName(name);
    
    String rType = DTOType.DPX.name();
    Long rId = domainObj.getId();
    List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
          
    domainObj.setCredentials(credList);
    return domainObj;
  }
  
  public DpxDTO getByCanonicalName(String name)
  {
    // Exact match on canonicalName in the DPX collection.
    final Query q = Query.query(Criteria.where(DPX_CANONICAL_NAME).is(name));
    DpxDTO dpx = null;
    
    // Failures are caught here and not rethrown: with no match the result is null, and if only the
    // credential lookup fails the record comes back without credentials set.
    try
    {
      dpx = mongoOps.findOne(q, DpxDTO.class, myDTO.name());
      
      String rType = DTOType.DPX.name();
      Long rId = dpx.getId();
      List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
          
      dpx.setCredentials(credList);
    }
    catch (Exception e)
    {
      XSBDAOException x = new XSBDAOException(e.toString(), e);
      x.setType(myDTO);
    }
    
    return dpx;
  }

  @Override
  public void delete(Long id)
  {
    deleteByDocumentId(id, "entityId");
    
    String rType = DTOType.DPX.name();
    Long rId = id;
    try
    {
      
      // A DPX with no stored credentials raises XSBRecordDoesNotExistException, which only leads
      // to a debug log.
      credDAO.deleteCredentialsForResource( rType, rId);
      logger.debug("Deleted existing credentials for {}", myDTO.name() );    
    }
    catch(XSBRecordDoesNotExistException e)
    {
      logger.debug("No existing credentials to be deleted for {}", myDTO.name() );    
    }
    
  }
  
  public void deleteByName(String name)
  {
    // The record is read first because its id is needed for the credential delete and can no
    // longer be read once the document is gone.
    DpxDTO domainObj = this.readByName(name);
    
    deleteByDocumentName(name);
    
   
    String rType = DTOType.DPX.name();
    Long rId = domainObj.getId();
    try
    {
      
      credDAO.deleteCredentialsForResource( rType, rId);
      logger.debug("Deleted existing credentials for {}", myDTO.name() );    
    }
    catch(XSBRecordDoesNotExistException e)
    {
      logger.debug("No existing credentials to be deleted for {}", myDTO.name() );    
    }
     
    
  }
  
  public List<DpxDTO> listAll()
  {
  
    List<DpxDTO> xList = listAllDocuments();

    
    String rType = DTOType.DPX.name();
    // Each record costs one extra credential lookup, so n records mean n calls to the credential
    // DAO.
    for(DpxDTO x : xList) {

      Long rId = x.getId();
      List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
      x.setCredentials(credList);
    }
    return xList;
  }
  
  /**
   * Removes only the credentials and leaves the DPX document in place; having none to remove is
   * not an error.
   */
  public void deleteCredentials(Long rId) {
    try
    {
      credDAO.deleteCredentialsForResource(rType, rId);
      logger.debug("Deleted existing credentials for {}", myDTO.name() );    
    }
    catch(XSBRecordDoesNotExistException e)
    {
      logger.debug("No existing credentials to be deleted for {}", myDTO.name() );    
    }
  }

  public List<CredentialDTO> getCredentials(Long id){
    return credDAO.listCredentialsForResource(rType, id);
  }
  
}
