/*
 * Holds one qtree record with its node and volume ids, and keeps the qtree name in the base class
 * through its name accessors.
 */
package com.melrotra.dp.xsb.persistence.dto;

/**
 * A NetApp qtree; qtreeName is the base name.
 */
public class QtreeDTO extends DTOBase {

	private Long nodeId;
	private Long volumeId;

	public String getQtreeName() {
		return super.getName();
	}

	public void setQtreeName(String name) {
		super.setName(name);
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public Long getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(Long volumeId) {
		this.volumeId = volumeId;
	}

	@Override
	public void setType(String type) {
		// Assigns the inherited type field directly instead of delegating to the overridden base
		// method.
		this.type = type;
	}
}
