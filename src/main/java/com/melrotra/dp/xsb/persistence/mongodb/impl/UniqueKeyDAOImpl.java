/*
 * Maps unique-key operations onto the generic document helpers inherited from DBEntityDAOImpl,
 * each method a single delegation. The constructor fixes the DTO type once, and every later call
 * depends on it.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.UniqueKeyDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.UniqueKeyDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

/**
 * Unique-key CRUD. create returns the long id typed as Object, and read and delete pass any Object
 * id straight to the "entityId" lookup.
 */
@Repository
public class UniqueKeyDAOImpl extends DBEntityDAOImpl<UniqueKeyDTO> implements UniqueKeyDAO {
    public UniqueKeyDAOImpl() {
        // None of the helpers called below is passed a collection or type, so this field is what
        // ties them to unique keys.
        myDTO = DTOType.UNIQUEKEY;
    }

    @Override
    public Object create(UniqueKeyDTO domainObj) {
        return createWithLongId(domainObj);
    }

    @Override
    public void update(UniqueKeyDTO domainObj) {
        updateExistingDocument(domainObj);
    }

    @Override
    public UniqueKeyDTO read(Object id) {
        // Matches on the "entityId" field, not the document's "_id".
        return readByDocumentId(id, "entityId");
    }

    @Override
    public UniqueKeyDTO readByName(String name) {
        return readByDocumentName(name);
    }

    public void delete(Object id) {
        deleteByDocumentId(id, "entityId");
    }

    public void deleteByName(String name) {
        deleteByDocumentName(name);
    }

    public List<UniqueKeyDTO> listAll() {
        return listAllDocuments();
    }

}
