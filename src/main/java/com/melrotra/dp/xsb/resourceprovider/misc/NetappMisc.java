package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * Credential lookup keyed by the resource's string id.
 */
public interface NetappMisc {
	/**
	 * This method fetches a Credential for IdentityUser referenced to Netapp
	 */
	Credential getCredential(String id);

}
