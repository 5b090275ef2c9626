package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.RbacPermissionDTO;

import java.util.List;

/**
 * DAO to Store and Retrieve data from Mongo for RBAC Permission
 * 
 *
 */

public interface RbacPermissionDAO extends GenericDAO<Long, RbacPermissionDTO> {
  /**
   * Permissions are looked up by the virtual resource's complete path string.
   */
  List<RbacPermissionDTO> getPermissionsForVirtualResource(String virtualResourceCompletePath);
}
