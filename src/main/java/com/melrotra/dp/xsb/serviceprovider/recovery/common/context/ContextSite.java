/*
 * Carries a Site's id, name and uri as Jackson-serialized fields. It copies them in from a Site
 * and builds a new Site from them when the context is loaded.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common.context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.Site;

/** {@link ContextObject} implementation for {@link Site}. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextSite implements ContextObject<Site> {
	@JsonProperty
	private String id;
	@JsonProperty
	private String name;
	@JsonProperty
	private String uri;

	@Override
	public void fromObject(Site site) {
		this.id = site.getId();
		this.name = site.getName();
		this.uri = site.getUri();
	}

	@Override
	public Site toObject() {
		// Each call returns a fresh Site, so later changes to it do not reach this context form.
		Site site = new Site();
		site.setId(id);
		site.setName(name);
		site.setUri(uri);
		return site;
	}
}
