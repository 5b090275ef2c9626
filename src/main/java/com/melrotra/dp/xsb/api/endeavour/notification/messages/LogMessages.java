package com.melrotra.dp.xsb.api.endeavour.notification.messages;

/**
 * The Enum LogMessages.
 */
public enum LogMessages {
	
	/** The notification unused message. */
	NOTIFICATION_UNUSED_MESSAGE, 
 /** The notification unknown notification type. */
 NOTIFICATION_UNKNOWN_NOTIFICATION_TYPE;
	
}
