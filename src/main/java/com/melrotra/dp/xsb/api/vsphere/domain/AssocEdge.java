package com.melrotra.dp.xsb.api.vsphere.domain;

/**
 * An edge of the association graph between two resources.
 */
public class AssocEdge {
	private String label;
	private AssocVertex outVertex;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public AssocVertex getOutVertex() {
		return outVertex;
	}

	public void setOutVertex(AssocVertex outVertex) {
		this.outVertex = outVertex;
	}
}
