/*
 * Builds one page of the trigger list. TriggerProvider reads a SchedulePage for the request's
 * ResourceOption, and each schedule goes through TriggerResourceAssembler.toResource with no job
 * id. The page is then given paging links, a create link when permitted, and a fixed link to the
 * first 100 internal triggers.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.trigger.controller.TriggerController;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.Schedule;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.SchedulePage;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerProvider;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class TriggersResourceAssembler {

	@Autowired
	private TriggerResourceAssembler triggerResourceAssembler;
	
	@Autowired
	AuthorizationLib authorizationLib;

	/**
	 * A JSON filter array selecting triggers whose category equals internal, sent as the filter
	 * parameter of the internal link.
	 */
	private static final String INTERNAL_CATEGORY = "[{\"property\":\"category\",\"op\":\"=\",\"value\":\"internal\"}]";
	private static final String INTERNAL_LINK_NAME = "internal";

	public void setTriggerResourceAssembler(TriggerResourceAssembler triggerResourceAssembler) {
		this.triggerResourceAssembler = triggerResourceAssembler;
	}

	@Autowired
	private TriggerProvider triggerProvider;

	public void setTriggerProvider(TriggerProvider triggerProvider) {
		this.triggerProvider = triggerProvider;
	}

	public TriggersResource toResource(ResourceOption option) {

		TriggersResource triggersResource = new TriggersResource();

		SchedulePage page = triggerProvider.read(option, null);

		List<TriggerResource> triggersList = new ArrayList<>();

		for (Schedule schedule : page.getCurrentPage()) {
			TriggerResource triggerResource = triggerResourceAssembler.toResource(schedule, null);
			triggersList.add(triggerResource);
		}

		triggersResource.setTriggers(triggersList);
		// The second argument is the number of items on this page; the third is the total across
		// all pages.
		triggersResource.setLinks(createLinks(option, page.getCurrentPage().size(), page.getTotal()));
		// One-based page from integer division: skipCount 40 with dataCount 20 gives 40/20+1 = 3,
		// and 45 gives 3 as well; dataCount 0 would throw ArithmeticException.
		triggersResource.setPage((option.getSkipCount() / option.getDataCount()) + 1);
		triggersResource.setTotal(page.getTotal());
		// Fixed collection-level rbac key, the same one checked for trigger.create below.
		triggersResource.setrbacPath("trigger:0");
		return triggersResource;

	}

	private LinkHash createLinks(ResourceOption option, int pageTotal, int totalSize) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(TriggerController.class);

		BaseResourceLinks links = LinkUtility.createResourceLinks(option.getParentLinkBuilder(),
				option.getCurrentLinkBuilder(), option.getDataCount(), option.getSkipCount(), pageTotal,
				option.getParams());

		// No last-page link when nothing matched, since there is no last page to point at.
		if (totalSize > 0) {
			links.setLastPage(LinkUtility.createLastPageOffsetLengthLink(option.getCurrentLinkBuilder(),
					option.getDataCount(), totalSize, option.getParams()));
		}
		
		if (authorizationLib.hasPermission("trigger:0", "trigger.create")) {
			links.setCreate(linkBuilder.withRel("create"));
		}
		LinkHash linkHash = new LinkHash(links);

		// These parameters ignore the request's own params, so the internal link always starts at
		// index 0 with page size 100.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filter", INTERNAL_CATEGORY);
		params.put("pageSize", 100);
		params.put("pageStartIndex", 0);
		linkHash.add(INTERNAL_LINK_NAME,
				LinkUtility.createParamsLink(linkBuilder.toUriComponentsBuilder(), "rel", params));

		return linkHash;
	}

}
