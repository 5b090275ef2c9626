package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.IBMSVC2DTO;

import java.util.List;

/**
 * Both credential calls are keyed by a Long entity id.
 */
public interface IBMSVC2DAO extends GenericDAO<Long, IBMSVC2DTO> {

    /**
     * Delete all credentials for IBM SVC2 entity, ie id=ibmSvcId.
     * 
     * @param ibmSvcId
     */
    void deleteCredentials(Long ibmSvcId);

    /**
     * Get credentials for SVC entity, with id = hypervisorId
     * 
     * @param hypervisorId
     * @return
     */
    List<CredentialDTO> getCredentials(Long hypervisorId);
}
