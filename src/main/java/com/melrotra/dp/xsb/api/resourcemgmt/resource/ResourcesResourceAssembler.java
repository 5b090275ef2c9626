/*
 * Builds the provider listing for the GET endpoint from a fixed array of names, not from any data
 * source. Each name becomes a ResourceProvider whose id and name are both that name, and the
 * per-provider assembler turns it into a ResourceResource. The same names feed the
 * collection-level links map. Both levels build links from the injected REST client, whose URLs
 * the controller sets before calling toResource.
 */
package com.melrotra.dp.xsb.api.resourcemgmt.resource;

import com.melrotra.dp.xsb.api.resourcemgmt.domain.ResourceProvider;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class assembles HATEOAS entities for the {@link ResourcesResource}.
 */
@Component
public class ResourcesResourceAssembler {

	/**
	 * The order here fixes the order of the provider list and of the names passed to the links
	 * builder; adding a name adds an entry to both.
	 */
	private static final String [] resourceProviderNames = {"hyperv", "ldap", "netapp", "smtp", "vcloud", "vsphere"};
	
	@Autowired
	private ResourceResourceAssembler resourceProviderResourceAssembler;

	@Resource
	private RestClient resourceRestClient;

	/**
	 * Assemble the hypermedia for this {@link ResourcesResource}.
	 *
	 * @return a {@link ResourcesResource} object that contains the hypermedia.
	 */
	public ResourcesResource toResource() {
		ResourcesResource resource = new ResourcesResource();
		List<ResourceProvider> resourceProviders = getResourceProviders();
		List<ResourceResource> resources = new ArrayList<>();
		for (ResourceProvider resourceProvider : resourceProviders) {
			// For example, "ldap" yields a ResourceResource with id and name "ldap" and a self
			// link built from the client's target URI for "ldap".
			resources.add(resourceProviderResourceAssembler.toResource(resourceProvider));
		}
		resource.setResourceProviders(resources);

		ResourcesResourceLinks links = new ResourcesResourceLinks();
		resource.setLinks(links.buildLinksMap(resourceProviderNames, resourceRestClient));
		return resource;
	}

	private List<ResourceProvider> getResourceProviders() {
		List<ResourceProvider> resourceProviders = new ArrayList<>();
		for (String name: resourceProviderNames) {
			resourceProviders.add(buildResourceProvider(name));
		}
		return resourceProviders;
	}
	
	private ResourceProvider buildResourceProvider(String name) {
		ResourceProvider resourceProvider = new ResourceProvider();
		resourceProvider.setId(name);
		resourceProvider.setName(name);
		return resourceProvider;
	}

}
