/*
 * Keeps one CertRegions value through a setter and getter; nothing here parses, and it starts
 * null.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

/**
 * Holds the certificate region configuration.
 *
 */

public class CertConfigParser {
	
	public CertRegions getRegions() {
		return regions;
	}

	public void setRegions(CertRegions region) {
		this.regions = region;
	}

	private CertRegions regions;

}
