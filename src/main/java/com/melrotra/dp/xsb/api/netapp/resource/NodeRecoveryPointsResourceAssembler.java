/*
 * Builds the collection response for the recovery points of one object on a node. Each recovery
 * point becomes a detail resource through the detail assembler, linked under the node path and the
 * object path. The list, a set of self/up/related links and the query options are then wrapped by
 * ResourceUtility into a collection resource. One catalog request-parameter string is passed to
 * every link builder.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeRecoveryPointsResourceAssembler {

	@Autowired
	private NodeRecoveryPointDetailResourceAssembler nodeRecoveryPointDetailResourceAssembler;

	@Autowired
	private NetappProviderHelper netappProviderHelper;

	/**
	 * For netappId "n1", objectType "volume" and objectId "v7", objectIdLink ends in /n1/volume/v7
	 * under the controller mapping, and netappIdLink ends in /n1.
	 */
	public NodeRecoveryPointsResource toResource(String netappId, String objectType, String objectId, NetappRecoveryPoint[] recoveryPoints, BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);
		WebMvcLinkBuilder objectIdLink = netappIdLink.slash(objectType).slash(objectId);
		// Computed once from the query options so the item links and the collection links carry
		// the same parameters.
		String requestParams = netappProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		List<NodeRecoveryPointDetailResource> resources = new ArrayList<>();
		for (NetappRecoveryPoint recoveryPoint : recoveryPoints) {
			resources.add(nodeRecoveryPointDetailResourceAssembler.toResource(netappIdLink, objectIdLink, recoveryPoint, requestParams));
		}

		NodeRecoveryPointsResourceLinks links = new NodeRecoveryPointsResourceLinks();
		links.buildLinks(netappIdLink, objectIdLink, requestParams);
		// Static setter called before the collection is built, so it sets class-wide sort state
		// from this request's sorters.
		NodeRecoveryPointDetailResource.setSortWrapper(queryOptions.getSorters());
		NodeRecoveryPointsResource resource = new NodeRecoveryPointsResource();
		resource.setRecoverypoints(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));
		return resource;
	}
}
