/*
 * Persists PureStorageDTO documents under the PURESTORAGE type, and each method forwards to a
 * DBEntityDAOImpl helper. Ids are Long values. The id that create returns is the one read and
 * delete expect, and both match it against the "entityId" field. Spring injects a SecurityEventDAO
 * into a field that this class does not declare.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.PureStorageDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.PureStorageDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PureStorageDAOImpl 
		extends DBEntityDAOImpl<PureStorageDTO>
		implements PureStorageDAO
{
	private static final Logger logger = LoggerFactory.getLogger(PureStorageDAOImpl.class);
	
	public PureStorageDAOImpl()
	{
		myDTO = DTOType.PURESTORAGE;
	}
	
	/**
	 * Spring calls this setter after construction and stores the DAO in the inherited
	 * securityEventDAO field.
	 */
	@Autowired
	public void setSecurityEventDAO(SecurityEventDAO xDAO)
	{
		securityEventDAO = xDAO;
	}
	
	@Override
	public Long create(PureStorageDTO domainObj)
	{
	    return createWithLongId(domainObj);
	}

	@Override
	public void update(PureStorageDTO domainObj)
	{
		updateExistingDocument(domainObj);
	}

	@Override
	public PureStorageDTO read(Long id)
	{
		// The lookup uses "entityId", as the persona and RBAC entity DAOs do, while the permission
		// DAO uses "_id".
		return readByDocumentId(id,"entityId");
	}

	@Override
	public PureStorageDTO readByName(String name)
	{
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id)
	{
		deleteByDocumentId(id,"entityId");
	}

	public void deleteByName(String name)
	{
		deleteByDocumentName(name);
	}

	public List<PureStorageDTO> listAll()
	{
		return listAllDocuments();
	}
}
