/*
 * Signals a failure stopping a clone split, passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppSplitCloneVolumeStopException extends NetAppException
{
	private static final long serialVersionUID = -8134518126011433805L;

	public NetAppSplitCloneVolumeStopException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
