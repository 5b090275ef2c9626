package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.RestPluginStorageDTO;

/**
 * RestPluginStorage data access object
 */
public interface RestPluginStorageDAO extends GenericDAO<Long, RestPluginStorageDTO> {
}
