package com.melrotra.dp.xsb.resourceprovider.misc;

/**
 * The id is a decimal record key; implementations parse it as a long.
 */
public interface EMCMisc {
	/**
	 * This method fetches a Credential for IdentityUser referenced to EMCVNX
	 */
	Credential getCredential(String id);

}
