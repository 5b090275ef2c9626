/*
 * Mutable view of a user over BaseResourceSupport; name, type and tenant id are set without checks
 * and read back as stored.
 */
package com.melrotra.dp.xsb.api.security.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A user as the security user API shows it.
 */
public class UserResource extends BaseResourceSupport {

	private String name;
	private String type;
	/**
	 * Boxed, so an unset tenant id reads null, not zero.
	 */
	private Long tenantId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}
}
