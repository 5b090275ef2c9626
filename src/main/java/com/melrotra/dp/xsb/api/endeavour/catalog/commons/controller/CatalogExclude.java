/*
 * Static helpers that test, add or remove named items on an Exclude, mirroring the Embed helpers
 * with a different set of item names.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

import com.melrotra.dp.xsb.api.commons.base.Exclude;

public class CatalogExclude {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CatalogExclude() {
		
	}

	public static boolean isExcludeSchema(Exclude exclude) {
		return Exclude.isSet("schema", exclude);
	}

	public static Exclude setExcludeSchema(Exclude exclude, boolean values) {
		return processSetUnset(exclude, "schema", values);
	}

	public static boolean isExcludeLinks(Exclude exclude) {
		return Exclude.isSet("links", exclude);
	}

	public static Exclude setExcludeLinks(Exclude exclude, boolean values) {
		return processSetUnset(exclude, "links", values);
	}

	public static boolean isExcludeChildrenLinks(Exclude exclude) {
		return Exclude.isSet("children(links)", exclude);
	}

	public static Exclude setExcludeChildrenLinks(Exclude exclude, boolean values) {
		return processSetUnset(exclude, "children(links)", values);
	}

	/**
	 * A null exclude becomes a new Exclude, so callers must use the returned object. true adds the
	 * item and false removes it, changing the instance in place.
	 */
	private static Exclude processSetUnset(Exclude exclude, String item, boolean value) {
		if(null == exclude) {
			exclude = new Exclude();
		}			
	
		if(value) {
			exclude.add(item);
		} else {
			exclude.remove(item);
		}
			
		return exclude;
	}
	
	public static boolean isExcludeAssociation(Exclude exclude) {
		return Exclude.isSet("association", exclude);
	}
		  
	public static Exclude setExcludeAssociation(Exclude exclude, boolean values) {
		return processSetUnset(exclude, "association", values);
	}
	
}
