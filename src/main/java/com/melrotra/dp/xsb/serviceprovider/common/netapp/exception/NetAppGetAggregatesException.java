/*
 * Signals a failed aggregate lookup by passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppGetAggregatesException extends NetAppException
{
	private static final long serialVersionUID = -5129651962885080616L;

	public NetAppGetAggregatesException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
