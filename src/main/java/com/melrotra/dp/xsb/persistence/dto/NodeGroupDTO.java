/*
 * Describes a group of nodes, with id and name kept in the base class and a type that must be a
 * NodeGroupType name. The string-based setType and the enum accessors both write the same
 * inherited type field.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class NodeGroupDTO extends DTOBase {
	


	// -------------------------------------------------------------------------
	// ------------------enumerations ------------------	
	public enum NodeGroupType{
		UNKNOWN,
		GENERIC
	}
		
	// -------------------------------------------------------------------------
	// ------------------constructors ------------------	
	public NodeGroupDTO(){
		// New groups start as UNKNOWN, so getNodeGroupType works before any type is set.
		type = NodeGroupType.UNKNOWN.name();
	}

	// -------------------------------------------------------------------------
	// ------------------getters/setters ------------------

	
	public Long getNodeGroupId() {
		return super.getId();
	}
	
	public void setNodeGroupId(Long id) {
		super.setId(id);
	}	
	
	public String getNodeGroupName() {
		return super.getName();
	}

	public void setNodeGroupName(String name) {
		super.setName(name);
	}	

	@Override
	public void setType(String type) {
		// A null type is stored as UNKNOWN, not as null.
		if (type == null){
			this.setNodeGroupType(NodeGroupType.UNKNOWN);
		}
		else {
			// valueOf matches names exactly, so "generic" throws IllegalArgumentException and
			// nothing is stored.
			NodeGroupType x = NodeGroupType.valueOf(type);		
			this.setNodeGroupType(x);		
		}
	}
		
	public NodeGroupType getNodeGroupType() {
		// The stored string is converted back to the enum on each call.
		return NodeGroupType.valueOf(super.getType());
	}
	
	public void setNodeGroupType(NodeGroupType type) {
		this.type = type.name();
	}

	@Override
	public String toString() {
		return "Node group (" + this.getNodeGroupName() + ")";
	}

	


}
