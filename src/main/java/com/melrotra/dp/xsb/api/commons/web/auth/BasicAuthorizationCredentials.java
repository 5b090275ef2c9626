package com.melrotra.dp.xsb.api.commons.web.auth;

import com.melrotra.dp.xsb.commons.auth.Credentials;

/**
 * User name and password taken from an HTTP Basic Authorization header.
 */
public class BasicAuthorizationCredentials implements Credentials {

	private final String username;
	private final String password;

	public BasicAuthorizationCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPlaintextPassword() {
		return password;
	}
}
