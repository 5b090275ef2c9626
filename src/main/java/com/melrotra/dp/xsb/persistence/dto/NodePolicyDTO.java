/*
 * Records a policy assigned to a node, identified by a NodePolicyKey that holds the node id and
 * the policy id. The node and policy id accessors delegate to that key, and the name is kept in
 * the base class. The type is stored as a NodePolicyType name, set through the enum setter or
 * checked through the string setType.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class NodePolicyDTO extends DTOBase {

	/**
	 * Created at construction so the id setters have a key to write into.
	 */
	private NodePolicyKey nodePolicyId = new NodePolicyKey();	
	private String properties;

	// -------------------------------------------------------------------------
	// ------------------enumerations ------------------	

	public enum NodePolicyType{
		UNKNOWN,
		GENERIC
	}
	
	public static class NodePolicyKey {
		private Long nodeId;
		private Long policyId;
		
		public Long getNodeId() {
			return nodeId;
		}
		public void setNodeId(Long nodeId) {
			this.nodeId = nodeId;
		}
		
		public Long getPolicyId() {
			return policyId;
		}
		public void setPolicyId(Long policyId) {
			this.policyId = policyId;
		}	
		
		@Override
		public String toString(){
			// Formats the pair as nodeId.policyId, for example "3.7", with "null" for a missing
			// part.
			return nodeId + "." + policyId;
		}
	}    

	// -------------------------------------------------------------------------
	// ------------------constructors ------------------	

	public NodePolicyDTO(){	
		// New assignments start as UNKNOWN, so getNodePolicyType works before any explicit type is
		// set.
		type = NodePolicyType.UNKNOWN.name();
	}

	
	// -------------------------------------------------------------------------
	// ------------------getters/setters ------------------

	
	public Long getNodeId() {
		return nodePolicyId.getNodeId();
	}

	public void setNodeId(Long nodeId) {
		this.nodePolicyId.setNodeId(nodeId);
	}
	
    public Long getPolicyId() {
		return nodePolicyId.getPolicyId();
	}

	public void setPolicyId(Long policyId) {
		this.nodePolicyId.setPolicyId(policyId);
	}	

	public NodePolicyKey getNodePolicyId() {
		return nodePolicyId;
	}

	public void setNodePolicyId(NodePolicyKey nodePolicyId) {
		// The given key is stored as is; a null key makes getNodeId and getPolicyId throw.
		this.nodePolicyId = nodePolicyId;
	}
	
	
	public String getNodePolicyName() {
		return super.getName();
	}

	public void setNodePolicyName(String name) {
		super.setName(name);
	}	
	
	@Override
	public void setType(String type) {
		// A null type is stored as UNKNOWN.
		if (type == null){
			this.setNodePolicyType(NodePolicyType.UNKNOWN);
		}
		else {
			// A name that does not match an enum constant exactly makes valueOf throw
			// IllegalArgumentException, and the current type stays as it was.
			NodePolicyType x = NodePolicyType.valueOf(type);		
			this.setNodePolicyType(x);		
		}
	}	
	public NodePolicyType getNodePolicyType() {
		return NodePolicyType.valueOf(super.getType());
	}
	
	public void setNodePolicyType(NodePolicyType type) {
		this.type = type.name();
	}
    
	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}	
	
	@Override
	public String toString() {
		// Uses the base-class name, so an unnamed policy prints as "Node policy (null)".
		return "Node policy (" + this.getNodePolicyName() + ")";
	}


}
