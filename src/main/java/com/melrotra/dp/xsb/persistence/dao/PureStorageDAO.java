package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.PureStorageDTO;

/**
 * DAO to Store and Retrieve Pure Storage entries from Mongo
 *
 *
 */
public interface PureStorageDAO extends GenericDAO<Long, PureStorageDTO> {

}
