package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.RbacVirtualResourceDTO;

/**
 * DAO to Store and Retrieve data from Mongo for RBAC Virtual Resource
 * 
 *
 */

public interface RbacVirtualResourceDAO extends GenericDAO<Long, RbacVirtualResourceDTO> {
}
