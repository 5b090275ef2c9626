/*
 * Declares Long-keyed CloudProviderDTO access, plus two delete operations: one picks a provider by
 * id and the other by name.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CloudProviderDTO;

public interface CloudProviderDAO extends GenericDAO<Long, CloudProviderDTO> {

    /**
     * Delete a provider.
     */
    public void deleteNow(Long k);

    /**
     * Delete a provider.
     */
    public void deleteByNameNow(String name);

}
