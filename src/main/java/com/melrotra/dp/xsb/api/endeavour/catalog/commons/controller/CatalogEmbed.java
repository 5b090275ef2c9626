/*
 * Static helpers that test whether a named item is set on an Embed, or add or remove it. Every
 * setter goes through processSetUnset, so each item name appears once in its getter and once in
 * its setter.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

import com.melrotra.dp.xsb.api.commons.base.Embed;

public class CatalogEmbed {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CatalogEmbed() {
		
	}
	
	public static boolean isEmbedChildren(Embed embed) {
		return Embed.isSet("children", embed);
	}

	public static Embed setEmbedChildren(Embed embed, boolean values) {
		return processSetUnset(embed, "children", values);
	}

	public static boolean isEmbedChildrenProperties(Embed embed) {
		return Embed.isSet("children(properties)", embed);
	}

	public static Embed setEmbedChildrenProperties(Embed embed, boolean values) {
		return processSetUnset(embed, "children(properties)", values);
	}

	public static boolean isEmbedSchema(Embed embed) {
		return Embed.isSet("schema", embed);
	}

	public static Embed setEmbedSchema(Embed embed, boolean values) {
		return processSetUnset(embed, "schema", values);
	}

	public static boolean isEmbedLicenseInfo(Embed embed) {
		return Embed.isSet("licenseInfo", embed);
	}
	
	public static boolean isEmbedAssociation(Embed embed) {
		return Embed.isSet("association", embed);
	}

	public static Embed setEmbedAssociation(Embed embed, boolean values) {
		return processSetUnset(embed, "association", values);
	}
		
	/**
	 * A null embed is replaced with a new one, so callers must keep the returned object. true adds
	 * the item and false removes it, and the embed is changed in place.
	 */
	private static Embed processSetUnset(Embed embed, String item, boolean value) {
		if(null == embed) {
			embed = new Embed();
		}			
	
		if(value) {
			embed.add(item);
		} else {
			embed.remove(item);
		}
			
		return embed;
	}
}
