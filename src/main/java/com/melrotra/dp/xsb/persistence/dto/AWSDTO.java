package com.melrotra.dp.xsb.persistence.dto;

/**
 * An AWS provider registration, tied to a site.
 */
public class AWSDTO extends DTOBase {

	private String siteId;

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
