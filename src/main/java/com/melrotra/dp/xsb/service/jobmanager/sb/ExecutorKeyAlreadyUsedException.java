package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception used when a unique key within the ExecutorContainer is trying to use by another ChunkExecutor
 */
public class ExecutorKeyAlreadyUsedException extends XSBException
{
	private static final long serialVersionUID = 1L;

	/**
	 * storeExecutor passes the duplicate key itself as the message.
	 */
	public ExecutorKeyAlreadyUsedException(String msg)
	{
		super(msg);
	}
}
