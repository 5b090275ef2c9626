/*
 * Role DAO keyed by Long, adding per-user role lookup and full role listing.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.RoleDTO;

import java.util.List;

public interface RoleSQLDAO extends GenericDAO<Long, RoleDTO> {
	public List<RoleDTO> getRolesForUser(Long id);

	public List<RoleDTO> listAllRoles();
}
