/*
 * Signals a failed network-interface lookup by passing the NetApp and cause to NetAppException,
 * which derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppGetNetInterfacesException extends NetAppException
{
	private static final long serialVersionUID = -6787921145088550815L;

	public NetAppGetNetInterfacesException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
