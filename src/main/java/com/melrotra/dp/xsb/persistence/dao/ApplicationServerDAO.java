/*
 * Adds delete-by-id and delete-by-name operations to the generic Long-keyed DAO for
 * ApplicationServerDTO records.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ApplicationServerDTO;

public interface ApplicationServerDAO extends GenericDAO<Long, ApplicationServerDTO> {

    void deleteNow(Long id);

    void deleteByNameNow(String name);
}
