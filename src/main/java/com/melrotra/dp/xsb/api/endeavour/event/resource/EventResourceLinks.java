/*
 * Builds the self and up HATEOAS links for an event, rooted at EventController's mapping, and
 * stores them through the inherited setters.
 */
package com.melrotra.dp.xsb.api.endeavour.event.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.event.controller.EventController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
* Links for {@link EventResource}.
*/
public class EventResourceLinks extends BaseResourceLinks {
	@SuppressWarnings("deprecation")
	public void buildLinks(String eventId) {
		Link self = null;
		Link up = null;
		// With an id, self is the controller path plus /id and up is the controller path; with
		// null, self is the bare controller path and up is set to null.
		if ((eventId != null)) {

			self = WebMvcLinkBuilder.linkTo(EventController.class).slash(eventId).withSelfRel();
			up = WebMvcLinkBuilder.linkTo(EventController.class).withRel("up");

		} else {
			self = WebMvcLinkBuilder.linkTo(EventController.class).withSelfRel();
		}
		setSelf(self);
		setUp(up);
	}
}
