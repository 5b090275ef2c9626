/*
 * Exception that carries only a message, which it passes unchanged to XSBException.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.commons.XSBException;

public class ExecutorNotFoundException extends XSBException
{
	private static final long serialVersionUID = 1L;

	public ExecutorNotFoundException(String msg)
	{
		super(msg);
	}
}
