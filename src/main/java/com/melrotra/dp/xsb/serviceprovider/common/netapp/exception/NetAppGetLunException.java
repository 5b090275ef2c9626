/*
 * Signals a failed LUN lookup by passing the NetApp and cause to NetAppException, which derives
 * the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppGetLunException extends NetAppException
{
	private static final long serialVersionUID = 639408447837579733L;

	public NetAppGetLunException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
