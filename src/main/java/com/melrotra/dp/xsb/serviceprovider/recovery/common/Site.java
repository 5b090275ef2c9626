package com.melrotra.dp.xsb.serviceprovider.recovery.common;

/**
 * The site a recovery job recovers from: copies are taken from storage of this site.
 */
public class Site {

	private String id;
	private String name;
	private String uri;

	public Site() {
	}

	public Site(Catalog.Site catalogSite) {
		this.id = catalogSite.getId();
		this.name = catalogSite.getName();
		this.uri = catalogSite.getLinks() != null ? catalogSite.getLinks().getSelf() : null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
