/*
 * Signals a failed vserver lookup by passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppGetVServersException extends NetAppException
{
	private static final long serialVersionUID = -5502109563038731875L;

	public NetAppGetVServersException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
