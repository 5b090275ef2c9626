/*
 * Holds the hypermedia links for one SMTP server; buildLinks fills them from the controller's base
 * link, always setting self, up, test and used-by, and setting edit and delete only when the
 * matching flag is true.
 */
package com.melrotra.dp.xsb.api.smtp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.smtp.controller.SmtpController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class SmtpResourceLinks extends BaseResourceLinks {
	/**
	 * Joined onto the id as one path segment, so the test link ends in /{id}?action=test.
	 */
	private static final String TEST_ACTION = "?action=test";
	private Link usedby;
	private Link test;

	public Link getUsedby() {
		return usedby;
	}
	public void setUsedby(Link usedby) {
		this.usedby = usedby;
	}
	
	public Link getTest() {
		return test;
	}
	
	public void setTest(Link test) {
		this.test = test;
	}
	
	/**
	 * Package-private, so only assemblers in this package build the links.
	 */
	void buildLinks(String smtpId, boolean editPermission, boolean deletePermission) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(SmtpController.class);
		// Keeps the scheme, host and port of the controller link but replaces its path, so the
		// used-by link points at the association endpoint instead.
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());
		ucb.replacePath("api/endeavour/association/resource/smtp");
		// For id 7 the href ends in
		// /api/endeavour/association/resource/smtp/7?action=listUsingResources, with the query
		// written into the path template.
		String usedbyHref = ucb.path("/{smtpId}?action=listUsingResources").buildAndExpand(smtpId).toString();
		Link usedbyLink = Link.of(usedbyHref, "related");
		
		// self
		setSelf(controllerLink.slash(smtpId).withSelfRel());
		// up
		setUp(controllerLink.withRel("up"));
		// test link
		setTest(controllerLink.slash(smtpId + TEST_ACTION).withRel("action"));
		// edit link
		if (editPermission) {
			setEdit(controllerLink.slash(smtpId).withRel("update"));
		}
		// delete link
		if (deletePermission) {
			setDelete(controllerLink.slash(smtpId).withRel("delete"));
		}
		// usedby link
		setUsedby(usedbyLink);
	}
	
}
