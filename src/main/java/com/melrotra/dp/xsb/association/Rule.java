/*
 * Holds one rule as plain data: untyped properties and links, a parent string and an Exclusion,
 * with no checks in the setters.
 */
package com.melrotra.dp.xsb.association;

import com.melrotra.dp.xsb.api.commons.association.Exclusion;

public class Rule {
	private Object properties;
	private String parent;
	/**
	 * Typed as Object, so callers must know the concrete shape of the links stored here.
	 */
	private Object links;
	private Exclusion exclude;
	
	public Object getLinks() {
		return links;
	}
	public void setLinks(Object links) {
		this.links = links;
	}
	public Object getProperties() {
		return properties;
	}
	public void setProperties(Object properties) {
		this.properties = properties;
	}
	public Exclusion getExclude() {
		return exclude;
	}
	public void setExclude(Exclusion exclude) {
		this.exclude = exclude;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	
	
}
