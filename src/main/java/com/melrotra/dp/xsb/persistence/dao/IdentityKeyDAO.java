package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.IdentityKeyDTO;

/**
 * DAO to Store and Retrieve Identity Key in Mongo
 *
 *
 */
public interface IdentityKeyDAO extends GenericDAO<Long, IdentityKeyDTO> {

}
