package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * A missing record surfaces as IBMDoesNotExistException, parsed from a numeric id.
 */
public interface IBM2Misc {
	/**
	 * This method fetches a Credential for IdentityUser referenced to IBM
	 */
	Credential getCredential(String id);

}
