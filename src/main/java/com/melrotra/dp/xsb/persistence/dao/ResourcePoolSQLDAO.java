package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;

/**
 * ResourcePoolSQL data access object
 */
public interface ResourcePoolSQLDAO extends GenericDAO<Long, ResourcePoolDTO>
{

}
