/*
 * JSON wrapper that holds a set of VappResource entries under the key vapps, plus inherited links;
 * the set starts empty rather than null.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.HashSet;
import java.util.Set;

public class VappsResource extends BaseResourceSupport {
	
	@JsonProperty("vapps")
	private Set<VappResource> vapps = new HashSet<VappResource> ();	
	            
	public Set<VappResource> getVapps() {
		return vapps;
	}
	
	public void setVapps(Set<VappResource> vapps) {
		this.vapps = vapps;
	}

}
