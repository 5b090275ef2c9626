/*
 * Persists application servers in MongoDB through the inherited DBEntityDAOImpl helpers, while
 * their credentials live in a separate store reached through ApplicationCredentialDAO and keyed by
 * the server id. Every write takes the credential list off the DTO, saves the server document
 * without it, stores the list through the credential DAO and then puts it back on the DTO. Every
 * read loads the server document and attaches the credentials listed for its id. create revives a
 * logically deleted server with the same host address instead of adding a new record. delete only
 * flags a record, while deleteNow and the by-name deletes remove both the document and its
 * credentials.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.ApplicationCredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ApplicationCredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/*
 * Mongo DB Implementation of ApplicationServerDAO interface.
 */
@Repository
public class ApplicationServerDAOImpl extends DBEntityDAOImpl<ApplicationServerDTO> implements ApplicationServerDAO {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationServerDAOImpl.class);

    /**
     * Value of the flags field that marks a logically deleted server; create uses it to find a
     * record it can revive.
     */
    private static final long LOGICAL_DELETED = 1L;

    @Autowired
    private ApplicationCredentialDAO credDAO;

    public ApplicationServerDAOImpl() {
        // myDTO selects the DTO type that the inherited helpers and getColumnNames use.
        myDTO = DTOType.APPLICATIONSERVER;
    }

    public List<String> getColumnNames() {
        return super.getColumnNames(myDTO.name());
    }

    // A logically deleted entry with the same host address is reused instead of creating a new one.
    @Override
    public Long create(ApplicationServerDTO domainObj) {
        List<XSBFilterWithOp> filterWithOps = new ArrayList<>();
        // Get the ApplicationCredentialDTO
        List<ApplicationCredentialDTO> credList = domainObj.getAppCredentials();
        Long kID = Long.valueOf(0);
        // The credentials are detached before the save so they are not written into the server
        // document; credList keeps them for the credential DAO.
        domainObj.setAppCredentials(new ArrayList<ApplicationCredentialDTO>());
        // A revived record is written back with this cleared flag, so it counts as live again.
        domainObj.setLogicalDelete(false);
        // The search matches servers whose hostAddress equals the new one and whose flags equal 1,
        // such as a deleted server on the same host.
        filterWithOps.add(new XSBFilterWithOp("hostAddress", "=", domainObj.getHostAddress()));
        filterWithOps.add(new XSBFilterWithOp("flags", "=", LOGICAL_DELETED));
        XSBFilters filters = new XSBFilters(filterWithOps.toArray(new XSBFilterWithOp[0]));
        // Deleted records must be included, since those are the only ones this search is looking
        // for.
        filters.setIncludeDeleted(true);
        List<ApplicationServerDTO> deletedServerDTOs = listAllDocuments(myDTO, filters);
        // A null or empty result means there is nothing to revive, so a new record with a fresh
        // long id is created instead.
        if (deletedServerDTOs != null && deletedServerDTOs.size() > 0) {
            // Only the first logically deleted entry is reused.
            ApplicationServerDTO serverDTO = deletedServerDTOs.get(0);
            // The id and UUID are copied only if the found record is really flagged as deleted,
            // and the update then overwrites that record with the new data.
            if (serverDTO.isLogicalDelete()) {
                domainObj.setId(serverDTO.getId());
                domainObj.setUUID(serverDTO.getUUID());
            }
            updateExistingDocument(domainObj);
            kID = domainObj.getId();
        } else {
            kID = createWithLongId(domainObj);
        }
        // Store the credentials through the credential DAO
        Long rId = domainObj.getId();
        // This runs after the save, so the server id used as the credential key is already set.
        credDAO.storeCredentialsForResource(rId, credList);

        // set the credentials also as part of the server dto.
        domainObj.setAppCredentials(credList);
        return kID;
    }

    @Override
    public void update(ApplicationServerDTO domainObj) {
        // Get the ApplicationCredentialDTO
        List<ApplicationCredentialDTO> credList = domainObj.getAppCredentials();
        domainObj.setAppCredentials(new ArrayList<ApplicationCredentialDTO>());
        // Unlike create, update does not look for a deleted record to revive; it detaches, stores
        // and reattaches the credentials in the same way.
        updateExistingDocument(domainObj);

        // Store the credentials through the credential DAO
        Long rId = domainObj.getId();
        credDAO.storeCredentialsForResource(rId, credList);

        // set the credentials also as part of the server dto.
        domainObj.setAppCredentials(credList);
    }

    @Override
    public ApplicationServerDTO read(Long id) {
        // Looks up by the entityId field; the credentials are then loaded with a separate call
        // using the same id.
        ApplicationServerDTO domainObj = readByDocumentId(id, "entityId");

        // Retrieve the credentials through the credential DAO
        Long rId = domainObj.getId();
        List<ApplicationCredentialDTO> credList = credDAO.listCredentialsForResource(rId);

        // set the credentials also as part of the
        // server dto.
        domainObj.setAppCredentials(credList);

        return domainObj;
    }

    @Override
    public ApplicationServerDTO readByName(String name) {
        ApplicationServerDTO domainObj = readByDocumentName(name);

        // Retrieve the credentials through the credential DAO
        Long rId = domainObj.getId();
        List<ApplicationCredentialDTO> credList = credDAO.listCredentialsForResource(rId);

        domainObj.setAppCredentials(credList);

        return domainObj;
    }

    @Override
    public void delete(Long id) {
        // Soft delete: the document stays and is flagged, and its credentials are kept so a later
        // create on the same host can revive it.
        ApplicationServerDTO domainObj = readByDocumentId(id, "entityId");
        domainObj.setLogicalDelete(true);
        updateExistingDocument(domainObj);
    }

    public void deleteNow(Long id) {
        // Removes the document first and then the credentials; XSBRecordDoesNotExistException from
        // the credential DAO just means none were stored, so it is logged at debug level and
        // swallowed.
        deleteByDocumentId(id, "entityId");
        String rType = DTOType.APPLICATIONSERVER.name();
        // Delete the credentials as well.
        Long rId = id;
        try {
            credDAO.deleteCredentialsForResource(rId);
            logger.debug("Deleted existing credentials for {}", myDTO.name());
        } catch (XSBRecordDoesNotExistException e) {
            logger.debug("No existing credentials to be deleted for {}", myDTO.name());
        }
    }

    public void deleteByName(String name) {
        // readByName also loads the credentials; a flagged record is reported as missing rather
        // than being physically removed.
        ApplicationServerDTO domainObj = readByName(name);
        if (domainObj.isLogicalDelete()){
            // a logically deleted record counts as not existing, so raise exception
            throw new XSBRecordDoesNotExistException(myDTO);
        }

        deleteByDocumentName(domainObj);
    }

    public void deleteByNameNow(String name) {
        // The record is read before the delete because the credentials are keyed by id, which can
        // no longer be looked up once the document is gone; this variant also removes logically
        // deleted records.
        ApplicationServerDTO domainObj= readByName(name);
        deleteByDocumentName(name);
        String rType = DTOType.APPLICATIONSERVER.name();
        Long rId = domainObj.getId();
        try {
            credDAO.deleteCredentialsForResource(rId);
            logger.debug("Deleted existing credentials for {}", myDTO.name());
        } catch (XSBRecordDoesNotExistException e) {
            logger.debug("No existing credentials to be deleted for {}", myDTO.name());
        }
    }

    public void deleteByDocumentName(ApplicationServerDTO domainObj) {
        // Removes the document by its name and then the credentials by its id, logging an absent
        // credential set instead of failing.
        deleteByDocumentName(domainObj.getName());
        String rType = DTOType.APPLICATIONSERVER.name();
        Long rId = domainObj.getId();
        try {
            credDAO.deleteCredentialsForResource(rId);
            logger.debug("Deleted existing credentials for {}", myDTO.name());
        } catch (XSBRecordDoesNotExistException e) {
            logger.debug("No existing credentials to be deleted for {}", myDTO.name());
        }
    }

    public List<ApplicationServerDTO> listAll() {
        // Makes one credential lookup per listed server.
        List<ApplicationServerDTO> xList = listAllDocuments();

        // For each application server, get the credentials and set it in
        // the server dto.
        for (ApplicationServerDTO x : xList) {
            Long rId = x.getId();
            List<ApplicationCredentialDTO> credList = credDAO.listCredentialsForResource(rId);

            x.setAppCredentials(credList);
        }
        return xList;
    }


}
