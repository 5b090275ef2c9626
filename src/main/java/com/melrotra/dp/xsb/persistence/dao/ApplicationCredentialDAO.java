/*
 * Declares Long-keyed ApplicationCredentialDTO access, plus store, delete and list operations that
 * each select credentials by one application id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ApplicationCredentialDTO;

import java.util.List;

public interface ApplicationCredentialDAO extends GenericDAO<Long, ApplicationCredentialDTO> {

    public void storeCredentialsForResource(Long appId, List<ApplicationCredentialDTO> credentials);

    public void deleteCredentialsForResource(Long appId);

    public List<ApplicationCredentialDTO> listCredentialsForResource(Long appId);

}
