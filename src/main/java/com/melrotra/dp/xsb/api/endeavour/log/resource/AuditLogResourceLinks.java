/*
 * Holds the HATEOAS links for one audit log record: the inherited self and up links, plus csv and
 * users links set by callers. buildLinks derives self and up from the LogController base path, the
 * log type and the log id.
 */
package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.log.controller.LogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class AuditLogResourceLinks extends BaseResourceLinks {

	private Link csv;
	private Link users;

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

	/**
	 * With logType "audit" and logId "abc", self is <base>/audit/abc and up is <base>/audit. A
	 * null type drops that path segment.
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
			// Without an id, no up link is built, so setUp receives null and self points at the
			// type collection or the controller base.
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
