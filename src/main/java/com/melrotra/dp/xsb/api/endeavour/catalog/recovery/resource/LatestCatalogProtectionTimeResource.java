/*
 * Response body holding the latest catalog protection time alongside the links inherited from its
 * base class.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class LatestCatalogProtectionTimeResource extends BaseResourceSupport {

	/**
	 * Boxed, so it stays null until the setter runs.
	 */
	private Long latestCatalogProtectionTime;

	public Long getLatestCatalogProtectionTime() {
		return latestCatalogProtectionTime;
	}

	public void setLatestCatalogProtectionTime(Long latestCatalogProtectionTime) {
		this.latestCatalogProtectionTime = latestCatalogProtectionTime;
	}
}
