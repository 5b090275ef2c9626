/*
 * Stores TOTP enrollment records in the collection named after myDTO, mapping create, read, update
 * and delete directly onto the generic document operations of DBEntityDAOImpl. save chooses
 * between insert and update by whether the DTO already has an id, and findByAssociationId looks a
 * record up by one of its associations.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.TotpEnrollmentDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.TotpEnrollmentDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class TotpEnrollmentDAOImpl extends DBEntityDAOImpl<TotpEnrollmentDTO> implements TotpEnrollmentDAO {

    private static final String ASSOCIATIONS_FIELD = "associations";

    public TotpEnrollmentDAOImpl() {
        myDTO = DTOType.TOTP_ENROLLMENT;
    }

    @Override
    public Long create(TotpEnrollmentDTO domainObj) {
        return createWithLongId(domainObj);
    }

    @Override
    public void update(TotpEnrollmentDTO domainObj) {
        updateExistingDocument(domainObj);
    }

    @Override
    public TotpEnrollmentDTO read(Long id) {
        return readByDocumentId(id, "entityId");
    }

    @Override
    public TotpEnrollmentDTO readByName(String name) {
        return readByDocumentName(name);
    }

    @Override
    public void delete(Long id) {
        deleteByDocumentId(id, "entityId");
    }

    public void deleteByName(String name) {
        deleteByDocumentName(name);
    }

    public List<TotpEnrollmentDTO> listAll() {
        return listAllDocuments();
    }

    /**
     * A null id means a new record, which is created and read back by the returned id; otherwise
     * the existing record is overwritten and re-read, so the result reflects what was stored.
     */
    public TotpEnrollmentDTO save(TotpEnrollmentDTO dto) {
        if (dto.getId() == null) {
            Long id = create(dto);
            return read(id);
        }
        update(dto);
        return read(dto.getId());
    }

    public Optional<TotpEnrollmentDTO> findByAssociationId(String id) {
        // If associations is an array, this equality match finds documents whose array contains
        // the id. Only the first match is returned, and no match gives an empty Optional.
        Query query = Query.query(Criteria.where(ASSOCIATIONS_FIELD).is(id));
        return Optional.ofNullable(mongoOps.findOne(query, eClass, myDTO.name()));
    }
}
