/*
 * Produces the JSON text for the whole list of hyperv entries. toResource loads every entry from
 * the given HypervRegistar and may narrow the list by a siteId filter. buildHypervsResource then
 * converts each entry through HypervResourceAssembler. The collection is serialised with an
 * ObjectMapper whose mixin names the element list "hypervs".
 */
package com.melrotra.dp.xsb.api.hyperv.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;
import com.melrotra.dp.xsb.api.hyperv.domain.Hyperv;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervRegistar;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervsResourceAssembler {

	@Autowired
	private HypervResourceAssembler hypervResourceAssembler;
	@Autowired
	private HypervRegistar hypervRegistar;
	@Autowired
	private AuthorizationLib authorizationLib;

	public String toResource(HypervRegistar hypervRegistar, BaseQueryOptions queryOptions) {
		List<Hyperv> hypervs = hypervRegistar.listAll();
		// Filtering happens only when the options carry a siteId filter; otherwise every listed
		// entry is serialised.
		if (queryOptions != null && queryOptions.getFilters() != null
				&& queryOptions.getFilters().getFilter("siteId") != null) {
			Filters filters = queryOptions.getFilters();
			String siteId = filters.getFilter("siteId").getValue();
			// A siteId filter lacking a value or an operator is ignored, and the list stays
			// unfiltered.
			if (siteId != null && filters.getFilter("siteId").getOp() != null) {
				List<Hyperv> hypervsFiltered = new ArrayList<Hyperv>();
				String op = filters.getFilter("siteId").getOp();
				for(Hyperv hyperv: hypervs) {
					// With EQUAL, entries without a site id never match; siteId "s1" keeps only
					// entries whose site id is "s1".
					if (op.equals(FilterOperator.EQUAL.toString())) {
						if (hyperv.getSiteId() != null && hyperv.getSiteId().equals(siteId)) {
							hypervsFiltered.add(hyperv);
						}
					} else if (op.equals(FilterOperator.NOT_EQUAL.toString())) {
						// NOT_EQUAL keeps entries with no site id as well as those with a
						// different one, so siteId "s1" keeps null and "s2" entries.
						if(hyperv.getSiteId() == null
								|| (hyperv.getSiteId() != null && !hyperv.getSiteId().equals(siteId))) {
							hypervsFiltered.add(hyperv);
						}
					}
				}
				// Any operator other than EQUAL or NOT_EQUAL adds nothing in the loop, so the list
				// becomes empty.
				hypervs = hypervsFiltered;
			}
		}
		CollectionResource<HypervResource> resource = buildHypervsResource(hypervs, queryOptions);
		ObjectMapper json = new ObjectMapper();
		// The mixin makes CollectionResource's element list serialise under the name "hypervs".
		json.addMixInAnnotations(CollectionResource.class, HypervsResourceNameMixin.class);
		return HypervUtil.jsonToString(json, resource);
	}

	private CollectionResource<HypervResource> buildHypervsResource(List<Hyperv> hypervs, BaseQueryOptions queryOptions) {
		List<HypervResource> resources = new ArrayList<HypervResource>();
		for (Hyperv hyperv : hypervs) {
			resources.add(hypervResourceAssembler.toResource(hyperv));
		}
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = WebMvcLinkBuilder.linkTo(HypervController.class).withSelfRel();
		Link create = WebMvcLinkBuilder.linkTo(HypervController.class).withRel("create");
		links.setSelf(self);
		links.setCreate(create);
		// Self and create links both target the HypervController mapping and differ only in
		// relation name.
		return ResourceUtility.buildCollectionResource(resources, links, null, queryOptions, HypervController.class);
	}

}
