/*
 * Signals an already-exists failure by passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppAlreadyExistsException extends NetAppException
{
	private static final long serialVersionUID = -7092534813187224632L;

	public NetAppAlreadyExistsException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
