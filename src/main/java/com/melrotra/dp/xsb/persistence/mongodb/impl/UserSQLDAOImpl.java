/*
 * Stores user entities through the generic document DAO, while their credentials live in a
 * separate store reached through the injected credential DAO. Each write first takes the
 * credential list off the user so the document is saved without it. It then passes the list to the
 * credential DAO, keyed by the type name USER and the user's id, and finally puts the list back on
 * the caller's object. Reads and listings load the document and attach the credentials fetched by
 * the same key. Deletes remove the document first and then the credentials.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.UserSQLDAO;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class UserSQLDAOImpl extends DBEntityDAOImpl<UserDTO> implements UserSQLDAO{

	@Autowired
	private CredentialDAO	credDAO;
	
	public UserSQLDAOImpl() {
		super();
		// Selects the USER type; getColumnNames passes its name to the base class to pick the
		// columns.
		myDTO = DTOType.USER;
	}

	public List<String> getColumnNames() {
		return super.getColumnNames(myDTO.name());
	}
	
	@Override
	public Long create(UserDTO domainObj) {
		
		// Pull saved credentials
		List<CredentialDTO> credList = domainObj.getCredentials();
		
		// Credentials are stored separately through the credential DAO
		domainObj.setCredentials(null);
		
		// Materialize entity
		Long kID = createWithLongId(domainObj);
		
		// Store credentials
		String rType = DTOType.USER.name();
		// The credential key is the id read back from the object after creation, not kID, so this
		// relies on the object carrying its id at this point.
		Long rId = domainObj.getId();
		
		credDAO.storeCredentialsForResource(rType, rId, credList);
		
		// Refresh
		domainObj.setCredentials(credList);
		
		return kID;
	}

	@Override
	public void update(UserDTO domainObj) {
		
		// Pull saved credentials
		List<CredentialDTO> credList = domainObj.getCredentials();
		
		// Credentials are stored separately through the credential DAO
		domainObj.setCredentials(null);

		// Modify
		updateExistingDocument(domainObj);
		
		// Credentials are written only when the object flags them as changed; otherwise the stored
		// list is left as it was and only the entity document is updated.
		if(domainObj.isCredentialsUpdated()) {
			
			// Store credentials
			String rType = DTOType.USER.name();
			Long rId = domainObj.getId();
			
			credDAO.storeCredentialsForResource(rType, rId, credList);
			
		}
		
		// Refresh
		domainObj.setCredentials(credList);
	}

	@Override
	public UserDTO read(Long id) {
		
		// Read user
		UserDTO domainObj = readByDocumentId(id, "entityId");
		
		// Get credentials
		String rType = DTOType.USER.name();
		// The lookup key is the id of the loaded document rather than the id argument.
		Long rId  = domainObj.getId();
		List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
		
		// Refresh
		domainObj.setCredentials(credList);
		
		return domainObj;
	}

	@Override
	public UserDTO readByName(String name) {
		
		// Read user
		UserDTO domainObj = readByDocumentName(name);
		
		// Get credentials
		String rType = DTOType.USER.name();
		Long rId  = domainObj.getId();
		List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
		
		// Refresh
		domainObj.setCredentials(credList);		
		return domainObj;
	}

	@Override
	public void delete(Long id){
		
		// Delete user
		deleteByDocumentId(id, "entityId");
		
		// Delete credentials
		String rType = DTOType.USER.name();
		// The id argument is used directly, so no read is needed first; any failure from the
		// credential DAO propagates after the user document is already deleted.
		Long rId = id;
		
		credDAO.deleteCredentialsForResource(rType, rId);
	}
	
	public void deleteByName(String name) {
		// Read the user to get its ID
		UserDTO domainObj = readByName(name);
		
		// Delete user
		deleteByDocumentName(name);
		
		// Delete the credential
		String rType = DTOType.USER.name();
		// The id comes from the user read before the delete, because once deleteByDocumentName has
		// run the name no longer leads to it.
		Long rId = domainObj.getId();		
		
		credDAO.deleteCredentialsForResource(rType, rId);		
	}
	
	public List<UserDTO> listAll() {
		
		// List users
		List<UserDTO> xList = listAllDocuments();
		
		//populate the credentials
		String rType = DTOType.USER.name();
		// Each user costs one extra credential lookup, so listing N users makes N calls to the
		// credential DAO.
		for(UserDTO x : xList ){
			Long rId = x.getId();
			List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
			x.setCredentials(credList);
		}
		
		return xList;
	}

	public List<String> getRolesForUser(String userName) {
		throw new XSBException("Unsupported");
	}

	public void assignRole(Long userID, Long roleID) {
		throw new XSBException("Unsupported");
	}

	public void unassignRole(Long userID, Long roleID) {
		throw new XSBException("Unsupported");
	}
	
}
