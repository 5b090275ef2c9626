/*
 * Signals a failed session creation by passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppCreateSessionException extends NetAppException
{
	private static final long serialVersionUID = 2371455473929662043L;

	public NetAppCreateSessionException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
