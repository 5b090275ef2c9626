package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * Credential lookup keyed by the resource's string id.
 */
public interface StorageMisc {
	/**
	 * This method fetches a Credential for IdentityUser referenced to Storage
	 */
	Credential getCredential(String id);

}
