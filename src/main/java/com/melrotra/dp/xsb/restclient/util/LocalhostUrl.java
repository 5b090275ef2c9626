package com.melrotra.dp.xsb.restclient.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Holds a URI whose host is forced to localhost. The scheme, port, user info, path, query and
 * fragment come from the input.
 */
public class LocalhostUrl {
    private static final String LOCALHOST = "localhost";
    private URI uri;

    /**
     * constructer of the LocalhostUrl class
     * @param url URL to convert
     * @throws UrlConversionException when conversion fails
     */
    public LocalhostUrl(String url) throws UrlConversionException {
        // Runs before parsing because new URI("") succeeds, so an empty string would otherwise be
        // accepted.
        validateUrl(url);
        try {
            uri = convertToLocalhostUri(url);
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new UrlConversionException("Cannot convert invalid URL to localhost URL: " + url, e);
        }
    }

    /**
     * validate input URL
     * @param url URL to validate
     * @throws UrlConversionException if the url is null or empty
     */
    private static void validateUrl(String url) throws UrlConversionException {
        if (url == null || url.isEmpty()) {
            throw new UrlConversionException("Cannot parse null or empty URL");
        }
    }

    /**
     * convert input URL to have host localhost
     * @param url URL to convert, should be valid
     * @return URI with host localhost
     * @throws URISyntaxException - see URI#URI
     */

    private static URI convertToLocalhostUri(String url)
            throws URISyntaxException, UnsupportedEncodingException {
        URI originalUri = new URI(url);
        StringBuilder sb = new StringBuilder();
        if (originalUri.getScheme() != null) {
            sb.append(originalUri.getScheme()).append(':');
        }
        sb.append("//");
        if (originalUri.getRawUserInfo() != null) {
            sb.append(originalUri.getRawUserInfo()).append('@');
        }
        sb.append(LOCALHOST);
        if (originalUri.getPort() != -1) {
            sb.append(':').append(originalUri.getPort());
        }
        if (originalUri.getRawPath() != null) {
            sb.append(originalUri.getRawPath());
        }
        if (originalUri.getRawQuery() != null) {
            sb.append('?').append(originalUri.getRawQuery());
        }
        if (originalUri.getRawFragment() != null) {
            sb.append('#').append(originalUri.getRawFragment());
        }
        return new URI(sb.toString());
    }

    /**
     * @return URI as a string
     */
    @Override
    public String toString() {
        return this.uri.toString();
    }

    /**
     * @return URI
     */
    public URI toUri() {
        return this.uri;
    }
}
