/*
 * Signals a failed clone-split status query, passing the NetApp and cause to NetAppException,
 * which derives the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppSplitCloneVolumeStatusException extends NetAppException
{
	private static final long serialVersionUID = -8134518126011433805L;

	public NetAppSplitCloneVolumeStatusException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
