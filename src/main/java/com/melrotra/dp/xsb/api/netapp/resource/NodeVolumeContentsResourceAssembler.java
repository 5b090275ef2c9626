/*
 * Builds the contents resource for a volume's version copies. The public toResource first gets
 * catalog-related request parameters from NetappProviderHelper, builds the self, up and netapp
 * links with them, then delegates to the private overload. That overload converts each
 * NetappVolumeCatalog with NodeVolumeDetailResourceAssembler.toVersionResource and wraps the
 * result through ResourceUtility, with collection links resolved against NetappController.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeContentsResourceAssembler {

	/**
	 * Supplies the per-volume conversion that gives each version copy its own links and a
	 * session-suffixed volume id.
	 */
	@Autowired
	private NodeVolumeDetailResourceAssembler nodeVolumeDetailResourceAssembler;
	@Autowired
	private NetappProviderHelper netappProviderHelper;
	/**
	 * To collection version copy volume resource.
	 *
	 * @param netappId
	 * @param volumes
	 * @param queryOptions
	 * @param requestParams
	 * @param links
	 */
	private NodeVolumeContentsResource toResource(String netappId, NetappVolumeCatalog[] volumes, BaseQueryOptions queryOptions, String requestParams, BaseResourceLinks links) {
		List<NodeVolumeResource> elements = new ArrayList<NodeVolumeResource>();
		for (NetappVolumeCatalog volumeCatalog : volumes) {
			// The same requestParams used for the collection links are passed to every element, so
			// element links carry the same query parameters.
			elements.add(nodeVolumeDetailResourceAssembler.toVersionResource(netappId, volumeCatalog, requestParams));
		}
		NodeVolumeContentsResource contentsResource = new NodeVolumeContentsResource();
		// Collection links are built against NetappController, not the catalog controller used for
		// site collections.
		contentsResource.setContents(ResourceUtility.buildCollectionResource(elements, links, queryOptions, NetappController.class));
		return contentsResource;
	}

	/**
	 * Return version copy volume collection resource.
	 *
	 * @param netappId
	 * @param volumeId
	 * @param volumes
	 * @param queryOptions
	 */
	public NodeVolumeContentsResource toResource(String netappId, String volumeId, NetappVolumeCatalog[] volumes, BaseQueryOptions queryOptions) {
    	// Parameters are computed once and shared by the collection links and every element.
    	String requestParams = netappProviderHelper.getCatalogRelatedRequestParams(queryOptions);
    	NodeVolumeContentsResourceLinks links = new NodeVolumeContentsResourceLinks();
    	links.buildLinks(netappId, volumeId, requestParams);

        // The volumeId is used only for links; elements take their ids from each catalog entry's
        // volume.
        return toResource(netappId, volumes, queryOptions, requestParams,links);
    }

}
