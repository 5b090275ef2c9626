package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * Returns plain text rather than a Credential, unlike its sibling interfaces.
 */
public interface SmtpMisc {
	/**
	 * This method fetches the decrypted password referenced to smtp
	 */
	String getDecryptedPassword(String id);

}
