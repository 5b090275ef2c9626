/*
 * Tenant persistence where every method hands its arguments straight to an inherited
 * DBEntityDAOImpl helper and adds no validation or lookups of its own.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.TenantDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

/**
 * Tenant CRUD over the TENANT collection. New records get long ids, and read and delete match on
 * the "entityId" field.
 */
@Repository
public class TenantDAOImpl extends DBEntityDAOImpl<TenantDTO> implements TenantDAO {
    public TenantDAOImpl() {
        myDTO = DTOType.TENANT;
    }

    /**
     * Unlike the site DAO, no lookup by name runs first, so create inserts without any duplicate
     * check of its own.
     */
    @Override
    public Long create(TenantDTO domainObj) {
        return createWithLongId(domainObj);
    }

    @Override
    public void update(TenantDTO domainObj) {
        updateExistingDocument(domainObj);
    }

    @Override
    public TenantDTO read(Long id) {
        return readByDocumentId(id, "entityId");
    }

    @Override
    public TenantDTO readByName(String name) {
        return readByDocumentName(name);
    }

    @Override
    public void delete(Long id) {
        deleteByDocumentId(id, "entityId");
    }

    public void deleteByName(String name) {
        deleteByDocumentName(name);
    }

    public List<TenantDTO> listAll() {
        return listAllDocuments();
    }
}
