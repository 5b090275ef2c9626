package com.melrotra.dp.xsb.persistence.dto;

import java.util.HashSet;
import java.util.Set;

public class RbacEntity extends DTOBase {
	// path -> The full path of resource , oldpaths are set of paths co-exist
	// with latest path ;
	private Set<String> oldPaths = new HashSet<String>();
	private String latestPath;

	/**
	 * The resource primary key is stored as the entity name.
	 */
	public RbacEntity(String resourcePk) {
		super.setName(resourcePk);
	}

	public RbacEntity() {
	}

	/**
	 * The asserts run only when assertions are enabled; otherwise null or empty paths are
	 * accepted. Repeated old paths collapse in the set, and latestPath is overwritten.
	 */
	public void updatePath(String oldPath, String latestPath) {
		assert oldPath != null && !oldPath.isEmpty();
		assert latestPath != null && !latestPath.isEmpty();
		oldPaths.add(oldPath);
		this.latestPath = latestPath;
	}

	/**
	 * Returns the live set, so callers' changes alter this entity.
	 */
	public Set<String> getOldPaths() {
		return oldPaths;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

}
