package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapmirrorCreateParams;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Assembles snapmirror detail resources. The fields are injected by Spring, so an instance made
 * with new would have a null netappQuery.
 */
@Component
public class NodeSnapmirrorDetailResourceAssembler{

    /** NetApp query */
    @Autowired
    private NetappQuery netappQuery;
    
    @Autowired
    private NodeSnapmirrorsResourceAssembler nodeSnapmirrorsResourceAssembler; 
    
    /**
     * Looks up a NetappSnapmirror and converts it to a NodeSnapmirrorDetailResource
     *
     * @param netappId the id of the netapp server
     * @param snapmirrorId the snapmirror id
     * @return NodeSnapmirrorDetailResource the resource with discreet links
     */
    public NodeSnapmirrorDetailResource toResource(String netappId, String snapmirrorId) {
    	// The lookup result goes straight into toResource, which calls getPrimaryKey on it, so a
    	// null result ends in a NullPointerException.
    	NetappSnapmirror snapmirror = netappQuery.getSnapmirror(netappId, snapmirrorId);
        return toResource(netappId, snapmirror);
    } 
    
    /**
     * Converts a NetappSnapmirror to a NodeSnapmirrorDetailResource
     *
     * @param netappId the id of the netapp server
     * @param snapmirror the snapmirror
     * @return NodeSnapmirrorDetailResource the resource with discreet links
     */
	public NodeSnapmirrorDetailResource toResource(String netappId, NetappSnapmirror snapmirror) {
        NodeSnapmirrorDetailResource resource = new NodeSnapmirrorDetailResource(snapmirror);
        NodeSnapmirrorDetailResourceLinks links = new NodeSnapmirrorDetailResourceLinks(); // Links
        // Links are keyed by the snapmirror's own primary key, not by the id the caller passed in.
        links.buildLinks(netappId,snapmirror.getPrimaryKey());
        resource.setLinks(links);
        return resource;
    }
    
	/**
	 * Creates the snapmirror first, then builds the resource from the returned object so the links
	 * carry the key the server assigned.
	 */
	public NodeSnapmirrorDetailResource createResource(String netappId,NetappSnapmirrorCreateParams createParams) {
		NetappSnapmirror snapmirror= netappQuery.snapmirrorCreate(netappId, createParams);
		return toResource(netappId , snapmirror);
	}
	
    
}
