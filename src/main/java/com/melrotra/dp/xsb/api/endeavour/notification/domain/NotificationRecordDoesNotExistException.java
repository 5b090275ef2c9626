package com.melrotra.dp.xsb.api.endeavour.notification.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The Class NotificationRecordDoesNotExistException.
 */
public class NotificationRecordDoesNotExistException extends
		XSBException {
	
	/**
	 * Signals that the requested notification record does not exist. The serial version is fixed
	 * so serialized instances stay compatible; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 2211783739619139776L;

	/**
	 * Instantiates a new notification record does not exist exception.
	 */
	public NotificationRecordDoesNotExistException()
	{
		super();
	}

	/**
	 * Instantiates a new notification record does not exist exception.
	 *
	 * @param reason the reason
	 */
	public NotificationRecordDoesNotExistException(final String reason)
	{
		super(reason);
	}

	/**
	 * Instantiates a new notification record does not exist exception.
	 *
	 * @param reason the reason
	 * @param cause the cause
	 */
	public NotificationRecordDoesNotExistException(final String reason,
			final Throwable cause)
	{
		super(reason, cause);
	}

}
