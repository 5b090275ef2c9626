/*
 * A labelled edge that keeps the vertex on its out side; both fields start null and change only
 * through the setters.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class AssocEdge {

	private AssocVertex outVertex;

	public AssocVertex getOutVertex() {
		return outVertex;
	}

	public void setOutVertex(AssocVertex outVertex) {
		this.outVertex = outVertex;
	}

	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
