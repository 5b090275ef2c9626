package com.melrotra.dp.xsb.commons.auth;

/**
 * An abstraction over a user's credentials that allows for retrieval of the password in plaintext.
 */
public interface Credentials {

    /**
     * Returns the username
     */
    public String getUsername();
    
    /**
     * A plaintext password. Might be a security risk!
     */
    public String getPlaintextPassword();

}
