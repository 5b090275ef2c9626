/*
 * Stores and looks up resources, and refuses to create one whose name and type pair is already
 * stored. create first runs findOne on the collection named by the DTO type, then inserts through
 * createWithLongId. The other operations pass straight to the inherited helpers and look records
 * up by entityId or by name alone.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ResourceDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.ResourceDTO;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * DAO for resources. A resource is unique by its name together with its type.
 */
@Repository
public class ResourceDAOImpl extends DBEntityDAOImpl<ResourceDTO> implements ResourceDAO {

 	/**
 	 * These field names are used only by the duplicate check in create.
 	 */
 	private static final String POLICY_TYPE = "type";
	private static final String POLICY_NAME = "name";
	
	public ResourceDAOImpl(){
		// The DTO type name is the collection that create's findOne searches, and it also tags
		// that lookup's exceptions.
		myDTO = DTOType.RESOURCE;
	}
	
	public List<String> getColumnNames(){
 		return getColumnNames(myDTO.name());
	}

	public Long create(ResourceDTO domainObj) {

		// The same name may exist under a different type. Only an exact name-and-type pair counts
		// as a duplicate.
		Query q = Query.query(Criteria.where(POLICY_NAME).is(domainObj.getName()).and(POLICY_TYPE).is(domainObj.getType()));

		ResourceDTO resource = null;
		// Any failure of the lookup itself is rethrown as XSBDAOException typed with this DTO,
		// keeping the driver exception as its cause.
		try {
		    resource = mongoOps.findOne(q, ResourceDTO.class,myDTO.name());
		    } catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
		// The message takes the name and type as its two arguments.
		if (resource!=null) {
        	throw new XSBRecordAlreadyExistException(messageResource.getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(),
        			new Object[]{domainObj.getName(), domainObj.getType()}, locale), DTOType.RESOURCE);
        }


 		// Reached only when no stored document has this name and type.
 		return createWithLongId(domainObj);
 	}
 	
	public void update(ResourceDTO domainObj) {
		updateExistingDocument(domainObj);
	}
 	
	public ResourceDTO read(Long id){

		// The lookup is on the entityId field, the logical id, not on MongoDB's _id.
		return readByDocumentId(id,"entityId");
  	}
 	
	public ResourceDTO readByName(String name){
		// The type is not passed, so when resources of different types share a name,
		// readByDocumentName alone decides which one is read.
		return readByDocumentName(name);
 	}

	public void delete(Long id){ 		
	    deleteByDocumentId(id,"entityId");
	}
	
	public void deleteByName(String name){ 		
	 	// Deletion by name does not take the type into account.
	 	deleteByDocumentName(name);
	}
	
	public List<ResourceDTO> listAll(){
 		return listAllDocuments();
 	}
	
}
