/*
 * Storage profile DAO keyed by Long, listing by XSBFilters or search criteria, with matching
 * counts.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileSearchCriteria;

import java.util.List;

/**
 * Data Access Object for storage device profiles
 */
public interface StorageProfileDAO extends GenericDAO<Long, StorageProfileDTO>
{
	void addIdForSubPolicies();
	/**
	 * Two listAll overloads: raw filters here, typed search criteria below.
	 */
	List<StorageProfileDTO> listAll(XSBFilters filters);
	List<StorageProfileDTO> listAll (StorageProfileSearchCriteria criteria);
    /**
     * Counts come back as primitive long, never null.
     */
    long getTotalStorageProfileCount();
    long getTotalStorageProfileCount(StorageProfileSearchCriteria searchCriteria);
}
