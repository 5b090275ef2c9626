/*
 * Wraps a NetappContent item in a detail resource and attaches either vserver-style or
 * volume-style links, chosen by the content's resource type. The catalog flag switches each link
 * set to its catalog variant, which also takes the request parameters string.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappContent;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/*
 * Assemble a full resource for display
 */
@Component
public class NodeContentDetailResourceAssembler {
	

	public NodeContentDetailResourceAssembler() {
		super();
	}

	public NodeContentDetailResource toResource(NetappContent content, 
			WebMvcLinkBuilder netappLink,
			WebMvcLinkBuilder vserverLink,
			WebMvcLinkBuilder vserverUuidLink,
			WebMvcLinkBuilder volumeLink,
			String requestParams,
			boolean catalog){
		

		NodeContentDetailResource result = new NodeContentDetailResource();
		result.setContent(content);
		
			
		// Only the exact type vserver takes this branch. Every other type gets volume links, and a
		// null type throws.
		if (content.getResourceType().equals("vserver")) {
			NodeContentDetailVserverResourceLinks detailLinks = new NodeContentDetailVserverResourceLinks();
			if (catalog){
				detailLinks.buildCatalogLinks(netappLink, vserverLink, content.getId(), requestParams);
			}
			else {
				detailLinks.buildLinks(netappLink, vserverLink, content.getId());
			}
			result.setLinks(detailLinks);
		}
		else {
    		// Volume links take vserverUuidLink rather than vserverLink, and content.getId()
    		// serves as the volume uuid in every path.
    		NodeContentDetailVolumeResourceLinks detailLinks = new NodeContentDetailVolumeResourceLinks();
			if (catalog){
				detailLinks.buildCatalogLinks(netappLink, vserverUuidLink, volumeLink, content.getId(), requestParams);
			} else {
				detailLinks.buildLinks(netappLink, vserverUuidLink,  volumeLink, content.getId());
			}
    		result.setLinks(detailLinks);
    	}
		
		return result;
	}
	
}
