package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ResourceDTO;

/**
 * Resource data access object
 */
public interface ResourceDAO extends GenericDAO<Long, ResourceDTO>
{
}
