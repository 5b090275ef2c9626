/*
 * Turns arrays of NetappContent into a NodeContentsResource, for either a whole netapp or one
 * vserver, in a live or a catalog flavour. Each public entry point fetches contents through
 * NetappQuery, or takes them directly, and funnels into the six-argument buildResource. That
 * method picks the parent links, converts each item through NodeContentDetailResourceAssembler,
 * builds the collection self link, and wraps everything with ResourceUtility. The catalog path
 * also derives extra request parameters from the query options through NetappProviderHelper and
 * passes them into every link.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappContent;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeContentsResourceAssembler {

    @Autowired
    private NetappQuery netappQuery;
    
    @Autowired
    private NodeContentDetailResourceAssembler nodeContentsDetailResourceAssembler;
    
    @Autowired
    private NetappProviderHelper netappProviderHelper;
    
	public NodeContentsResourceAssembler() {

	}

    /**
     * Uses the given contents as they are, with no query. Because the vserver id is null, any
     * non-vserver item gets a volume link directly under the netapp.
     */
    public NodeContentsResource toResource(NetappContent[] contents, String netappId, BaseQueryOptions queryOptions) {
	return buildResource(contents, queryOptions, netappId, null);
    }

    public NodeContentsResource toResource(String netappId, BaseQueryOptions queryOptions) {
	return buildResource(netappQuery.getNetappContents(netappId),
		queryOptions, netappId, null);
    }

    public NodeContentsResource toResource(String netappId, String vserverId,
	    BaseQueryOptions queryOptions) {
	return buildResource(
		netappQuery.getNetappContents(netappId, vserverId),
		queryOptions, netappId, vserverId);
    }
    
    /**
     * A null vserverId selects the netapp-wide catalog query. Any other value, including an empty
     * string, selects the per-vserver query.
     */
    public NodeContentsResource toCatalogResource(NetappProvCtx ctx, String netappId, String vserverId,
	    BaseQueryOptions queryOptions) {
    if (vserverId == null) {
        return buildCatalogResource(netappQuery.getNetappCatalogContents(ctx, netappId), queryOptions, netappId, vserverId);
    } else {
        return buildCatalogResource(netappQuery.getNetappCatalogContents(ctx, netappId, vserverId), queryOptions, netappId, vserverId);
    }
    }

    /**
     * contents must not be null, because length is read before anything else. An empty array skips
     * the vserver test and still produces a collection with links and no elements.
     */
    private NodeContentsResource buildResource(NetappContent[] contents,
	    BaseQueryOptions queryOptions, String netappId, String vserverId, String requestParams, boolean useCatalog) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);
		WebMvcLinkBuilder vserverLink = null;
        WebMvcLinkBuilder vserverUuidLink = null;
		WebMvcLinkBuilder volumeLink = null;
		
		// Only the first element's type decides the link layout for the whole array, so mixed
		// arrays get vserver-style parents for every item. The length check stops an empty array
		// from indexing element 0. In this branch vserverUuidLink and volumeLink stay null.
		if (contents.length > 0 && contents[0].getResourceType().equals("vserver")) {
			vserverLink = netappIdLink.slash("vserver");
		} else if (vserverId != null) {
            vserverLink = netappIdLink.slash("vserver");
            vserverUuidLink = vserverLink.slash(vserverId);
            volumeLink = vserverUuidLink.slash("volume");
        } else {
            volumeLink = netappIdLink.slash("volume");
        }
		
		List<NodeContentDetailResource> resources = new ArrayList<NodeContentDetailResource>();
		
		for (NetappContent content : contents) {
		    resources.add(nodeContentsDetailResourceAssembler.toResource(content, netappIdLink, vserverLink, vserverUuidLink, volumeLink, requestParams, useCatalog));
		}
		
		// The collection's self link is built separately from the item links. It gets the same
		// vserverId and requestParams, so both point at the same scope.
		NodeContentsResourceLinks links = new NodeContentsResourceLinks();
		links.buildLinks(netappId, vserverId, requestParams);
		
		// This rewrites the caller's sorters in place. A sort on "name" becomes "content.name".
		// Passing the same queryOptions through a second build would prefix it again
		// ("content.content.name").
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem: queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("content." + sortItem.getProperty());
			}
		}
		
		NodeContentsResource resource = new NodeContentsResource();
		resource.setContents(
			ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				NetappController.class));

		return resource;
    }
    
    private NodeContentsResource buildResource(NetappContent[] contents,
        BaseQueryOptions queryOptions, String netappId, String vserverId) {
        return buildResource (contents, queryOptions, netappId, vserverId, null, false);
    }
    
    /**
     * The catalog request parameters come from queryOptions before buildResource changes its
     * sorters, so the parameters reflect the original sort property names.
     */
    private NodeContentsResource buildCatalogResource(NetappContent[] contents,
        BaseQueryOptions queryOptions, String netappId, String vserverId) {
        return buildResource(contents, queryOptions, netappId, vserverId,  netappProviderHelper.getCatalogRelatedRequestParams(queryOptions), true);
    }
}
