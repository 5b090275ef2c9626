/*
 * Signals a failed ACL operation by passing the NetApp and cause to NetAppException, which derives
 * the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppACLException extends NetAppException
{
	private static final long serialVersionUID = 272629378415224831L;

	public NetAppACLException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
