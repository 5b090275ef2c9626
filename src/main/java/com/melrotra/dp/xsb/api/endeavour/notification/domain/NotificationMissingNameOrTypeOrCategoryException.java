package com.melrotra.dp.xsb.api.endeavour.notification.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The Class NotificationMissingNameOrTypeOrCategoryException.
 */
public class NotificationMissingNameOrTypeOrCategoryException extends XSBException {
	
	/**
	 * Signals a notification with no name, type or category. The fixed serial version keeps
	 * serialized instances compatible across builds, so change it only when the serialized form
	 * changes.
	 */
	private static final long serialVersionUID = 2211783739619139776L;

	/**
	 * Instantiates a new notification missing name or type or category exception.
	 */
	public NotificationMissingNameOrTypeOrCategoryException()
	{
		super();
	}

	/**
	 * Instantiates a new notification missing name or type or category exception.
	 *
	 * @param reason the reason
	 */
	public NotificationMissingNameOrTypeOrCategoryException(final String reason)
	{
		super(reason);
	}

	/**
	 * Instantiates a new notification missing name or type or category exception.
	 *
	 * @param reason the reason
	 * @param cause the cause
	 */
	public NotificationMissingNameOrTypeOrCategoryException(final String reason,
			final Throwable cause)
	{
		super(reason, cause);
	}

}
