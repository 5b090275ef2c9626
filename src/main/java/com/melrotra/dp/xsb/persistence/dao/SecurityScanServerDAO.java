package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.SecurityScanServerDTO;

/**
 * SecurityScanServer data access object
 */
public interface SecurityScanServerDAO extends GenericDAO<Long, SecurityScanServerDTO>
{
}
