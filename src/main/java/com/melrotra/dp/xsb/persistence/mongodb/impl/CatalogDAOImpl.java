/*
 * Stores catalogs by name through the shared document DAO base, which the constructor sets to the
 * catalog type. Create is idempotent per name: it looks the name up, and only when that lookup
 * throws record-not-found does it store a new document with a generated object id. Reads go by the
 * entityId field or by name, and deletion works only by name.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CatalogDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Repository;

@Repository
public class CatalogDAOImpl extends DBEntityDAOImpl<CatalogDTO> implements CatalogDAO {

    private static final Logger logger = LoggerFactory
            .getLogger(CatalogDAOImpl.class);

    @Autowired
    private MessageSource messageResource;

    public CatalogDAOImpl() {

        super();
        // Inherited type marker; delete also passes it to its exception.
        myDTO = DTOType.CATALOG;

    }

    @Override
    public Object create(CatalogDTO domainObj) {

        Object uuID = null;

        // Reuse an existing catalog with the same name, otherwise create one.
        try {

            CatalogDTO dto = readByName(domainObj.getName());
            // An existing name wins: its UUID is returned and nothing from domainObj is written.
            uuID = dto.getUUID();

        } catch (XSBRecordDoesNotExistException e) {

            uuID = createWithObjectId(domainObj);

        }

        return uuID;
    }

    @Override
    public void update(CatalogDTO domainObj) {

        // The read result is unused; any exception it raises stops the update before anything is
        // written.
        read(domainObj.getId());

        this.updateExistingDocument(domainObj);

    }

    @Override
    public CatalogDTO read(Object id) {

        return readByDocumentId(id, "entityId");
    }

    @Override
    public CatalogDTO readByName(String name) {

        return this.readByDocumentName(name);

    }

    public void delete(Object id) {

        // Always fails; catalogs are removed with deleteByName.
        throw new XSBDAOException("delete by id not supported",myDTO);

    }

    public void deleteByName(String name) {

        this.deleteByDocumentName(name);
    }

    public List<CatalogDTO> listAll() {

        return listAllDocuments();
    }


    public Long getNextUniqueId(String key) {

        return getNextIdX(key);
    }

}
