/*
 * Records the link between one node and one LUN, identified by a NodeLunKey that holds both ids.
 * The node and LUN id accessors read and write that key object, so the key always reflects the
 * latest setNodeId and setLunId calls. The type is held as a NodeLunType name in the inherited
 * type field, and properties stay as opaque text.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class NodeLunDTO extends DTOBase {

	/**
	 * The key is created up front so setNodeId and setLunId work on a new object.
	 */
	private NodeLunKey nodeLunId = new NodeLunKey();	
	private String properties;

	// -------------------------------------------------------------------------
	// ------------------enumerations ------------------	

	public enum NodeLunType{
		UNKNOWN,
		GENERIC
	}
	
	public static class NodeLunKey {
		private Long nodeId;
		private Long lunId;
		
		public Long getNodeId() {
			return nodeId;
		}
		public void setNodeId(Long nodeId) {
			this.nodeId = nodeId;
		}
		public Long getLunId() {
			return lunId;
		}
		public void setLunId(Long lunId) {
			this.lunId = lunId;
		}	
		
		@Override
		public String toString(){
			// Joins the two ids with a dot, for example node 5 and LUN 12 give "5.12"; a missing
			// id prints as "null".
			return nodeId + "." + lunId;
		}
	}

	// -------------------------------------------------------------------------
	// ------------------constructors ------------------	

	public NodeLunDTO(){	
		// New links start as UNKNOWN, so getNodeLunType can convert the value at once.
		type = NodeLunType.UNKNOWN.name();
	}

	
	// -------------------------------------------------------------------------
	// ------------------getters/setters ------------------

	
	public Long getNodeId() {
		return nodeLunId.getNodeId();
	}

	public void setNodeId(Long nodeId) {
		this.nodeLunId.setNodeId(nodeId);
	}
	
	public Long getLunId() {
		return nodeLunId.getLunId();
	}

	public void setLunId(Long lunId) {
		this.nodeLunId.setLunId(lunId);
	}	

	public NodeLunKey getNodeLunId() {
		return nodeLunId;
	}

	public void setNodeLunId(NodeLunKey nodeLunId) {
		// The given key object itself becomes the backing store for getNodeId and getLunId; after
		// passing null, those accessors throw NullPointerException.
		this.nodeLunId = nodeLunId;
	}


	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}	

	
	// ===================================================================================
	// type specific properties
	
	public NodeLunType getNodeLunType() {
		return NodeLunType.valueOf(super.getType());
	}
	
	public void setNodeLunType(NodeLunType type) {
		this.type = type.name();
	}

	@Override
	public void setType(String type) {
		// A null type becomes UNKNOWN; any other value must exactly match an enum name, or valueOf
		// throws.
		if (type == null){
			this.setNodeLunType(NodeLunType.UNKNOWN);
		}
		else {
			NodeLunType x = NodeLunType.valueOf(type);		
			this.setNodeLunType(x);		
		}
	}


}
