/*
 * Holds the HATEOAS links for log resources: the inherited self and up links plus csv, users and
 * diagnostics links. LogDetailResourceAssembler fills self and up through buildLinks. The audit
 * paging assembler instead sets self, first, next, previous and last page links and a users link
 * pointing at the user endpoint.
 */
package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.log.controller.LogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class LogResourceLinks extends BaseResourceLinks {

	private Link csv;
	private Link users;
	private Link diagnostics;

	public Link getUsers() {
		return users;
	}

	public void setUsers(Link users) {
		this.users = users;
	}

	public Link getCSV() {
		return csv;
	}

	public void setCSV(Link csv) {
		this.csv = csv;
	}

	public Link getDiagnostics() {
		return diagnostics;
	}

	public void setDiagnostics(Link diagnostics) {
		this.diagnostics = diagnostics;
	}

	/**
	 * Links are rooted at LogController's mapping. logType "job" with logId "x" gives self
	 * <base>/job/x and up <base>/job, while a null type gives self <base>/x and up <base>.
	 */
	public void buildLinks(String logType, String logId) {
		Link self = null;
		Link up = null;
		if (logId != null) {
			if (logType != null) {
				self = WebMvcLinkBuilder.linkTo(LogController.class).slash(logType).slash(logId).withSelfRel();
				up = WebMvcLinkBuilder.linkTo(LogController.class).slash(logType).withRel("up");

			} else {
				self = WebMvcLinkBuilder.linkTo(LogController.class).slash(logId).withSelfRel();
				up = WebMvcLinkBuilder.linkTo(LogController.class).withRel("up");
			}

		} else {
			// With no id, up stays null, and self points at the type collection or, when the type
			// is also null, at the controller base.
			if (logType != null) {
				self = WebMvcLinkBuilder.linkTo(LogController.class).slash(logType).withSelfRel();
			} else {
				self = WebMvcLinkBuilder.linkTo(LogController.class).withSelfRel();
			}

		}
		this.setSelf(self);
		this.setUp(up);
	}

}
