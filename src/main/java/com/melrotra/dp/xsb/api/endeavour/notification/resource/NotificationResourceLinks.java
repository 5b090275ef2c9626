/*
 * Sets the self and up links for one notification, or for the collection, using the controller's
 * base mapping.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.notification.controller.NotificationController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NotificationResourceLinks extends BaseResourceLinks {

	public void buildLinks(String notificationId){
		Link self = null;
		Link up = null;
	
		// With an id, self is the base link plus /{id} and up is the collection; without one, self
		// is the collection and up stays null.
		if (notificationId != null){
			self = WebMvcLinkBuilder
					.linkTo(NotificationController.class).slash(notificationId)
				.withSelfRel();
			up = WebMvcLinkBuilder
				.linkTo(NotificationController.class).withRel("up");
		}
		else	{
			self = WebMvcLinkBuilder
					.linkTo(NotificationController.class)
				.withSelfRel();
		}
		
		setSelf(self);
		setUp(up);
	}
	


}
