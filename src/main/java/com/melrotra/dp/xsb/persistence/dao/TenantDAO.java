/*
 * Tenant DAO keyed by Long, adding nothing to GenericDAO.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.TenantDTO;

public interface TenantDAO extends GenericDAO<Long, TenantDTO>
{

}
