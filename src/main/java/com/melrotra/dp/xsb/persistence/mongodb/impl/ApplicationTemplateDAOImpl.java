/*
 * Stores application templates in MongoDB through the inherited DBEntityDAOImpl helpers. create
 * enforces that the pair of name and type is unique by querying the template collection before it
 * inserts. Every other operation delegates straight to a helper, and delete removes the document
 * physically.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ApplicationTemplateDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.ApplicationTemplateDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * MongoDB Implementation of ApplicationTemplateDAO.
 */
@Repository
public class ApplicationTemplateDAOImpl extends DBEntityDAOImpl<ApplicationTemplateDTO> implements
        ApplicationTemplateDAO {
    private static final String POLICY_TYPE = "type";
    private static final String POLICY_NAME = "name";
    private static final Logger logger = LoggerFactory.getLogger(ApplicationTemplateDAOImpl.class);


    public ApplicationTemplateDAOImpl() {
        // myDTO's name doubles as the collection name that create queries.
        myDTO = DTOType.APPLICATIONTEMPLATE;
    }

    public List<String> getColumnNames() {
        return super.getColumnNames(myDTO.name());
    }

    @Override
    public Long create(ApplicationTemplateDTO domainObj) {

        // Can not have more than one application template with  name and type.
        // First check if there is an application template with the same name and the type.
        // If yes, raise exception.
        // else, add the application template
        Query q = Query.query(Criteria.where("name").is(domainObj.getName()).and("type").is(domainObj.getType()));
        SiteDTO site = null;
        // A failure of the lookup itself is wrapped in XSBDAOException tagged with this DAO's
        // type, so callers see a single exception type.
        try {
            site = mongoOps.findOne(q, SiteDTO.class, myDTO.name());
        } catch (Exception e) {
            XSBDAOException x = new XSBDAOException(e.toString(), e);
            x.setType(myDTO);
            throw x;
        }
        // Any match blocks the insert: with "nightly"/"VM" already stored, a second "nightly"/"VM"
        // is rejected, while "nightly" with another type is accepted.
        if (site != null) {
            throw new XSBRecordAlreadyExistException(messageResource.getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(),
                    new Object[]{domainObj.getName(), domainObj.getType()}, locale), DTOType.SITE);
        }

        // Now add the application template
        Long kID = createWithLongId(domainObj);
        return kID;
    }

    @Override
    public void update(ApplicationTemplateDTO domainObj) {
        updateExistingDocument(domainObj);
    }

    @Override
    public ApplicationTemplateDTO read(Long id) {
        // Looks up by the entityId field rather than by MongoDB's _id.
        return readByDocumentId(id, "entityId");
    }

    @Override
    public ApplicationTemplateDTO readByName(String name) {
        return readByDocumentName(name);
    }

    @Override
    public void delete(Long id) {
        // Physical delete by entityId; there is no logical-delete flag here.
        deleteByDocumentId(id, "entityId");
    }

    public void deleteByName(String name) {
        deleteByDocumentName(name);
    }

    public List<ApplicationTemplateDTO> listAll() {
        return listAllDocuments();
    }

}
