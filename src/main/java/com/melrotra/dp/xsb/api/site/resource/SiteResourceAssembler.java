/*
 * Builds a SiteResource for one site: it wraps the site, sets its RBAC path, builds the standard
 * site links, and then removes the edit and delete links the caller has no permission for.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.site.domain.Site;
import com.melrotra.dp.xsb.api.site.domain.SiteRbac;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteResourceAssembler {

	@Autowired
	private AssocLib assocLib;

	@Autowired
	private SiteRbac rbac;

	public SiteResource toResource(HttpServletRequest request, Site site) {
		SiteResource resource = new SiteResource();
		resource.setSite(site);
		// For site id 42, the path is root:0/site:0/site:42.
		resource.setRbacPath("root:0/site:0/site:"+ site.getId());
		SiteResourceLinks links = new SiteResourceLinks();
		links.buildLinks(request, site.getId(), assocLib, site.isDemo());
		// The site id is parsed as a long, so a non-numeric id throws NumberFormatException. These
		// checks run after buildLinks so that they can clear links it has already set.
		if(!rbac.hasPermission(Long.valueOf(Long.parseLong(site.getId())),"site.edit")){
			links.setEdit(null);
		}
		if(!rbac.hasPermission(Long.valueOf(Long.parseLong(site.getId())),"site.delete")) {
			links.setDelete(null);
		}
		resource.setLinks(links);
		return resource;
	}
}
