/*
 * Stores role records in MongoDB by forwarding each CRUD call to the generic document helpers
 * inherited from DBEntityDAOImpl. The constructor fixes the DTO type that getColumnNames reads, so
 * no call depends on setup beyond construction.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.RoleSQLDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.RoleDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

/**
 * Role implementation class using MongoDB.
 * 
 */
@Repository
public class RoleSQLDAOImpl extends DBEntityDAOImpl <RoleDTO> implements RoleSQLDAO {
	
	public RoleSQLDAOImpl() {
		// getColumnNames reads myDTO.name(), so the type is set here, before any method can run.
		super.myDTO = DTOType.ROLE;
	}
	
    public List<String> getColumnNames()
    {
    	return getColumnNames(myDTO.name());
    }

    
    // CRUD methods

	@Override
    public Long create(RoleDTO domainObj) {
		// The returned Long is whatever id the inherited helper assigns to the new document.
		return createWithLongId(domainObj);
    }

	@Override
    public void update(RoleDTO domainObj) {	
	    updateExistingDocument(domainObj);
    }

	@Override
    public RoleDTO read(Long id) {
	    // The id is matched against the stored document's entityId field.
	    return readByDocumentId(id,"entityId");
    }
	
	@Override
	public RoleDTO readByName(String name) {
	    return readByDocumentName(name);
	}

	@Override
    public void delete(Long id) {
	    deleteByDocumentId(id,"entityId");
    }
	
	public void deleteByName(String name) {
		deleteByDocumentName(name);		
	}

    public List<RoleDTO> listAll() {
		return listAllDocuments();
    }
	
	public List<RoleDTO> getRolesForUser(Long userID) {
		throw new XSBException("Unsupported");
	}
	
	/**
	 * Returns the same result as listAll, since both read every stored role document.
	 */
	public List<RoleDTO> listAllRoles() {
		return listAllDocuments();
	}
}
