/*
 * Stores archive destinations in MongoDB through the inherited DBEntityDAOImpl helpers, with
 * create, read, update and delete delegated directly. The credentials of a destination are kept
 * through CredentialDAO under the resource type ARCHIVE and the archive id. Unlike the
 * application-server DAO, read does not attach them: callers fetch them with getCredentials and
 * remove them with deleteCredentials.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ArchiveDAO;
import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ArchiveDTO;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * DAO implementation class for {@link ArchiveDTO} using MongoDB.
 *
 */
@Repository
public class ArchiveDAOImpl extends DBEntityDAOImpl<ArchiveDTO> implements ArchiveDAO {

    private static final Logger logger = LoggerFactory.getLogger(ArchiveDAOImpl.class);
    @Autowired
    private CredentialDAO credDAO;

    /**
     * Resource type under which this DAO's credentials are filed in CredentialDAO; it is fixed in
     * the constructor.
     */
    private String resourceType;


    public ArchiveDAOImpl() {
        myDTO = DTOType.ARCHIVE;
        resourceType = DTOType.ARCHIVE.name();

    }

    public List<String> getColumnNames() {
        return super.getColumnNames(myDTO.name());
    }

    @Override
    public Long create(ArchiveDTO domainObj) {
        return createWithLongId(domainObj);
    }


    public Long addArchive(ArchiveDTO domainObj) {
        // Alias of create, so both paths produce the same long id.
        return create(domainObj);
    }

    @Override
    public void update(ArchiveDTO domainObj) {
        updateExistingDocument(domainObj);
    }

    @Override
    public ArchiveDTO read(Long id) {
        return readByDocumentId(id, "entityId");
    }

    @Override
    public ArchiveDTO readByName(String name) {
        return readByDocumentName(name);
    }

    @Override
    public void delete(Long id) {
        // Removes only the archive document; credentials stay until deleteCredentials is called
        // for the same id.
        deleteByDocumentId(id, "entityId");
    }

    public void deleteByName(String name) {
        deleteByDocumentName(name);
    }

    public List<ArchiveDTO> listAll() {
        return listAllDocuments();
    }


    /**
     * Fetches credentials for the given archive destination
     *
     * @param id the archive destination id
     * @return the credentials stored for the archive destination
     */
    public List<CredentialDTO> getCredentials(Long id) {
        // Returns the credentials filed under ARCHIVE and this id; the archive document itself is
        // not read.
        return credDAO.listCredentialsForResource(resourceType, id);
    }

    /**
     * Deletes credentials for the given archive destination
     *
     * @param resourceId the archive destination id
     */
    public void deleteCredentials(Long resourceId) {
        try {
            // XSBRecordDoesNotExistException means no credentials were stored, so it is logged at
            // debug level and not rethrown.
            credDAO.deleteCredentialsForResource(resourceType, resourceId);
            logger.debug("Deleted existing credentials for {}", myDTO.name());
        } catch (XSBRecordDoesNotExistException e){
            logger.debug("No existing credentials to be deleted for {}", myDTO.name());
        }
    }
}
