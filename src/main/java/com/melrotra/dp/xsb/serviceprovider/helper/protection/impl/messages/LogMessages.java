/*
 * Enumerates keys for protection-provider error logging; the constants carry no message text and
 * only identify which failure is being logged.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.messages;

/**************************************************************************
 * Enum containing Log messages of the protection provider
 */
public enum LogMessages {
	ERROR_URL_CREATION, ERROR_PROFILE_CREATION, ERROR_CONFIG_CREATION,
	ERROR_CONFIG_DELETION, ERROR_SNAPSHOT_POLICY, ERROR_PASSWORD_ENCRYPTION,
	ERROR_READ_PROTECTED_VOLS, ERROR_SNAPCREATOR_CONNECTION, 
	ERROR_REPOSITORY_ACCESS;
}
