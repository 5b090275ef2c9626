/*
 * Declares lookups of a username, private key and secret by string id.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

public interface IdentityKeyMisc {
	
	public String getUsername(String id);

	public String getPrivateKey(String id);
	
	public String getSecret(String id);

}
