package com.melrotra.dp.xsb.commons.auth;

/**
 * A source of credentials with a single extraction method.
 */
public interface CredentialsSource {

    /**
     * Provides credentials for (free) usage. The format of these credentials may differ depending on the specific authentication
     * method used by this provider.
     */
    public Credentials getCredentials();

}
