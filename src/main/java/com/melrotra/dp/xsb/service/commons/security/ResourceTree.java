/*
 * Builds a tree of the resources that one permission grants across pools, with one node per type
 * and id step of each resource's ancestor chain under a synthetic root. Each pool whose permission
 * set contains the permission id adds its resources plus their old paths from the entity history.
 * Callers can then collapse the tree and read back a flat list of include and exclude entities
 * computed by the nodes.
 */
package com.melrotra.dp.xsb.service.commons.security;

import com.melrotra.dp.xsb.persistence.dao.RbacEntityDAO;
import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.persistence.dto.PermissionAssignment;
import com.melrotra.dp.xsb.persistence.dto.PoolEntityDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceTree {

	private static final Logger logger = LoggerFactory.getLogger(ResourceTree.class);
		
	private ResourceTreeNode rootNode = new ResourceTreeNode("root","0");
		
	
	/**
	 * poolEntities needs an entry for every pool that grants the permission; a missing entry makes
	 * the inner loop throw NullPointerException.
	 */
	public ResourceTree(String permissionId, Map<String,Set<String>> poolPermissions, Map<String,List<PoolEntityDTO>> poolEntities, RbacEntityDAO rbacEntityDAO) {
		for (Map.Entry<String,Set<String>> entry : poolPermissions.entrySet()) {
			String poolId = entry.getKey();
			Set<String> permissions = entry.getValue();
			if (!permissions.contains(permissionId)) {
				continue;
			}
			logger.debug("Adding resources for pool " + poolId);
			for (PoolEntityDTO res: poolEntities.get(poolId)) {
				addResourceToTree(res, poolId);
				// add also history resources (old paths for resource with same entity id)
				for (String oldPath : rbacEntityDAO.getOldPaths(res.getEntityStr())) {
					PoolEntityDTO oldRes = new PoolEntityDTO(oldPath);
					addResourceToTree(oldRes, poolId);
				}
			}
		}
	}
	
	/**
	 * Walks or creates one node per ancestor from the root down, then attaches the resource and
	 * its pool id to the node for its own type and id; resPath is used only for logging.
	 */
	private void addResourceToTree(PoolEntityDTO res, String poolId) {
		String resPath = PermissionAssignment.getCanonicalResourcePath(res.getPath());
                logger.debug("Adding resource " + resPath);
		ResourceTreeNode currentNode = rootNode;
		for (Entity ancestor : res.getAncestors()) {
			ResourceTreeNode node = currentNode.addNode(ancestor.getType(), ancestor.getId());
			currentNode = node;
		}
		ResourceTreeNode node = currentNode.addNode(res.getType(), res.getId());
		node.setResource(res, poolId);
	}
			
	public void collapse() {
		rootNode.collapse();
	}
	
	public List<PoolEntityDTO> getIncludeAndExcludeEntities() {
		List<PoolEntityDTO> entities = new ArrayList<PoolEntityDTO>();
		rootNode.computeIncludeAndExcludeEntities(entities);
		return entities;
	}
		
}
