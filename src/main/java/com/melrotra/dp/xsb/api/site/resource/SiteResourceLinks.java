/*
 * Holds the HATEOAS links for one site, adding resource provider and usage links to the base set.
 * buildLinks fills the links from SiteController's base URL and the site id. The edit link is set
 * only for non-demo sites. The usage URL comes from AssocLib, built on the server part of the
 * current request.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.site.controller.SiteController;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SiteResourceLinks extends BaseResourceLinks {

	private Link resourceprovider;
	private Link usedby;

	public Link getUsedby() {
		return usedby;
	}

	public void setUsedby(Link usedby) {
		this.usedby = usedby;
	}

	/**
	 * @return the resourceprovider
	 */
	public Link getResourceprovider() {
		return resourceprovider;
	}

	/**
	 * @param resourceprovider the resourceprovider to set
	 */
	public void setResourceprovider(Link resourceprovider) {
		this.resourceprovider = resourceprovider;
	}

	public void buildLinks(HttpServletRequest request, String siteId, AssocLib assocLib, boolean isDemo) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(SiteController.class);
		Link self = controllerLink.slash(siteId).withSelfRel();
		Link up = controllerLink.withRel("up");
		// Delete is always set here; SiteResourceAssembler clears it when the caller lacks
		// permission.
		Link delete = controllerLink.slash(siteId).withRel("delete");
		// For a demo site this call never sets edit, so the caller gets no update link from it.
		if(!isDemo) {
			Link edit = controllerLink.slash(siteId).withRel("update");
			setEdit(edit);
		}
		Link resourceProvider = controllerLink.slash(siteId).slash("resourceprovider").withRel("related");
		// Asks AssocLib for the usage lookup URL of resource type site with this id, rooted at the
		// request's server part.
		String usedByUrl = assocLib.getUrlToFindResourceUsage(HttpUtil.getServerPart(request), "site", siteId);
		setUsedby(Link.of(usedByUrl, "related"));
		setSelf(self);
		setUp(up);
		setDelete(delete);
		setResourceprovider(resourceProvider);
	}
}
