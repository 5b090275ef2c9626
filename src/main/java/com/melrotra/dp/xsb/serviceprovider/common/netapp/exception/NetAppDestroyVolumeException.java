/*
 * Signals a failed volume destroy by passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppDestroyVolumeException extends NetAppException
{
	private static final long serialVersionUID = -2864472818760028306L;

	public NetAppDestroyVolumeException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
