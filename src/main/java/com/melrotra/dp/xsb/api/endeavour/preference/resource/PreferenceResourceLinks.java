/*
 * Holds the HATEOAS self and up links for a preference resource or for the preference collection.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.preference.controller.PreferenceController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class PreferenceResourceLinks extends BaseResourceLinks {

	/**
	* Build the self and up links for the given preference id
	*/
	public void buildLinks(final String preferenceId){
		
		Link self = null;
		Link up = null;
		// With an id, self is the controller base path plus "/id" and up is the base path. Without
		// one, self is the base path and up is explicitly set to null, replacing any earlier up
		// link.
		if (preferenceId != null) {
			self = WebMvcLinkBuilder.linkTo(PreferenceController.class).slash(preferenceId).withSelfRel();
			up = WebMvcLinkBuilder.linkTo(PreferenceController.class).withRel("up");
		} else {
			self = WebMvcLinkBuilder.linkTo(PreferenceController.class).withSelfRel();
		}

		setSelf(self);
		setUp(up);
	}
	
}
