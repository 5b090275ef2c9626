/*
 * Adds filtered listing, permanent deletes and site-id lookup to the Long-keyed generic DAO for
 * StorageCommonDTO records.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageSearchCriteria;

import java.util.List;

public interface StorageDAO extends GenericDAO<Long, StorageCommonDTO> {

    /**
     * The inherited findAll() still calls the no-argument listAll, not this filtered overload.
     */
    List<StorageCommonDTO> listAll(StorageSearchCriteria filter);

    void permanentlyDelete(Long id);

    void permanentlyDeleteByName(String name);

    List<StorageCommonDTO> findAllBySiteId(String siteId);
}
