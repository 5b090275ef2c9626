/*
 * Rewrites outdated resource paths stored in resource pools and in user permissions, asking the
 * handler registered for each resource type for the current path. Pools are processed first and
 * user permissions second. Both passes share a cache keyed by old path, so each distinct path goes
 * to a handler at most once. Both also collect the ids of affected users, whose login sessions are
 * refreshed afterwards. A handler failure is reported only after all updates and the session
 * refresh have run. The cache, user set and failure flag are never cleared, so a second call
 * reuses them.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.RbacEntityDAO;
import com.melrotra.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.PoolEntityDTO;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourcePathUpdater {

	private static final Logger logger = LoggerFactory.getLogger(ResourcePathUpdater.class);
	
	private UserDAO userDAO;
	private RbacEntityDAO rbacEntityDAO;
	private ResourcePoolDAO poolDAO;
	private SecurityResourceListener securityResourceListener;
	private LoginSessionsUpdater loginSessionsUpdater;
	/**
	 * Maps an old path to its new path, or to the empty string when the path is unchanged, has no
	 * handler or could not be resolved; a missing key means the path has not been looked up yet.
	 */
	private Map<String,String> pathsCache = new HashMap<String,String>();
	private String resType;
	private String resId;
	/**
	 * The type and id filters are on only when resType or resId is non-empty; otherwise resources
	 * of every type or id pass.
	 */
	private boolean filterType;
	private boolean filterId;
	private Set<Long> updatedUserIds = new HashSet<Long>();
	/**
	 * Set when any handler throws; processing continues and the error is raised at the end of
	 * updateSecurityResourcePaths.
	 */
	private boolean updateFailed = false;
	
	
	public ResourcePathUpdater(LoginSessionsUpdater loginSessionsUpdater, UserDAO userDAO, ResourcePoolDAO poolDAO, SessionManager sessionManager, 
			RbacEntityDAO rbacEntityDAO, SecurityResourceListener securityResourceListener, String resType, String resId) {
		this.loginSessionsUpdater = loginSessionsUpdater;
		this.userDAO = userDAO;
		this.rbacEntityDAO = rbacEntityDAO;
		this.poolDAO = poolDAO;
		this.securityResourceListener = securityResourceListener;
		this.resType = resType;
		this.resId = resId;
		this.filterType = resType != null && !resType.isEmpty();
		this.filterId = resId != null && !resId.isEmpty();
	}

	/**
	 * Returns the new path, or null when there is nothing to change. A changed path is first
	 * written through rbacEntityDAO.updatePath and then cached, so the entity tables are updated
	 * once per old path. The comparison ignores case, so a path that differs only in case counts
	 * as unchanged.
	 */
	private String getLatestResourcePath(PoolEntityDTO resource) {
		String type = resource.getType();
		String currentPath = resource.getPath();
		String latestPath = pathsCache.get(currentPath);
		if (latestPath!=null) {
			if (latestPath.isEmpty()) {
				return null;
			}
			return latestPath;
		}
		SecurityResourceHandler handler = securityResourceListener.getResourceHandler(type);
		if (handler==null) {
			pathsCache.put(currentPath, "");
			return null;
		}
		try {
			latestPath = handler.getLatestResourcePath(currentPath);
		} catch (Exception e) {
			latestPath = null;
			updateFailed = true;
		}
		if (latestPath==null || latestPath.equalsIgnoreCase(currentPath)) {
			pathsCache.put(currentPath, "");
			return null;
		}
		// update old path in the tables only if latest path is different than current path
		rbacEntityDAO.updatePath(resource.getEntityStr(), currentPath, latestPath);
		pathsCache.put(currentPath, latestPath);
		return latestPath;
	}

	/**
	 * Skips resources not marked include and those outside the type or id filter, both compared
	 * ignoring case. Otherwise it updates the resource's path in place and returns true only when
	 * the path changed.
	 */
	private boolean updateResource(PoolEntityDTO resource) {
		if (!resource.isInclude()) {
			return false;
		}
		if (filterType && !resource.getType().equalsIgnoreCase(resType)) {
			return false;
		}
		if (filterId && !resource.getId().equalsIgnoreCase(resId)) {
			return false;
		}
		String latestPath = getLatestResourcePath(resource);
		if (latestPath!=null) {
			resource.updatePath(latestPath);
			return true;
		}
		return false;
	}
	
	private void updateResourcePools() {
		for (ResourcePoolDTO pool: poolDAO.listAll()) {
			boolean doUpdate = false;
			for (PoolEntityDTO resource: pool.getResources()) {
				if (this.updateResource(resource)) {
					doUpdate = true;
				}
			}
			// A pool is saved only if at least one of its resources changed; every user linked to
			// that pool id is then marked for a session refresh.
			if (doUpdate) {
				poolDAO.update(pool);
				for (UserDTO user: userDAO.getUsersByResourcePool(Arrays.asList(String.valueOf(pool.getId())))) {
					updatedUserIds.add(user.getId());
				}
			}
		}
	}
	
	
	private void updateResourcePermissions() {
		for (UserDTO account: userDAO.listAll()) {
			boolean doUpdate = false;
			List<PermissionAssignment> permissions = account.getPermissions();
			if (permissions.isEmpty()) {
				continue;
			}
			for (PermissionAssignment permission: permissions) { 
				// Pool permissions are skipped; each remaining permission is wrapped in a
				// temporary PoolEntityDTO, so the same filters and cache apply, and any new path
				// is copied back.
				if (permission.isPool()) {
					continue;
				}
				PoolEntityDTO resource  = new PoolEntityDTO(permission.getResourcePath());
				if (this.updateResource(resource)) {
					doUpdate = true;
					permission.setResourcePath(resource.getPath());
				}
				
			}
			if (doUpdate) {
				userDAO.update(account);
				updatedUserIds.add(account.getId());
			}
		}
	}
	
	/**
	 * Both passes must fill updatedUserIds before sessions are refreshed, and the exception comes
	 * last so saved changes and the refresh happen even when some lookup failed.
	 */
	public void updateSecurityResourcePaths() {
		this.updateResourcePools();
		this.updateResourcePermissions();
		if (!updatedUserIds.isEmpty()) {
			this.loginSessionsUpdater.updateLoginSessionPermissionsForAccounts(updatedUserIds);
		}
		if (updateFailed) {
			throw new XSBException("Updating one or more paths failed, check log for more details.");
		}
	}
	
	
}
