package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * Missing FCM nodes raise IBMDoesNotExistException, the same type IBMMisc uses.
 */
public interface IBMFCMMisc {
	/**
	 * This method fetches a Credential for IdentityUser referenced to IBM
	 */
	Credential getCredential(String id);

}
