/*
 * Stores and finds virtual-resource DTOs by handing each call to the inherited DBEntityDAOImpl
 * helpers. New documents get a long id from createWithLongId, and reads and deletes go by that id
 * or by name.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.RbacVirtualResourceDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.RbacVirtualResourceDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Virtual resources are keyed by the document's "_id", as permissions are, and not by "entityId".
 */
@Repository
public class RbacVirtualResourceDAOImpl 
		extends DBEntityDAOImpl<RbacVirtualResourceDTO>
		implements RbacVirtualResourceDAO
{
	private static final Logger logger = LoggerFactory.getLogger(RbacVirtualResourceDAOImpl.class);
	
	public RbacVirtualResourceDAOImpl()
	{
		// The value set here tells the inherited helpers which DTO type this DAO handles, the same
		// way each sibling DAO sets its own.
		myDTO = DTOType.RBACVIRTUALRESOURCE;
	}
			
	@Override
	public Long create(RbacVirtualResourceDTO domainObj)
	{
		// Returns the long id the helper assigns; read and delete take that same id.
		return createWithLongId(domainObj);
	}

	@Override
	public void update(RbacVirtualResourceDTO domainObj)
	{
		updateExistingDocument(domainObj);
	}

	@Override
	public RbacVirtualResourceDTO read(Long id)
	{
		// Read and delete must keep using the same "_id" field.
		return readByDocumentId(id,"_id");
	}

	@Override
	public RbacVirtualResourceDTO readByName(String name)
	{
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id)
	{
		deleteByDocumentId(id,"_id");
	}

	public void deleteByName(String name)
	{
		deleteByDocumentName(name);
	}

	/**
	 * The listing is returned as the helper gives it; unlike RbacEntityDAOImpl, a null listing is
	 * not turned into an empty list.
	 */
	public List<RbacVirtualResourceDTO> listAll()
	{
		return listAllDocuments();
	}
	
}
