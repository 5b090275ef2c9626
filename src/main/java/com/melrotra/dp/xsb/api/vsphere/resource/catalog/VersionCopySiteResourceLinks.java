/*
 * Builds only a self link for one copy site. The link is placed beside the controller path under
 * /site/{siteId} instead of below the vSphere id. The base class is given null instead of the
 * vsphereId argument, and no up link is set.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopySiteResourceLinks extends VsphereBaseResourceLinks {
	public VersionCopySiteResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(null,queryOptions);
	}
	
	public static String VERSION = "version";
	public static String SITE = "site";
	
	public void buildLinks(String siteId,String siteName,BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		
		// Site links live beside the controller path, not below it
		String controllerHref = controllerLink.withSelfRel().getHref();
		// This cuts the controller href at its last '/' and appends the site. For example, a href
		// ending "/a/b" with siteId "s1" gives "/a/site/s1". A href with no '/' makes lastIndexOf
		// return -1, and substring then throws StringIndexOutOfBoundsException.
		String siteHref = (controllerHref.substring(0, controllerHref
				.lastIndexOf('/'))) + "/site/" + siteId;
		Link self = Link.of(siteHref);
	
		setSelf(self);
	}
}
