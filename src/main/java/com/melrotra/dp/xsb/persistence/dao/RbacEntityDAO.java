package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.RbacEntity;

import java.util.Set;

/**
 * DAO to Store and Retrieve data from Mongo for RBAC Entity
 * 
 *
 */

public interface RbacEntityDAO extends GenericDAO<Long, RbacEntity> {
	  /**
	   * Returns a Set, so no path appears twice in the result.
	   */
	  Set<String> getOldPaths(String oldCompletePath);

	  void updatePath(String oldPath, String completePath, String operationFlag);
}
