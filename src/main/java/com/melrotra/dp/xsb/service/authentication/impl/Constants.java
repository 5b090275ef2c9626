/*
 * Holds shared string constants for authentication: the name of a password-expired exception, an
 * admin console user endpoint, and the server admin user name with its default password.
 */
package com.melrotra.dp.xsb.service.authentication.impl;

/**
 * Common constants for Authentication module
 */
public class Constants {
	
	public static final String PASSWORD_EXPIRED_EXCEPTION = "PasswordExpiredException";
	public static final String ADMINCONSOLE_USER_ENDPOINT = "https://localhost:8090/emi/api/user";
	public static final String SERVERADMIN_DEFAULT_PASSWORD = "<SERVERADMIN_DEFAULT_PASSWORD>";
	public static final String SERVERADMIN_USERNAME = "serveradmin";
}
