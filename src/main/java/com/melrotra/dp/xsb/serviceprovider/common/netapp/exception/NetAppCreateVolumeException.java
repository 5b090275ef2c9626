/*
 * Signals a failed volume creation by passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppCreateVolumeException extends NetAppException
{
	private static final long serialVersionUID = 1309692684065827049L;

	public NetAppCreateVolumeException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
