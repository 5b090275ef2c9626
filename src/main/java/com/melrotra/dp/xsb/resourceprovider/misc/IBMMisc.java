package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * The id must parse as a long, or NumberFormatException is thrown.
 */
public interface IBMMisc {
	/**
	 * This method fetches a Credential for IdentityUser referenced to IBM
	 */
	Credential getCredential(String id);

}
