package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.SecurityEventDTO;

/**
 * Security event data access object
 *
 */
public interface SecurityEventDAO extends GenericDAO<Long, SecurityEventDTO>
{
}
