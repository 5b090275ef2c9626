/*
 * Pairs one node with a list of relationship records through plain getters and setters, holding
 * both by reference with no checks.
 */
package com.melrotra.dp.xsb.association;

import java.util.List;

/**
 * A node with the relationships recorded from it.
 */
public class NodeRelationship {

	private Node inNodeObject;
	/**
	 * Null until set; nothing here creates an empty list.
	 */
	private List<RelationshipData> relationshipData;

	public Node getInNodeObject() {
		return inNodeObject;
	}

	public void setInNodeObject(Node inNodeObject) {
		this.inNodeObject = inNodeObject;
	}

	public List<RelationshipData> getRelationshipData() {
		return relationshipData;
	}

	public void setRelationshipData(List<RelationshipData> relationshipData) {
		this.relationshipData = relationshipData;
	}
}
