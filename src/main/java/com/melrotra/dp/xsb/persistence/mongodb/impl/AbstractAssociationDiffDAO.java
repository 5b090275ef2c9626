/*
 * Generic base for association diff DAOs: a subclass fixes the DTO type through the constructor,
 * and each create, read, update, delete and list call delegates to a DBEntityDAOImpl helper.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.AssociationDiffDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOType;

import java.util.List;

/**
 * MongoDB implementation.
 * This class contains the common logic for reading and updating
 * association diff documents.
 */
public abstract class AbstractAssociationDiffDAO<T extends DTOBase> extends DBEntityDAOImpl<T>
	implements AssociationDiffDAO<T> {

	/**
	 * Protected, so only subclasses build it, each passing its own DTOType into myDTO.
	 */
	protected AbstractAssociationDiffDAO(DTOType type) {
		this.myDTO = type;
	}

	@Override
	public Long create(T dto) {
		return createWithLongId(dto);
	}

	@Override
	public void update(T domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public T read(Long id) {
		// Uses the same entityId field name as delete, so both address records the same way.
		return readByDocumentId(id, "entityId");
	}

	@Override
	public T readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, "entityId");
		
	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	public List<T> listAll() {
		return listAllDocuments();
	}
}
