/*
 * Site representation for the API: @JsonUnwrapped flattens the wrapped Site's fields into the
 * JSON, next to the RBAC path and the links from BaseResourceSupport.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.site.domain.Site;

public class SiteResource  extends BaseResourceSupport {

	@JsonUnwrapped
	private Site site;
	
	/**
	 * SiteResourceAssembler sets this to root:0/site:0/site:{id}.
	 */
	private String rbacPath;

	/**
	 * @return the site
	 */
	public Site getSite() {
		return site;
	}

	/**
	 * @param site the site to set
	 */
	public void setSite(Site site) {
		this.site = site;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
