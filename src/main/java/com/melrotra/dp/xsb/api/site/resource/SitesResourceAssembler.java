/*
 * Builds the paged collection of sites. It filters the given sites by storage type and converts
 * each kept site through SiteResourceAssembler. It adds a self link, plus a create link when
 * site.create is permitted, then prefixes sort properties with site. before ResourceUtility
 * assembles the collection.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.JsonFilters;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.site.controller.SiteController;
import com.melrotra.dp.xsb.api.site.domain.Site;
import com.melrotra.dp.xsb.api.site.domain.SiteRbac;
import com.melrotra.dp.xsb.api.site.util.SiteUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class SitesResourceAssembler {

	@Autowired
	private SiteResourceAssembler siteResourceAssembler;

	@Autowired
	private SiteRbac rbac;

	@Autowired
	private AssocLib assocLib;

	public SitesResource toResource (HttpServletRequest request, List<Site> siteInfos, JsonFilters filters, BaseQueryOptions queryOptions) {
		SitesResource resource = new SitesResource();
		List<SiteResource> resources = new ArrayList<SiteResource>();
		// When present, the storageType query option must equal the site's storage type, ignoring
		// case.
		String storageTypeQueryParam = (String) queryOptions.getNonPaginationParams().get("storageType");
		List<String> storageTypes = SiteUtil.getFilterValuesFromJsonFilters("storageType", filters);
		String storageTypesOp = SiteUtil.getFilterOpFromJsonFilters("storageType", filters);

		for(Site site : siteInfos) {
			String siteStorageType = site.getStorageType();
			// A site is kept only if it passes both the query option and the JSON filter. With no
			// filters or no filter operator it passes. A site with a null storage type passes only
			// if the filter values include UNDEFINED in any case, so values [undefined] keep such
			// sites. Any other site is kept when SiteUtil.isFiltered returns false.
			if((storageTypeQueryParam == null || storageTypeQueryParam.equalsIgnoreCase(siteStorageType)) &&
					(filters == null || storageTypesOp == null || // no filters
							!(siteStorageType == null ? !storageTypes.stream().anyMatch(x -> x.equalsIgnoreCase("UNDEFINED")): // undefined filter
								SiteUtil.isFiltered(storageTypes, storageTypesOp, siteStorageType)) // regular filter
							)){
				resources.add(siteResourceAssembler.toResource(request, site));
			}
		}
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = WebMvcLinkBuilder.linkTo(SiteController.class).withSelfRel();
		links.setSelf(self);

		if(rbac.hasPermission("site.create")) {
			links.setCreate(WebMvcLinkBuilder.linkTo(SiteController.class).withRel("create"));
		}

		// Sort properties are renamed in place, so name becomes site.name and reaches the fields
		// nested in each resource's site. This changes the caller's query options.
		Sorters sorters = queryOptions.getSorters();
		if(sorters!=null) {
			for(Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("site."+sorter.getProperty());
			}
		}
		
		// Sorting, paging and wrapping are left to ResourceUtility, which gets the filtered list
		// and the links above.
		resource.setSites(ResourceUtility.buildCollectionResource(resources, links, queryOptions, SiteController.class));
		return resource;
	}
}
