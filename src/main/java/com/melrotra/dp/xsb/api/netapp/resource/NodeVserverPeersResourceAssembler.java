/*
 * Lists the vserver peers of a NetApp, optionally filtered by peerCluster, peerState, peerVserver
 * and vserver taken from the query options. Each peer becomes a detail resource through the detail
 * assembler, and its id is cached for later per-peer calls. The collection's self link echoes the
 * filters used. Sorter properties are prefixed before ResourceUtility assembles the collection
 * resource.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeVserverPeersResourceAssembler {

    @Autowired
    private NetappQuery netappQuery;

    @Autowired
    private NodeVserverPeerDetailResourceAssembler nodeVserverPeerDetailResourceAssembler;


    @Autowired
    private NodeVserverPeersIdCacheAssembler nodeVserverPeersIdCacheAssembler;

    
    public NodeVserverPeersResource toResource(String netappId, BaseQueryOptions queryOptions) {
        // Only the filter fields named in the request are set on this object before it goes to
        // netappQuery.
        NetappVserverPeerInfo queryfilter = new NetappVserverPeerInfo();
        // Starts as a bare question mark, so a length above 1 means a parameter is already present
        // and the next one needs an ampersand. For example, peerState=peered plus vserver=vs1
        // gives ?peerState=peered&vserver=vs1, and no filters leave just the question mark. Values
        // are appended as given, without encoding.
        StringBuilder requestParams = new StringBuilder("?");
        if (queryOptions.getNonPaginationParams().get("peerCluster") != null) {
            // The parameter value is cast to String, so a non-String value throws
            // ClassCastException.
            queryfilter.setPeerCluster((String) queryOptions.getNonPaginationParams().get("peerCluster"));
            requestParams.append("peerCluster").append("=").append((String) queryOptions.getNonPaginationParams().get("peerCluster"));
        }
        if (queryOptions.getNonPaginationParams().get("peerState") != null) {
            queryfilter.setPeerState((String) queryOptions.getNonPaginationParams().get("peerState"));
            // Separate from any earlier query parameter
            if (requestParams.length() > 1) requestParams.append("&");
            requestParams.append("peerState").append("=").append((String) queryOptions.getNonPaginationParams().get("peerState"));

        }
        if (queryOptions.getNonPaginationParams().get("peerVserver") != null) {
            queryfilter.setPeerVserver((String) queryOptions.getNonPaginationParams().get("peerVserver"));
            if (requestParams.length() > 1) requestParams.append("&");
            requestParams.append("peerVserver").append("=").append((String) queryOptions.getNonPaginationParams().get("peerVserver"));
        }
        if (queryOptions.getNonPaginationParams().get("vserver") != null) {
            queryfilter.setVserver((String) queryOptions.getNonPaginationParams().get("vserver"));
            if (requestParams.length() > 1) requestParams.append("&");
            requestParams.append("vserver").append("=").append((String) queryOptions.getNonPaginationParams().get("vserver"));

        }

        NetappVserverPeerInfo[] vserverPeers = netappQuery.getVserverPeers(netappId, queryfilter);
        // The link builders are made once and shared by every element built in the loop below.
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);

        WebMvcLinkBuilder peerLink = netappIdLink.slash("vserverpeer");

        List<NodeVserverPeerDetailResource> resources = new ArrayList<NodeVserverPeerDetailResource>();
        for (NetappVserverPeerInfo vserverPeer : vserverPeers) {
        	resources.add(nodeVserverPeerDetailResourceAssembler.toResource(netappIdLink, peerLink, vserverPeer));
            // Caching each listed peer lets later accept, reject, resume, suspend or delete calls
            // skip a full listing.
            nodeVserverPeersIdCacheAssembler.add(vserverPeer.getId(), vserverPeer.getPeerCluster(), vserverPeer.getPeerVserver(), vserverPeer.getVserver());
        }

        NodeVserverPeersResourceLinks links = new NodeVserverPeersResourceLinks();
        // The assembled filter string becomes the self link's query part.
        links.buildLinks(netappId, requestParams.toString());

        if (queryOptions.getSorters() != null) {

	        // Append vserverPeer to the property of each of the sorters
            for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
                // The sorters in the passed-in options are changed in place, e.g. name becomes
                // vserverPeer.name. This happens before buildCollectionResource reads them.
                sortItem.setProperty("vserverPeer." + sortItem.getProperty());
            }
	    }

        NodeVserverPeersResource resource = new NodeVserverPeersResource();
        resource.setVserverPeers(ResourceUtility.buildCollectionResource(resources,links,queryOptions,NetappController.class));

        return resource;
    }
}
