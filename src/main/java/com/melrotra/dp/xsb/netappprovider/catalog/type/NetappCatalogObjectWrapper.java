package com.melrotra.dp.xsb.netappprovider.catalog.type;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.springframework.hateoas.Link;

/**
 * One object of a catalog answer: its properties (the stored object with its pk and parentPk) and
 * its links by name ("self", "recoveryPoint", ...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetappCatalogObjectWrapper<T> {

	private NetappCatalogPropertiesWrapper<T> properties;
	private Map<String, Link> links;

	public NetappCatalogPropertiesWrapper<T> getProperties() {
		return properties;
	}

	public void setProperties(NetappCatalogPropertiesWrapper<T> properties) {
		this.properties = properties;
	}

	public Map<String, Link> getLinks() {
		return links;
	}

	public void setLinks(Map<String, Link> links) {
		this.links = links;
	}
}
