/*
 * Signals a failed job-status query by passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppGetJobStatusException extends NetAppException
{
	private static final long serialVersionUID = -966384409060004351L;

	public NetAppGetJobStatusException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
