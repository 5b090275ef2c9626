/*
 * Turns resource provider info into REST resources for a site: a collection of providers, a single
 * provider, or a provider with its enlisted entries. Each resource gets HATEOAS links built from
 * SiteController's base URL. Self and up links are always added, while edit, delete and create
 * links are added only when the injected SiteRbac grants the matching permission on the provider's
 * or entry's RBAC path. Link building for a provider or an entry calls rbac, so setRbac must have
 * run before those calls.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.site.controller.SiteController;
import com.melrotra.dp.xsb.api.site.domain.SiteRbac;
import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceProvidersAssembler {

	/**
	 * Path segment for the provider collection under a site, giving URLs such as
	 * base/{siteId}/resourceprovider/{name}.
	 */
	public static final String RESOURCEPROVIDER= "resourceprovider";

	private SiteRbac rbac;

	/**
	 * Starts from the two-argument form, which already fills the name, endpoint, RBAC path and
	 * links, then adds the enlisted entries and sets the provider links once more.
	 */
	public ResourceProviderResource toResource(ResourceProviderInfo resourceProvider, List<ResourceProviderInfo.Enlisted> enlisted, String siteId) {
		ResourceProviderResource retVal = toResource(resourceProvider, siteId);
		retVal.setEnlisted(toEnlistedResource(resourceProvider,enlisted, siteId));
		retVal.setLinks(createResourceProviderLinks(resourceProvider, siteId));
		return retVal;
	}

	public List<EnlistedResource>  toEnlistedResource(ResourceProviderInfo resourceProvider,List<ResourceProviderInfo.Enlisted> enlisted, String siteId){
		List<EnlistedResource> retVal =  new ArrayList<>();
		// One EnlistedResource per entry of the given list; no entries yields an empty list, not
		// null.
		for(ResourceProviderInfo.Enlisted e : enlisted){
			EnlistedResource er = new EnlistedResource();
			er.setAddress(e.getAddress());
			er.setName(e.getName());
			er.setProvider(e.getProviderName());
			er.setId(e.getId());
			er.setComment(e.getComment());
			// The entry's RBAC path comes from the provider, the entry and the site, which is the
			// same path its edit and delete checks use.
			er.setRbacPath(resourceProvider.getRbacPath(e, siteId));
			er.setLinks(createEnlistedLinks(resourceProvider,e, siteId));
			retVal.add(er);
		}
		return retVal;
	}


	public ResourceProviderResource toResource(ResourceProviderInfo resourceProvider, String siteId) {
		ResourceProviderResource retVal = new ResourceProviderResource();
		retVal.setDisplayName(resourceProvider.getDisplayName());
		retVal.setName(resourceProvider.getName());
		retVal.setEndpoint(resourceProvider.getEndpoint());
		retVal.setRbacPath(resourceProvider.getRbacPath(siteId));
		retVal.setLinks(createResourceProviderLinks(resourceProvider,siteId));
		return retVal;
	}

	/**
	 * Providers are converted in list order and the collection links are added last; an empty list
	 * still yields a resource with self and up links.
	 */
	public ResourceProvidersResource toResource(List<ResourceProviderInfo> resourceProviders, String siteId) {
		ResourceProvidersResource retVal = new ResourceProvidersResource();
		for (ResourceProviderInfo resourceProvider : resourceProviders) {
			retVal.addResourceProviderResource(toResource(resourceProvider, siteId));
		}
		retVal.setLinks(createResourceProvidersLinks(siteId));
		return retVal;
	}

	private Object createEnlistedLinks(ResourceProviderInfo provider, ResourceProviderInfo.Enlisted enlisted, String siteId){
		String baseLink = LinkUtility.getBaseURLFromLinkBuilder(WebMvcLinkBuilder.linkTo(SiteController.class));
		Link selfLink = Link.of(String.format("%s/%s",baseLink, enlisted.getEndpoint()), "self");
		LinkHash linkHash = new LinkHash();	
		linkHash.add("self", selfLink);
		// The edit link carries rel update but is stored under the key edit. The delete check
		// below is independent, so an entry may get either link, both, or neither.
		if(rbac.hasPermission(provider.getRbacPath(enlisted, siteId), provider.getEditPermissionString())) {
			Link editLink = Link.of(String.format("%s/%s", baseLink, provider.getEditEndpoint(enlisted)), "update");
			linkHash.add("edit", editLink);
		}
		if(rbac.hasPermission(provider.getRbacPath(enlisted, siteId), provider.getDeletePermissionString())) {
			Link deleteLink = Link.of(String.format("%s/%s", baseLink, provider.getDeleteEndpoint(enlisted)), "delete");
			linkHash.add("delete", deleteLink);
		}
		return linkHash;
	}

	/**
	 * Collection links: self points at {siteId}/resourceprovider and up points at the site itself;
	 * no permission check applies here.
	 */
	private Object createResourceProvidersLinks(String siteId) {
		Link selfLink = Link.of(WebMvcLinkBuilder.linkTo(SiteController.class).slash(siteId).slash(RESOURCEPROVIDER).toString(),
				"self");
		Link upLink = Link.of(WebMvcLinkBuilder.linkTo(SiteController.class).slash(siteId).toString(), "up");
		return new LinkHash(selfLink, upLink);
	}

	private Object createResourceProviderLinks(ResourceProviderInfo resourceProvider,String siteId) {
		String baseLink = LinkUtility.getBaseURLFromLinkBuilder(WebMvcLinkBuilder.linkTo(SiteController.class));
		Link selfLink = Link.of(WebMvcLinkBuilder.linkTo(SiteController.class).slash(siteId).slash(RESOURCEPROVIDER)
				.slash(resourceProvider.getName()).toString(),"self");
		// Up from one provider leads back to the site's provider collection.
		Link upLink = Link.of(WebMvcLinkBuilder.linkTo(SiteController.class).slash(siteId).slash(RESOURCEPROVIDER).toString(), "up");
		LinkHash retVal =  new LinkHash(selfLink,upLink);


		// A create link is added only with create permission on the provider's site-level RBAC
		// path, and is joined to the base URL in the same way as the enlisted links.
		if(rbac.hasPermission(resourceProvider.getRbacPath(siteId), resourceProvider.getCreatePermissionString())) {
			Link createLink = Link.of(String.format("%s/%s", baseLink, resourceProvider.getCreateEndpoint()),"create");
			retVal.add("create", createLink);
		}
		return retVal;
	}

	public SiteRbac getRbac() {
		return rbac;
	}

	/**
	 * Spring injects this through setter injection; the field stays null until it runs.
	 */
	@Autowired
	public void setRbac(SiteRbac rbac) {
		this.rbac = rbac;
	}
}
