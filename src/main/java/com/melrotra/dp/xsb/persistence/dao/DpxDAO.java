/*
 * Adds lookup by canonical name, a Long-returning add, and per-record credential listing and
 * removal to the generic Long-keyed DAO for DpxDTO records.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DpxDTO;

import java.util.List;

public interface DpxDAO extends GenericDAO<Long, DpxDTO> {

    DpxDTO getByCanonicalName(String canonicalName);

    Long addDpx(DpxDTO dpx);

    void deleteCredentials(Long dpxId);

    List<CredentialDTO> getCredentials(Long dpxId);
}
