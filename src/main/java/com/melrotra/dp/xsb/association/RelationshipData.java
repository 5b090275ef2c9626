/*
 * Holds one relationship between two nodes. Each side is kept both as an id string and as a Node
 * object, next to the relationship name in rName and untyped related data. Setting the type
 * inherited from DTOBase is switched off.
 */
package com.melrotra.dp.xsb.association;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;

/**
 * Container for details of a relationship between two nodes.
 */
public class RelationshipData extends DTOBase {
	
	/**
	 * Set independently of inNodeObject, and no code here keeps the two in step.
	 */
	private String inNode;
	private Node inNodeObject;
	private String rName;
	private String relatedNode;
	private Node relatedNodeObject;
	private Object relatedData;

	/**
	 * A no-op, so this setter never changes the inherited type.
	 */
	@Override
	public void setType(String string) {}

	public String getInNode() {
		return inNode;
	}

	public void setInNode(String uniqueId) {
		this.inNode = uniqueId;
	}

	public String getrName() {
		return rName;
	}

	public void setrName(String rName) {
		this.rName = rName;
	}

	public String getRelatedNode() {
		return relatedNode;
	}

	public void setRelatedNode(String uniqueId) {
		this.relatedNode = uniqueId;
	}

	public Object getRelatedData() {
		return relatedData;
	}

	public void setRelatedData(Object relatedData) {
		this.relatedData = relatedData;
	}

	public Node getRelatedNodeObject() {
		return relatedNodeObject;
	}

	public void setRelatedNodeObject(Node relatedNodeObject) {
		this.relatedNodeObject = relatedNodeObject;
	}

	public Node getInNodeObject() {
		return inNodeObject;
	}

	public void setInNodeObject(Node inNodeObject) {
		this.inNodeObject = inNodeObject;
	}
	
}
