/*
 * Wraps a CertRegion array, the value CertConfigParser holds; the array is stored and returned by
 * reference.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

public class CertRegions {

	private CertRegion[] region;

	public CertRegion[] getRegion() {
		return region;
	}

	public void setRegion(CertRegion[] region) {
		this.region = region;
	}

}
