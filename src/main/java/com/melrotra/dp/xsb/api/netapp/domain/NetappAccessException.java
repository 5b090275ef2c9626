/*
 * Signals that a NetApp cannot be reached, carrying a reason and optionally the underlying cause,
 * both handed to XSBException.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating Netapp not accessible
 */
public class NetappAccessException extends XSBException
{
	private static final long serialVersionUID = 4319595032308863869L;

	public NetappAccessException(String reason)
	{
		super(reason);
	}

	public NetappAccessException(String reason, Throwable throwable)
	{
		super(reason, throwable);
	}
}
