package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.melrotra.dp.xsb.persistence.dto.IbmFcmNodeQueryCriteria;

import java.util.List;

public interface IbmFcmNodeDAO extends GenericDAO<Long, IbmFcmNodeDTO> {
    
    /**
     * Returns a plain List with no paging wrapper or count.
     */
    public List<IbmFcmNodeDTO> query(final IbmFcmNodeQueryCriteria criteria);

    /**
     * Delete all credentials for ibmfcm node entity, ie id=ibmFcmNodeId.
     *
     * @param ibmFcmNodeId
     */
    void deleteCredentials(Long ibmFcmNodeId);

    /**
     * Get credentials for ibmfcm node entity, with id = ibmFcmNodeId
     *
     * @param ibmFcmNodeId
     * @return
     */
    List<CredentialDTO> getCredentials(Long ibmFcmNodeId);
}
