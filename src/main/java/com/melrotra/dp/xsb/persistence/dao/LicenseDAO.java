package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.LicenseDTO;

/**
 * DAO to Store and Retrieve license in Mongo
 *
 *
 */
public interface LicenseDAO extends GenericDAO<Long, LicenseDTO> {
    /**
     * Create-if-absent entry point. It returns a LicenseDTO rather than void.
     */
    LicenseDTO createIfNotExist(LicenseDTO license);
}
