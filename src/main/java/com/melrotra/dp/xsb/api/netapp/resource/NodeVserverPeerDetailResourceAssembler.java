/*
 * Turns vserver peer relationships on a NetApp into detail resources with links, and runs create,
 * delete, accept, reject, resume and suspend on a peer given its id. Peer ids are resolved through
 * the shared NodeVserverPeersIdCacheAssembler to the peer cluster, peer vserver and vserver triple
 * that netappQuery uses to address a peer. On a cache miss both lookups fall back to listing every
 * peer of the NetApp, which also refills the cache. Reads fetch current peer info from netappQuery
 * by that triple. The action methods instead pass netappQuery an info object built from the cached
 * triple alone.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVserverPeerCreateParams;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerPeerVserverNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeVserverPeerDetailResourceAssembler {

	@Autowired
	private NetappQuery   netappQuery;

	@Autowired
	private NodeVserverPeersIdCacheAssembler nodeVserverPeersIdCacheAssembler;

    //This function is expensive but it will only be used when the id is not
    //found in the cache.
	private NetappVserverPeerInfo getVserverPeerFromList(String netappId, String vserverPeerId){
	    NetappVserverPeerInfo vserverPeer =  null;
        // Every listed peer is cached, not just the match, so later lookups for other ids on this
        // NetApp hit the cache. The loop does not stop early, so if an id appeared twice the last
        // entry would win. An empty list or no match ends in
        // NetappVserverPeerPeerVserverNotFoundException.
        NetappVserverPeerInfo[] vserverPeers = netappQuery.getVserverPeers(netappId);
        for(NetappVserverPeerInfo aVserverPeer : vserverPeers){
            nodeVserverPeersIdCacheAssembler.add(aVserverPeer.getId(), aVserverPeer.getPeerCluster(), aVserverPeer.getPeerVserver(), aVserverPeer.getVserver());
            if(vserverPeerId.equals(aVserverPeer.getId())){
                vserverPeer = aVserverPeer;
            }
        }
        if ( vserverPeer == null ) {
            throw new NetappVserverPeerPeerVserverNotFoundException();
        }		
        return vserverPeer;
	}
	
    /**
     * On a hit no call reaches the NetApp: the result is a new info object holding only peer
     * cluster, peer vserver and vserver, with id and state left unset. On a miss it is the full
     * entry from the list, so what callers receive differs in shape between the two paths.
     */
    private NetappVserverPeerInfo getVserverPeerOnCache(String netappId, String vserverPeerId){

        NodeVserverPeersIdCacheAssembler.VserverPeerPair peerPair = 
                nodeVserverPeersIdCacheAssembler.get(vserverPeerId);

        NetappVserverPeerInfo vserverPeer = null;
        if (peerPair != null) {
            vserverPeer = new NetappVserverPeerInfo();
            vserverPeer.setPeerCluster(peerPair.getPeerCluster());
            vserverPeer.setPeerVserver(peerPair.getPeerVserver());
            vserverPeer.setVserver(peerPair.getVserver());
        }else{//In the rare case that it's not in the cache.
            vserverPeer = getVserverPeerFromList(netappId, vserverPeerId);
        }

        return vserverPeer;
    }
	
	/**
	 * On a hit, the triple is sent to netappQuery for the peer's current info. On a miss, the
	 * entry found in the fresh list is returned as is, with no second query.
	 */
	public NetappVserverPeerInfo getVserverPeer(String netappId, String vserverPeerId){
	    NetappVserverPeerInfo vserverPeer = null;
        NodeVserverPeersIdCacheAssembler.VserverPeerPair peerPair = 
                nodeVserverPeersIdCacheAssembler.get(vserverPeerId);
        if(peerPair == null){//In the rare case that it's not in the cache.
            vserverPeer = getVserverPeerFromList(netappId, vserverPeerId);
        }else{
            vserverPeer = netappQuery.getVserverPeer(netappId, peerPair.getPeerCluster(), peerPair.getPeerVserver(), peerPair.getVserver());
        }
        return vserverPeer;
	}
	
	/**
	 * Resolves the id through getVserverPeer, so an unknown id throws before any resource is
	 * built.
	 */
	public NodeVserverPeerDetailResource toResource(String netappId, String vserverPeerId) {
		NetappVserverPeerInfo vserverPeer = getVserverPeer(netappId, vserverPeerId);
		return toResource(netappId, vserverPeer);
	}
	
	/**
	 * Used by the collection assembler, which builds the NetApp and peer-collection link builders
	 * once and reuses them for every element, so only the peer id is appended here.
	 */
	public NodeVserverPeerDetailResource toResource(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder peerLink, NetappVserverPeerInfo vserverPeer) {
		NodeVserverPeerDetailResource resource = new NodeVserverPeerDetailResource(vserverPeer);

		NodeVserverPeerDetailResourceLinks links = new NodeVserverPeerDetailResourceLinks();
		links.buildLinks(netappIdLink, peerLink, vserverPeer.getId(), vserverPeer.getPeerState());
		resource.setLinks(links);

		return resource;
	}

	/**
	 * Builds every link from the controller base using netappId, so each call starts its link
	 * builders from scratch.
	 */
	public NodeVserverPeerDetailResource toResource(String netappId, NetappVserverPeerInfo vserverPeer) {
		NodeVserverPeerDetailResource resource = new NodeVserverPeerDetailResource(vserverPeer);

		NodeVserverPeerDetailResourceLinks links = new NodeVserverPeerDetailResourceLinks();
		links.buildLinks(netappId, vserverPeer.getId(), vserverPeer.getPeerState());
		resource.setLinks(links);	
		
		return resource;
	}
	
	public NodeVserverPeerDetailResource createResource(String netappId,NetappVserverPeerCreateParams createParams, boolean autoAccept) {
        // Input is checked before netappQuery is called, so an invalid request never reaches the
        // NetApp.
        if ( ! createParams.isValid() ) {
            throw new NetappInvalidInputException();
        }
        NetappVserverPeerInfo vserverPeer = netappQuery.vserverPeerCreate(netappId, createParams, autoAccept);
        return toResource(netappId, vserverPeer);
	}
	
	public void deleteResource(String netappId, String vserverPeerId, boolean deleteBidirect, boolean force) {
	    // Uses the cache-built triple, so the delete is sent without first reading the peer's
	    // current state.
	    NetappVserverPeerInfo vserverPeer = getVserverPeerOnCache(netappId, vserverPeerId);
		netappQuery.vserverPeerDelete(netappId, vserverPeer, deleteBidirect, force);
	    return;
	}

	public void acceptResource(String netappId, String vserverPeerId) {
        // Accept, reject, resume and suspend each resolve the id in the same way as delete and
        // pass the resulting info to the matching netappQuery call.
        NetappVserverPeerInfo vserverPeer = getVserverPeerOnCache(netappId, vserverPeerId);
	    netappQuery.vserverPeerAccept(netappId, vserverPeer);
	    return;
	}

	public void rejectResource(String netappId, String vserverPeerId) {
        NetappVserverPeerInfo vserverPeer = getVserverPeerOnCache(netappId, vserverPeerId);
        netappQuery.vserverPeerReject(netappId, vserverPeer);
	    return;
	}

	public void resumeResource(String netappId, String vserverPeerId, boolean force) {
        NetappVserverPeerInfo vserverPeer = getVserverPeerOnCache(netappId, vserverPeerId);
        netappQuery.vserverPeerResume(netappId, vserverPeer, force);
	    return;
	}

    public void suspendResource(String netappId, String vserverPeerId, boolean force) {
        NetappVserverPeerInfo vserverPeer = getVserverPeerOnCache(netappId, vserverPeerId);
        netappQuery.vserverPeerSuspend(netappId, vserverPeer, force);
        return;
    }
	
}
