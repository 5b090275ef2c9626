/*
 * Declares Long-keyed CredentialDTO access, plus store, delete and list operations that select
 * credentials by a resource type string together with a clusterManagerId.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;

import java.util.List;

public interface CredentialDAO extends GenericDAO<Long, CredentialDTO> {

    public void storeCredentialsForResource(final String resourceType, final Long clusterManagerId, final List<CredentialDTO> credentials);

    public void deleteCredentialsForResource(final String resourceType, final Long clusterManagerId);

    public List<CredentialDTO> listCredentialsForResource(final String resourceType, final Long clusterManagerId);

}
