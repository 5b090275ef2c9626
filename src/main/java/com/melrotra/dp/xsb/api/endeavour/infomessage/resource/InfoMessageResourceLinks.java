/*
 * Builds the self link for an info message under InfoMessageController's base link, adding a type
 * segment and an id segment for whichever of them is non-null. The up link is always set to null.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.infomessage.controller.InfoMessageController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class InfoMessageResourceLinks extends BaseResourceLinks {

	public InfoMessageResourceLinks() {
	}

	public void buildLinks(final String infoMessageType, final String infoMessageId) {

		Link self = null;
		Link up = null;

		// Four cases: both given gives base/type/id, only id gives base/id, only type gives
		// base/type, and neither gives the base link alone.
		if (infoMessageId != null) {
			if (infoMessageType != null) {
				self = WebMvcLinkBuilder.linkTo(InfoMessageController.class).slash(infoMessageType)
						.slash(infoMessageId).withSelfRel();
			} else {
				self = WebMvcLinkBuilder.linkTo(InfoMessageController.class)
						.slash(infoMessageId).withSelfRel();
			}
		} else {
			if (infoMessageType != null) {
				self = WebMvcLinkBuilder.linkTo(InfoMessageController.class)
						.slash(infoMessageType).withSelfRel();
			} else {
				self = WebMvcLinkBuilder.linkTo(InfoMessageController.class).withSelfRel();
			}
		}

		setSelf(self);
		setUp(up);
	}
}
