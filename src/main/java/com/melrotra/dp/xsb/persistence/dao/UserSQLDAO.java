/*
 * User DAO keyed by Long that reads role names by username and assigns or unassigns roles by user
 * and role id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.UserDTO;

import java.util.List;

public interface UserSQLDAO extends GenericDAO<Long, UserDTO> {
    public List<String> getRolesForUser (String username);

    public void assignRole (Long id, Long roleId);

    public void unassignRole (Long id, Long roleId);
}
