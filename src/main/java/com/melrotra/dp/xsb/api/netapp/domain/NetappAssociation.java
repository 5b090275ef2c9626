package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.restclient.RestClientResourceNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Looks up association edges of a NetApp resource.
 */
@Component
public class NetappAssociation
{
	/*
	 *  Edge label for a "uses" relation
	 */
	private static final String USES = "USES";
	private static final String NETAPP = "netapp";

	@Autowired
	private NetappAssocRestClient netappAssocRestClient;


	/**
	 * Get a list of vertexes that this vertex ID is used by based on the repository
	 *
	 * @param netapp
	 * @return out vertices of the incoming USES edges, empty if none were found
	 */
	public List<AssocVertex> getAssociationUsedBy(Netapp netapp)
	{
		String netappId = netapp.getId();
		AssocVertex assocVertex = new AssocVertex();
		assocVertex.setName( netapp.getName());
		assocVertex.setResourceId( netappId);
		// Must match the vertex type the assoc service uses for NetApp nodes, since it becomes the
		// type segment of the request path.
		assocVertex.setType( NETAPP);
		List<AssocEdge> edges;
		try
		{
			// A not-found response means the node has no vertex yet. It is treated as unused and
			// gives an empty list, not an error.
			edges = netappAssocRestClient.getEdges( assocVertex, USES);
		}
		catch (RestClientResourceNotFoundException e)
		{
			edges = Collections.emptyList();
		}
		List<AssocVertex> avs = new ArrayList<>();
		for (AssocEdge edge : edges)
		{
			// The edges are incoming USES edges, so each edge's out vertex is a resource that uses
			// this node.
			avs.add( edge.getOutVertex());
		}
		return avs;
	}
}
