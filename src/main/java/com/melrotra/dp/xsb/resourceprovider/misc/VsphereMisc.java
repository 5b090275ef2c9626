package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * Credential lookup keyed by the resource's string id.
 */
public interface VsphereMisc {
	/**
	 * This method fetches a Credential for IdentityUser referenced to Vsphere
	 */
	Credential getCredential(String id);

}
