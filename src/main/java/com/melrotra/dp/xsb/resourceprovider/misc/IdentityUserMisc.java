/*
 * Contract for reading an identity user's decrypted password or credential by id.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

public interface IdentityUserMisc {

  String getDecryptedPassword(String id);

  Credential getCredential(String id);

}
