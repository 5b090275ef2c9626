/*
 * Stores RbacPermissionDTO documents under the RBACPERMISSION type through the base helpers.
 * Unlike the other DAOs here, read and delete match the id on "_id", MongoDB's document key,
 * rather than on "entityId". getPermissionsForVirtualResource builds a Spring Data Query with a
 * single equality criterion on virtResName and runs it through executeAdhocQuery.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.RbacPermissionDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class RbacPermissionDAOImpl 
		extends DBEntityDAOImpl<RbacPermissionDTO>
		implements RbacPermissionDAO
{
	private static final Logger logger = LoggerFactory.getLogger(RbacPermissionDAOImpl.class);
	
	public RbacPermissionDAOImpl()
	{
		myDTO = DTOType.RBACPERMISSION;
	}
			
	@Override
	public Long create(RbacPermissionDTO domainObj)
	{
		return createWithLongId(domainObj);
	}

	@Override
	public void update(RbacPermissionDTO domainObj)
	{
		updateExistingDocument(domainObj);
	}

	@Override
	public RbacPermissionDTO read(Long id)
	{
		// "_id" is MongoDB's primary key field, so this id must be the value stored there.
		return readByDocumentId(id,"_id");
	}

	@Override
	public RbacPermissionDTO readByName(String name)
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

	public List<RbacPermissionDTO> getPermissionsForVirtualResource(String virtualResourceName)
	{
		Query q = new Query();
		// An exact equality match: for example, "vr1" returns only permissions whose virtResName
		// is exactly "vr1", with no prefix or case folding.
		q.addCriteria(Criteria.where("virtResName").is(virtualResourceName));
		return executeAdhocQuery(q);
	}

	public List<RbacPermissionDTO> listAll()
	{
		return listAllDocuments();
	}
	
}
