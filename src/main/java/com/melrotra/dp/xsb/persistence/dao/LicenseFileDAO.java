package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.BlobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.LicenseFileDTO;

import java.util.List;

/**
 * DAO to Store and Retrieve License file in Mongo
 *
 *
 */
public interface LicenseFileDAO extends GenericBlobDAO<Long, LicenseFileDTO> {

    /**
     * Takes the total entry count as a separate primitive long, alongside the search criteria.
     */
    List<LicenseFileDTO> executeSearch(BlobSearchCriteria criteria, long totalEntriesCount);
}
