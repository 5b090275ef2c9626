package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;

/**
 * DAO to Store and Retrieve Identity User in Mongo
 *
 *
 */
public interface IdentityUserDAO extends GenericDAO<Long, IdentityUserDTO> {

}
