/*
 * Holds the edge list that the association client deserializes. edges starts as an empty list, so
 * it is non-null unless setEdges is given null.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of {@link AssocEdge}s
 */
public class EdgesResource extends BaseResourceSupport
{
	/**
	 * List of edges
	 */
	private List<AssocEdge> edges = new ArrayList<AssocEdge>();

	public List<AssocEdge> getEdges()
	{
		return edges;
	}

	public void setEdges(List<AssocEdge> edges)
	{
		this.edges = edges;
	}
}
