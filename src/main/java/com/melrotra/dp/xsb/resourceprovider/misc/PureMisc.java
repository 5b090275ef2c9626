package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * Credential lookup keyed by the resource's string id.
 */
public interface PureMisc {
	/**
	 * This method fetches a Credential for IdentityUser referenced to Pure 
	 */
	Credential getCredential(String id);

}
