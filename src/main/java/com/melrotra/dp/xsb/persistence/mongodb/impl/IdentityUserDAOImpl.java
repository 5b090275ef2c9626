/*
 * Stores identity user records in MongoDB, passing every create, read, update, delete and list
 * operation straight to the shared entity DAO base class with no validation of its own.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class IdentityUserDAOImpl extends DBEntityDAOImpl<IdentityUserDTO>
		implements IdentityUserDAO {


	public  IdentityUserDAOImpl() {
		// myDTO tells the base class which collection holds these records.
		myDTO=DTOType.IDENTITYUSER;
	}


	@Override
	public Long create(IdentityUserDTO domainObj) {
		
		return createWithLongId(domainObj);
	}

	@Override
	public void update(IdentityUserDTO domainObj) {
		
		updateExistingDocument(domainObj);

	}

	@Override
	public IdentityUserDTO read(Long id) {
		// Lookup is by the numeric "entityId" field, not by Mongo's "_id".
		return readByDocumentId(id, "entityId");
	}

	@Override
	public IdentityUserDTO readByName(String name) {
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
	
	public List<IdentityUserDTO> listAll() {
		return listAllDocuments();
		
	}

}
