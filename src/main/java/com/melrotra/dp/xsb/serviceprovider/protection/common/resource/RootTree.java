/*
 * Indexes nodes by their last "type:id" path segment in a flat map. Each node is an
 * InclusionExclusionTree holding an exclusion flag and its DTOs. insert creates a node or reuses
 * an existing one and overwrites its flag, so the last call wins. DTOs are only added to nodes
 * that already exist. A path counts as excluded when any of its segments maps to an excluded node.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common.resource;

import com.melrotra.dp.xsb.resource.association.AssociableResourceInfo;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootTree extends InclusionExclusionTree {

	private static Logger logger = LoggerFactory.getLogger(RootTree.class);
	Map<String,InclusionExclusionTree> subTree;
	

	
	public RootTree() {
		super();
		this.subTree = new HashMap<String,InclusionExclusionTree>();
	}

	


	public void insert(Set<String> metadataPaths, boolean exclusion ) {
		for(String metadataPath:metadataPaths) {
			insert(metadataPath,exclusion);
		}
	}
	
	public InclusionExclusionTree insert(String metadataPath, boolean exclusion ) {
		// The key is the text after the last "/". "/vm:1/disk:2" gives "disk:2", and a path with
		// no "/" is used whole, because lastIndexOf returns -1 and -1 + 1 is 0. Two paths with the
		// same last segment share one node.
		InclusionExclusionTree node = insertWithKey(metadataPath.substring(metadataPath.lastIndexOf("/")+1));
		node.setExclusion(exclusion);
		return node;
	}
	
	private InclusionExclusionTree insertWithKey(String key) {
		if (!this.subTree.containsKey(key)) {
			InclusionExclusionTree node = null;
			try {
				node = new InclusionExclusionTree();
				this.subTree.put(key, node);
				
			} catch(Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_CREATE_NEW_OBJECT_REFLECTION.toString(), new Object[]{e});

			}
			return node;
		} else {
			return this.subTree.get(key);
		}
	}

	public void addToNode(DTOProviderBase object, String metadataPath) {
		this.addToNodeWithKey(object, metadataPath.substring(metadataPath.lastIndexOf("/")+1));
	}

	/**
	 * A DTO with the same primary key replaces the earlier one. Keys with no node are skipped
	 * silently.
	 */
	private void addToNodeWithKey(DTOProviderBase object, String key) {
		if (this.subTree.containsKey(key)) {
			this.subTree.get(key).getDtoObjects().put(object.getPrimaryKey(),object);
		}
	}
	
	public Map<String,? extends DTOProviderBase> getNode(String metadataPath) {
		return this.getNodeWithKey(metadataPath.substring(metadataPath.lastIndexOf("/")+1));
	}

	/**
	 * An unknown key falls back to this root's own dtoObjects rather than returning null.
	 */
	private Map<String,? extends DTOProviderBase> getNodeWithKey(String key) {
		if (this.subTree.containsKey(key)) {
			return this.subTree.get(key).getDtoObjects();
		} else {
			return this.dtoObjects;
		}
	}
	
	public Boolean isExcluded(String metadataPath) {
		List<AssociableResourceInfo> nodes = parseLocation(metadataPath);
		return  isExcluded(nodes);
		
	}

	/**
	 * Rebuilds each segment's "type:id" key to match the keys insert created, then ORs the flags
	 * of the segments that are present. For example, with dc:1 inserted as excluded, "/dc:1/vm:2"
	 * is true even if vm:2 is included. Segments that were never inserted are ignored.
	 */
	private Boolean isExcluded(List<AssociableResourceInfo> nodes) {
		boolean excluded = false;
		for(final AssociableResourceInfo node: nodes) {
			String key = node.getType() + ":" + node.getId();
			if (this.subTree.containsKey(key)) {
				excluded |= this.subTree.get(key).isExcluded();
			}
		}
		return excluded;
	}
	
	/**
	 * Splitting "/dc:1/vm:2" gives "", "dc:1" and "vm:2". The counter skips the first element,
	 * which is the empty string before the leading slash, so the DTO goes to dc:1 and vm:2. A path
	 * without a leading slash loses its first real segment instead.
	 */
	public void addToParent(DTOProviderBase dto, String metadataPath) {
		int i=0;
		for (String pathObject : metadataPath.split("/")) {
			if (i++ != 0) {
				addToNodeWithKey(dto, pathObject);
			}
		}
		
	}
	
}
