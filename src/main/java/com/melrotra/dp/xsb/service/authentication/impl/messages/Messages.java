/*
 * Enum constants that serve as message keys for blank credentials and for unrecognized
 * credentials, users or tenants.
 */
package com.melrotra.dp.xsb.service.authentication.impl.messages;

public enum Messages {

	MSG_SVC_AUTHEN_USERNAME_PASSWORD_CANNOT_BE_BLANK,
	MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED,
	MSG_SVC_AUTHEN_USER_NOT_RECOGNIZED,
	MSG_SVC_TENANT_NOT_RECOGNIZED

}
