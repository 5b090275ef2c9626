/*
 * Represents a web origin as a scheme, host and port, built either directly or by parsing a URL
 * whose missing port falls back to the protocol's default. All fields are final and set once in
 * the constructor. Equality and hash both use all three parts, so equal origins work as the same
 * set or map key.
 */
package com.melrotra.dp.xsb.api.commons.web.cors;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public final class Origin {
	private final String scheme;
	private final String host;
	private final int port;
	
	
	public Origin(String scheme, String host, int port) {
		this.scheme = requirePopulated(scheme, "Scheme must be populated");
		this.host = requirePopulated(host, "Host must be populated");
		this.port = port;
	}
	
	/**
	 * A null value throws NullPointerException, while a blank or whitespace-only value throws
	 * IllegalArgumentException with the given message.
	 */
	private static String requirePopulated(String value, String message) {
		if(StringUtils.isWhitespace(Objects.requireNonNull(value))) {
			throw new IllegalArgumentException(message);
		} else {
			return value;
		}
	}
	
	
	public static Origin fromUrlString(String url) throws MalformedURLException {
		Objects.requireNonNull(url);
		try {
			return fromUrl(new URL(url));
		} catch (IllegalArgumentException e) {
			throw new MalformedURLException("Invalid URL supplied: " + e.getMessage());
		}
	}
	
	public static Origin fromUrl(URL url) {
		Objects.requireNonNull(url);
		return new Origin(url.getProtocol(), url.getHost(), getPortOrDefault(url));
	}
	
	private static int getPortOrDefault(URL url) {
		return (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
	}
	
	
	public String getScheme() {
		return scheme;
	}
	
	
	public String getHost() {
		return host;
	}
	
	
	public int getPort() {
		return port;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + port;
		result = prime * result + ((scheme == null) ? 0 : scheme.hashCode());
		return result;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if (!(obj instanceof Origin)) {
			return false;
		}
		
		Origin other = (Origin) obj;
		// Scheme and host are compared as exact, case-sensitive strings, so origins differing only
		// in host letter case are not equal.
		return (scheme.equals(other.scheme) &&
				host.equals(other.host) &&
				port == other.port);
	}
	
	
	@Override
	public String toString() {
		return "Origin [scheme=" + scheme + ", host=" + host + ", port=" + port + "]";
	}
}
