/*
 * Builds a WS-Management client for a host: it forms the endpoint URL, creates a connection,
 * chooses authentication depending on whether a password is given, and wraps the connection in the
 * HypervClient that HypervProviderInfo's methods use.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;

import intel.management.wsman.WsmanConnection;

public class HypervProviderSession {

    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String WSMAN = "wsman";
    private static final String AUTHSCHEME_KERBEROS = "kerberos";

    public HypervClient createConnection(final String hostname, final String username, final String password,
                                        final boolean isSsl, final String port,
                                        final String authScheme) {
        WsmanConnection connection = null;
        String url = null;
        final String scheme = isSsl ? HTTPS : HTTP;

        url = scheme + "://" + hostname + ":" + port + "/" + WSMAN;

        connection = WsmanConnection.createConnection(url);
        // With a password, authScheme is used, or "basic" if it is null. Without one, Kerberos is
        // set, no credentials are attached, and authScheme is ignored.
        if (password != null) {
            connection.setAuthenticationScheme(authScheme != null ? authScheme : "basic");
            connection.setAuthInfo(username, password);
        } else {
            connection.setAuthenticationScheme(AUTHSCHEME_KERBEROS);
        }

        return new HypervClient(connection);
    }

}
