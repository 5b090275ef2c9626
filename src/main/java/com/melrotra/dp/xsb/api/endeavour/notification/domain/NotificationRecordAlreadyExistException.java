package com.melrotra.dp.xsb.api.endeavour.notification.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The Class NotificationRecordAlreadyExistException.
 */
public class NotificationRecordAlreadyExistException extends XSBException {
	
	/**
	 * Signals that the notification record already exists. The serial version is fixed so
	 * serialized instances stay compatible; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 2211783739619139776L;

	/**
	 * Instantiates a new notification record already exist exception.
	 */
	public NotificationRecordAlreadyExistException()
	{
		super();
	}

	/**
	 * Instantiates a new notification record already exist exception.
	 *
	 * @param reason the reason
	 */
	public NotificationRecordAlreadyExistException(final String reason)
	{
		super(reason);
	}

	/**
	 * Instantiates a new notification record already exist exception.
	 *
	 * @param reason the reason
	 * @param cause the cause
	 */
	public NotificationRecordAlreadyExistException(final String reason,
			final Throwable cause)
	{
		super(reason, cause);
	}

}
