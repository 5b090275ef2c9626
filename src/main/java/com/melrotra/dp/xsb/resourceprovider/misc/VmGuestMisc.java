package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * Credential lookup for a VM guest, keyed by its string id.
 */
public interface VmGuestMisc {
	/**
	 * This method fetches a Credential for IdentityKey referenced to EsxVM
	 */
	Credential getCredential(String id);
}
