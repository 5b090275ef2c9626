package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.IBMSVCDTO;

import java.util.List;

/**
 * Both credential calls are keyed by a Long entity id.
 */
public interface IBMSVCDAO extends GenericDAO<Long, IBMSVCDTO> {

    /**
     * Delete all credentials for IBM SVC entity, ie id=ibmSvcId.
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
