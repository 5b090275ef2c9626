/*
 * Signals a failed igroup lookup by passing the NetApp and cause to NetAppException, which derives
 * the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppGetIGroupException extends NetAppException
{
	private static final long serialVersionUID = -3163988907379633340L;

	public NetAppGetIGroupException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
