/*
 * Builds the qtree list of one volume. It fetches every qtree through NetappQuery and turns each
 * one into a detail resource with the detail assembler. It then passes the list, its links and the
 * query options to ResourceUtility.buildCollectionResource.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Builds the list of a volume's qtrees.
 */
@Component
public class NodeVolumeQtreesResourceAssembler {

	private static final String VOLUME = "volume";
	private static final String QTREE = "qtree";

	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodeVolumeQtreeDetailResourceAssembler nodeVolumeQtreeDetailResourceAssembler;

	public NodeVolumeQtreesResource toResource(String netappId, String volumeId, BaseQueryOptions queryOptions) {
		List<NodeVolumeQtreeDetailResource> resources = new ArrayList<NodeVolumeQtreeDetailResource>();
		// Each item is built from the qtree already fetched, so no per-qtree lookup is made.
		for (NetappQTree qtree : netappQuery.getQtrees(netappId, volumeId)) {
			resources.add(nodeVolumeQtreeDetailResourceAssembler.toResource(netappId, volumeId, qtree));
		}

		// For netapp 3 and volume 9, self is .../3/volume/9/qtree and up is the volume
		// .../3/volume/9. Each detail resource's up link points to this same self path.
		WebMvcLinkBuilder volumeLink = WebMvcLinkBuilder.linkTo(NetappController.class).slash(netappId).slash(VOLUME).slash(volumeId);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(volumeLink.slash(QTREE).withSelfRel());
		links.setUp(volumeLink.withRel("up"));

		NodeVolumeQtreesResource resource = new NodeVolumeQtreesResource();
		// Query options are passed on as given; any paging or filtering they call for happens
		// inside ResourceUtility.
		resource.setQtrees(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));
		return resource;
	}
}
