/*
 * Stores identity key records in MongoDB, passing every create, read, update, delete and list
 * operation straight to the shared entity DAO base class with no validation of its own.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.IdentityKeyDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class IdentityKeyDAOImpl extends DBEntityDAOImpl<IdentityKeyDTO>
		implements IdentityKeyDAO {

	
	public IdentityKeyDAOImpl() {
		// myDTO tells the base class which collection holds these records.
		myDTO=DTOType.IDENTITYKEY;
	}
	

	@Override
	public Long create(IdentityKeyDTO domainObj) {
		
		return createWithLongId(domainObj);
	}

	@Override
	public void update(IdentityKeyDTO domainObj) {
		
		updateExistingDocument(domainObj);

	}

	@Override
	public IdentityKeyDTO read(Long id) {
		// Lookup is by the numeric "entityId" field, not by Mongo's "_id".
		return readByDocumentId(id, "entityId");
	}

	@Override
	public IdentityKeyDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		// Deletes the record whose "entityId" equals the given id.
		deleteByDocumentId(id,"entityId");
	}
	
	public void deleteByName(String name) {
		deleteByDocumentName(name);

	}
	
	
	public List<IdentityKeyDTO> listAll() {
		return listAllDocuments();
		
	}

}
