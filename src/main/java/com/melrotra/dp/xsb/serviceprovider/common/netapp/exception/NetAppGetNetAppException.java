/*
 * Signals a failed NetApp lookup by passing the NetApp and cause to NetAppException, which derives
 * the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppGetNetAppException extends NetAppException
{
	private static final long serialVersionUID = 6514506358645489505L;

	public NetAppGetNetAppException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
