/*
 * JSON wrapper that holds a set of OrgResource entries under the key orgs, plus the links
 * inherited from BaseResourceSupport; the set starts empty rather than null.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.HashSet;
import java.util.Set;

public class OrgsResource extends BaseResourceSupport {
	
	@JsonProperty("orgs")
	private Set<OrgResource> orgs = new HashSet<OrgResource> ();	
	            
	public Set<OrgResource> getOrgs() {
		return orgs;
	}
	
	public void setOrgs(Set<OrgResource> orgs) {
		this.orgs = orgs;
	}

}
