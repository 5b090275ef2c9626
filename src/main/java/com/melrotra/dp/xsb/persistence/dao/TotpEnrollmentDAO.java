/*
 * Adds a save that returns a TotpEnrollmentDTO and an Optional lookup by String association id to
 * the Long-keyed generic DAO.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.TotpEnrollmentDTO;

import java.util.Optional;

/**
 * TOTP enrollment persistence abstraction.
 */
public interface TotpEnrollmentDAO extends GenericDAO<Long, TotpEnrollmentDTO> {
    TotpEnrollmentDTO save(TotpEnrollmentDTO enrollment);

    Optional<TotpEnrollmentDTO> findByAssociationId(String associationId);
}
