/*
 * REST payload holding the association edges returned for a vertex, read by
 * VsphereAssocRestClient.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * REST resource holding association edges
 */
public class EdgesResource extends BaseResourceSupport
{
    /**
     * Empty by default, so iterating it is fine unless setEdges passes null.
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
