/*
 * Signals a clone split attempted on a non-clone volume, passing the NetApp and cause to
 * NetAppException for name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppSplitCloneVolumeNotCloneException extends NetAppException
{
	private static final long serialVersionUID = -8134518126011433805L;

	public NetAppSplitCloneVolumeNotCloneException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
