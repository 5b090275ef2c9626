package com.melrotra.dp.xsb.api.commons.association;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of {@link Edge}s as returned by the association service.
 */
public class EdgesResource extends BaseResourceSupport {

	private List<Edge> edges = new ArrayList<Edge>();

	public List<Edge> getEdges() {
		return edges;
	}

	public void setEdges(List<Edge> edges) {
		this.edges = edges;
	}
}
