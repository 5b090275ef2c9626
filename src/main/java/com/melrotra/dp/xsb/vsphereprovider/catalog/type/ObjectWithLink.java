package com.melrotra.dp.xsb.vsphereprovider.catalog.type;

import java.util.Map;

import org.springframework.hateoas.Link;

/**
 * A catalog object as the catalog API answers it: its properties and its links by relation name.
 */
public class ObjectWithLink {
	Map<String, Object> properties;
	Map<String, Link> links;

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Map<String, Link> getLinks() {
		return links;
	}

	public void setLinks(Map<String, Link> links) {
		this.links = links;
	}
}
