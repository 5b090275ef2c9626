/*
 * Finds the resources that use a given vSphere. It wraps the vSphere as a vertex of type vsphere
 * and asks VsphereAssocRestClient for its incoming USES edges. It returns the out-vertex of each
 * edge, in edge order.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.restclient.RestClientResourceNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Service class to get associations of Vsphere resource
 */
public class VsphereAssociation
{
    private static final String USES = "USES";

    private static final String VSPHERE = "vsphere";

    private VsphereAssocRestClient vsphereAssocRestClient;

    public List<AssocVertex> getAssociationUsedBy(Vsphere vsphere)
    {
        String resourceId = vsphere.getId();

        AssocVertex assocVertex = new AssocVertex();
        assocVertex.setName(vsphere.getName());
        assocVertex.setResourceId(resourceId);
        assocVertex.setType(VSPHERE);

        List<AssocEdge> edges;
        try
        {
            edges = vsphereAssocRestClient.getEdges(assocVertex, USES);
        }
        catch (RestClientResourceNotFoundException e)
        {
            // A vertex the remote side cannot find is treated as having no users, so callers get
            // an empty list instead of an exception.
            edges = Collections.emptyList();
        }

        List<AssocVertex> avs = new ArrayList<AssocVertex>();
        for (AssocEdge edge : edges)
        {
            // For an edge coming into this vSphere, the out-vertex is the resource that uses it.
            avs.add(edge.getOutVertex());
        }
        return avs;
    }

    /**
     * Get the vSphere association REST client.
     *
     * @return the vSphere association REST client.
     */
    public VsphereAssocRestClient getVsphereAssocRestClient()
    {
        return vsphereAssocRestClient;
    }

    /**
     * Sets the vSphere association REST client.
     *
     * @param vsphereAssocRestClient
     */
    public void setVsphereAssocRestClient(VsphereAssocRestClient vsphereAssocRestClient)
    {
        this.vsphereAssocRestClient = vsphereAssocRestClient;
    }
}
