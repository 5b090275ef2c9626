/*
 * Builds the JSON collection of all SMTP servers. Every Smtp from the registar becomes a detailed
 * resource through SmtpDetailResourceAssembler; a self link is always added and a create link only
 * when the caller may register. The list, links and query options then go to ResourceUtility with
 * the controller and a name mix-in.
 */
package com.melrotra.dp.xsb.api.smtp.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.smtp.controller.SmtpController;
import com.melrotra.dp.xsb.api.smtp.domain.Smtp;
import com.melrotra.dp.xsb.api.smtp.domain.SmtpRegistar;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 *	Builds out a smtps resource object to return.
 *	
 */
@Component
public class SmtpsResourceAssembler {

	@Autowired
	private SmtpDetailResourceAssembler smtpDetailResourceAssembler;
	@Autowired
	private AuthorizationLib authorizationLib;

	public JsonNode toResource(SmtpRegistar registar, BaseQueryOptions queryOptions) {
		// collect up the smtps
		List<Smtp> smtps = registar.listAll();
		List<SmtpResource> resources = new ArrayList<SmtpResource>();

		for (Smtp smtp : smtps) {
			// Each element costs its own RBAC path lookup and two permission checks inside the
			// detail assembler.
			resources.add(smtpDetailResourceAssembler.toResource(smtp));
		}

		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(WebMvcLinkBuilder.linkTo(SmtpController.class).withSelfRel());
		// Checked against the fixed resource string "smtp:0", not against any listed server.
		if (authorizationLib.hasPermission("smtp:0", "smtp.register")) {
			links.setCreate(WebMvcLinkBuilder.linkTo(SmtpController.class).withRel("create"));
		}
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				SmtpController.class, SmtpsResourceNameMixIn.class);
	}
}
