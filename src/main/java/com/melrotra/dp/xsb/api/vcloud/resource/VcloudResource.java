/*
 * Summary JSON view of a registered vcloud: its id, serialized under the key id, and its host,
 * plus links inherited from BaseResourceSupport.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Vcloud Resource
 *
 * <li>id</li>
 * <li>host</li>
 *
 */
public class VcloudResource extends BaseResourceSupport {
	
	@JsonProperty("id")
	private String vcloudId;	
	private String host;
	
	public String getVcloudId() {
		return vcloudId;
	}
	
	public void setVcloudId(String vcloudId) {
		this.vcloudId = vcloudId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
	
	
}
