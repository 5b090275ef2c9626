package com.melrotra.dp.xsb.api.commons.association;

/**
 * A labelled association from the out vertex (the user, e.g. a site) to the in vertex (the resource
 * it uses).
 */
public class Edge {

	private Vertex outVertex;
	private Vertex inVertex;
	private String label;

	public Edge() {
	}

	public Edge(Vertex outVertex, Vertex inVertex, String label) {
		this.outVertex = outVertex;
		this.inVertex = inVertex;
		this.label = label;
	}

	public Vertex getOutVertex() {
		return outVertex;
	}

	public void setOutVertex(Vertex outVertex) {
		this.outVertex = outVertex;
	}

	public Vertex getInVertex() {
		return inVertex;
	}

	public void setInVertex(Vertex inVertex) {
		this.inVertex = inVertex;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
