/*
 * A RestTemplate whose request factory, for every HTTPS connection, installs a socket factory that
 * accepts any server chain and a host-name verifier that accepts every host. Plain HTTP
 * connections are left as they are, and both kinds then get the default preparation of
 * SimpleClientHttpRequestFactory.
 */
package com.melrotra.dp.xsb.commons.web;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A RestTemplate for local HTTPS services with self-signed certificates: it checks neither the
 * server certificate nor the host name.
 */
public class NonValidatingRestTemplate extends RestTemplate {

    public NonValidatingRestTemplate() {
        super(new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                // This runs for each connection, so every HTTPS request builds a new SSL context.
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(trustAll());
                    ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
                }
                super.prepareConnection(connection, httpMethod);
            }
        });
    }

    /**
     * The trust manager's check methods are empty, and setup failures become IOException to fit
     * prepareConnection's signature.
     */
    private static SSLSocketFactory trustAll() throws IOException {
        TrustManager tm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate, and a null random uses the default
            // source.
            sc.init(null, new TrustManager[] { tm }, null);
            return sc.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
