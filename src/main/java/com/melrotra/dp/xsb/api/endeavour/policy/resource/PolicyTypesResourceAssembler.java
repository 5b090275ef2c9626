package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.endeavour.policy.controller.PolicyController;
import com.melrotra.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Assembler for getting the policy types.
 * 
 */
@Component
public class PolicyTypesResourceAssembler {

	@Autowired
	private PolicyTypeResourceAssembler policyTypeResourceAssembler;

	private static final String TYPES_LINK = "types";

	/**
	 * Builds the types collection; per-type resources keep the order that getPolicyTypes returns.
	 */
	public JsonNode toResource(BaseQueryOptions queryOptions) {
		List<PolicyTypeResource> ptypes = null;
		try {
			// get the actual policy types
			ptypes = policyTypeResourceAssembler.getPolicyTypes();
		} catch (IOException e) {
			// toResource declares no checked exceptions, so the I/O failure is rethrown wrapped,
			// with the original cause kept.
			throw new XSBException("There has been an I/O Exception ", e);
		}
		List<PolicyTypeResource> resources = new ArrayList<PolicyTypeResource>();
		for (PolicyTypeResource ptype : ptypes) {
			// create a resource for each policy type
			resources.add(policyTypeResourceAssembler.toResource(ptype));
		}

		// now the collection links
		BaseResourceLinks links = new BaseResourceLinks();

		// self link points to the types collection
		links.setSelf(WebMvcLinkBuilder.linkTo(PolicyController.class).slash(TYPES_LINK)
				.withSelfRel());
		// The up link is the controller root, one level above the self link's "types" path.
		links.setUp(WebMvcLinkBuilder.linkTo(PolicyController.class).withRel("up"));

		// build a a Collection resource and send it back
		return ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, PolicyController.class,
				PolicyTypesResourceNameMixIn.class);

	}
}
