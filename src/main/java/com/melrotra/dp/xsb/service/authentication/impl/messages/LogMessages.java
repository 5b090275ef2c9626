/*
 * Enum constants that serve as keys for authentication log messages, covering sign-in, sign-out
 * and group events.
 */
package com.melrotra.dp.xsb.service.authentication.impl.messages;

public enum LogMessages {

	LOG_SVC_AUTHEN_AUTH_USER_SUCCESSFUL, 
	LOG_SVC_AUTH_CONTEXT_MISSING, 
	LOG_SVC_AUTHEN_USER_SIGNIN,
	LOG_SVC_AUTHEN_USER_SIGNOUT,
	LOG_SVC_AUTHEN_USER_SIGNINGROUP,
	
}
