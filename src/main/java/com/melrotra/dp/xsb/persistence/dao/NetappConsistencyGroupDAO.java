package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.NetappConsistencyGroupDTO;

/**
 * DAO to Store and Retrieve NetApp consistency groups from Mongo
 *
 *
 */
public interface NetappConsistencyGroupDAO extends GenericDAO<Long, NetappConsistencyGroupDTO> {

}
