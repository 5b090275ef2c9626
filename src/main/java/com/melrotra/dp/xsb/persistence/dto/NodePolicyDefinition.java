/*
 * Binds a policy definition to a NodeDTO; the definition can be given as a whole node or as just a
 * node id, and setting either replaces the other.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class NodePolicyDefinition extends PolicyDefinition {

	
	// -------------------------------------------------------------------------
	// ------------------getters/setters ------------------
	
	private NodeDTO nodeDTO;
	
	@Override
	public NodeDTO getDefinition() {		
		return nodeDTO;
	}
	
	@Override
	public void setDefinition(DTOBase dto) {
		// Null also fails this instanceof check, so it is rejected too.
		if(!(dto instanceof NodeDTO)) {
			throw new IllegalArgumentException();
		}
		
		nodeDTO = (NodeDTO)dto;
		
	}

	@Override
	public Long getDefinitionId() {
		// Throws NullPointerException if no definition has been set yet.
		return nodeDTO.getNodeId();
	}

	@Override
	public void setDefinitionId(Long definitionId) {
		// Any earlier node is dropped and replaced by a new one that carries only the id.
		nodeDTO = new NodeDTO();
		nodeDTO.setNodeId(definitionId);
		
	}


}
