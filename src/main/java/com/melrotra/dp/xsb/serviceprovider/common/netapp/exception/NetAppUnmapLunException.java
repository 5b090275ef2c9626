/*
 * Signals a failed LUN unmap by passing the NetApp and cause to NetAppException, which derives the
 * name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppUnmapLunException extends NetAppException
{
	private static final long serialVersionUID = -5784732796887538854L;

	public NetAppUnmapLunException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
