package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;

import java.util.List;

/**
 * Vsphere data access object
 */

public interface VsphereDAO extends GenericDAO<Long, VsphereDTO>
{

    /**
     * Used by delete.
     * @param id
     */
    public void deleteCredentials(Long id);

    /**
     * Get credentials by xsb vc id.
     * @param id
     * @return
     */
    public List<CredentialDTO> getCredentials(Long id);
}
