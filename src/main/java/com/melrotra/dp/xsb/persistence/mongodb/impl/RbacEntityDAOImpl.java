/*
 * Keeps RbacEntity records, which are looked up by name and hold a set of old paths. updatePath
 * works as an upsert: it reads by name, or builds a new entity when XSBRecordDoesNotExistException
 * is thrown, applies the path change, and then creates or updates. getOldPaths and listAll return
 * empty collections for a missing record or a null list instead of failing. Both delete methods
 * throw UnsupportedOperationException.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.RbacEntityDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.RbacEntity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import org.springframework.stereotype.Repository;

@Repository
public class RbacEntityDAOImpl 
		extends DBEntityDAOImpl<RbacEntity>
		implements RbacEntityDAO
{
	public RbacEntityDAOImpl()
	{
		myDTO = DTOType.RBACENTITY;
	}
	
	@Override
	public Long create(RbacEntity domainObj)
	{
	    return createWithLongId(domainObj);
	}

	@Override
	public void update(RbacEntity domainObj)
	{
		updateExistingDocument(domainObj);
	}

	@Override
	public RbacEntity readByName(String name)
	{
		return readByDocumentName(name);
	}

	@Override
	public RbacEntity read(Long id)
	{
		return readByDocumentId(id, "entityId");
	}
	
	public Set<String> getOldPaths(String entityStr)
	{
		try
		{
			RbacEntity entity = readByName(entityStr);
			return entity.getOldPaths();
		}
		catch (XSBRecordDoesNotExistException e)
		{
			// An unknown entity name yields an empty set rather than an exception.
			return Collections.emptySet();
		}
	}
	
	/**
	 * Synchronized so that two calls on this instance cannot both find no record and both create
	 * one for the same name.
	 */
	public synchronized void updatePath(String entityStr, String oldPath, String newPath)
	{
		RbacEntity entity = null;
		try
		{
			entity = readByName(entityStr);
		}
		catch (XSBRecordDoesNotExistException e)
		{
			entity = new RbacEntity(entityStr);
		}

		entity.updatePath(oldPath, newPath);
		// A null id marks an entity that is not yet stored, such as one built in the catch above.
		// For example, the first updatePath for a name creates the record and later calls update
		// it.
		if (entity.getId() == null)
		{
			create(entity);
		}
		else
		{
			update(entity);
		}
	}

	public List<RbacEntity> listAll()
	{
		List<RbacEntity> entities = listAllDocuments();
		// A null result from the helper is turned into an empty list, so callers can iterate
		// without checking.
		if (entities == null)
		{
			return Collections.emptyList();
		}
		return entities;
	}

	public void deleteByName(String name)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void delete(Long id)
	{
		throw new UnsupportedOperationException();
	}
}
