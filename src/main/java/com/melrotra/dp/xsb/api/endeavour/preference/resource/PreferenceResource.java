/*
 * Carries a preference's fields plus a links object, which the assembler fills from the name key
 * after copying the DTO fields.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.resource;

import com.melrotra.dp.xsb.api.endeavour.preference.domain.Preference;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

/**
 * A preference with its self and up links.
 */
public class PreferenceResource extends Preference {

	/**
	 * Stays null when toResource gets a null DTO, since it returns before building links.
	 */
	@ECJsonIgnoreNullValue
	private PreferenceResourceLinks links;

	public PreferenceResourceLinks getLinks() { return links; }
	public void setLinks(PreferenceResourceLinks links) { this.links = links; }
}
