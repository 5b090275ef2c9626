/*
 * Result of an asynchronous netapp operation. Its only content is a related status link, whose
 * path depends on the operation kind.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeAsyncResult extends BaseResourceSupport {	
	
	/**
	 * Chooses which path segment buildLink uses: job, snapmirror or replication.
	 */
	public enum linkType {
		JOB,
		SNAPMIRROR,
		REPLICATION
	}
	
	/**
	 * For netapp "n1" and id "j7", JOB gives n1/job/j7/status, SNAPMIRROR gives n1/snapmirror/j7,
	 * and REPLICATION gives n1/replication/j7.
	 */
	public void buildLink(String netappId, linkType type, String id) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		NodeAsyncStatusLinks links = new NodeAsyncStatusLinks();
		// A null type matches no branch, so the status link is stored as null.
		Link link = null;
		if( type == linkType.JOB ) {
			link = controllerLink.slash(netappId).slash("job").slash(id).slash("status").withRel("related");
		} else if( type == linkType.SNAPMIRROR ) {
			link = controllerLink.slash(netappId).slash("snapmirror").slash(id).withRel("related");
		} else if( type == linkType.REPLICATION ) {
			link = controllerLink.slash(netappId).slash("replication").slash(id).withRel("related");
		}
		
		links.setStatus(link);
		// A new links object replaces any links set before.
		setLinks(links);
	}
}
