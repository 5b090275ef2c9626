package com.melrotra.dp.xsb.service.notification.impl.messages;

/**
 * This enum defines notification service layer messages constants
 *
 */
public enum Messages {
	SVC_NOTIFICATION_RESULT_NOT_AVAILABLE;
}
