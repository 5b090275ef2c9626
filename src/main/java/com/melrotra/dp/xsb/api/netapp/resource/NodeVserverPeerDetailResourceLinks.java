/*
 * Holds the hypermedia links for a single vserver peer resource. Both package-private buildLinks
 * entry points feed the private one, which always sets self, up, related (NetApp), create and
 * delete. It then adds action links that depend on the peer state. One entry point reuses link
 * builders supplied by the caller, and the other builds them from the controller base and a NetApp
 * id.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVserverPeerDetailResourceLinks extends BaseResourceLinks{
	private Link netapp;
	private Link accept;
	private Link reject;
	private Link resume;
	private Link suspend;


    public Link getNetapp() {
        return netapp;
    }
	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}
	
    public Link getAccept() {
        return accept;
    }
	public void setAccept(Link accept) {
		this.accept = accept;
	}

    public Link getReject() {
        return reject;
    }
	public void setReject(Link reject) {
		this.reject = reject;
	}

    public Link getResume() {
        return resume;
    }
	public void setResume(Link resume) {
		this.resume = resume;
	}

    public Link getSuspend() {
        return suspend;
    }
	public void setSuspend(Link suspend) {
		this.suspend = suspend;
	}

	/**
	 * Path segment for the peer collection under a NetApp id, e.g. <controller
	 * base>/n1/vserverpeer.
	 */
	private static final String VSERVERPEER = "vserverpeer";

	void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder peerLink, String peerId, String state) {
		// Only the peer id is appended, so the caller's builders must already point at the NetApp
		// and at its peer collection.
		WebMvcLinkBuilder peerUuidLink = peerLink.slash(peerId);
		buildLinks(netappIdLink, peerLink, peerUuidLink, state);
	}
	
	void buildLinks(
			String id,
			String peerId,
			String state) {

		// Example: id n1 and peerId p7 give <controller base>/n1, then /n1/vserverpeer, then
		// /n1/vserverpeer/p7.
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
		WebMvcLinkBuilder peerLink = netappIdLink.slash(VSERVERPEER);
		WebMvcLinkBuilder peerUuidLink = peerLink.slash(peerId);

		buildLinks(netappIdLink, peerLink, peerUuidLink, state);
	}
	
	private void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder peerLink, WebMvcLinkBuilder peerUuidLink, String state) {
		
		// Self and delete point at the single peer, up and create at the peer collection, and
		// related at the NetApp.
		Link self = peerUuidLink.withSelfRel();
		Link up = peerLink.withRel("up");
		Link netappLink = netappIdLink.withRel("related");
		
		Link createLink = peerLink.withRel("create");
		Link deleteLink = peerUuidLink.withRel("delete");


		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
		setCreate(createLink);
		setDelete(deleteLink);

		// The comparisons are case-sensitive and written with the literal first, so a null or
		// unrecognised state adds no action links at all. For example, pending yields accept and
		// reject, suspended yields resume, and peered yields suspend.
		if ("pending".equals(state)){
		    // All action links share the rel action and differ only in the action value appended
		    // to the peer link.
		    Link acceptLink = peerUuidLink.slash("?action=accept").withRel("action");
	        Link rejectLink = peerUuidLink.slash("?action=reject").withRel("action");
	        setAccept(acceptLink);
	        setReject(rejectLink);
		}
		else if ("suspended".equals(state)){
		    Link resumeLink = peerUuidLink.slash("?action=resume").withRel("action");
		    setResume(resumeLink);
		}
		else if ("peered".equals(state)){
		    Link suspendLink = peerUuidLink.slash("?action=suspend").withRel("action");
		    setSuspend(suspendLink);
		}
	}

}
