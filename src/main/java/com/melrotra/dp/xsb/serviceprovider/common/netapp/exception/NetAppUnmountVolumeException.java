/*
 * Signals a failed volume unmount by passing the NetApp and cause to NetAppException, which
 * derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppUnmountVolumeException extends NetAppException
{
	private static final long serialVersionUID = -7083509299084743575L;

	public NetAppUnmountVolumeException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
