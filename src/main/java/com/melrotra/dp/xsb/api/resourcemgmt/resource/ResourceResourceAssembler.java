package com.melrotra.dp.xsb.api.resourcemgmt.resource;

import com.melrotra.dp.xsb.api.resourcemgmt.domain.ResourceProvider;
import com.melrotra.dp.xsb.restclient.RestClient;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * This class assembles HATEOAS entities for the {@link ResourceResource}s.
 */
@Component
public class ResourceResourceAssembler {
	
	@Resource
	private RestClient resourceRestClient;
	
	/**
	 * Assemble the hypermedia for the resource provider.
	 *
	 * @param resourceProvider the provider whose name is used as id and name
	 * @return a {@link ResourceResource}
	 */
	public ResourceResource toResource(ResourceProvider resourceProvider) {
		ResourceResource resource = new ResourceResource();

		// The provider's id field is never read. Its name serves as id, display name and the value
		// passed to the link builder.
		String id = resourceProvider.getName();
		resource.setName(id);
		resource.setId(id);

		// A new links object per resource, so entries never share link state.
		ResourceResourceLinks links = new ResourceResourceLinks();
		links.buildLinks(resourceRestClient, id);
		resource.setLinks(links);
		
		return resource;
	}

}
