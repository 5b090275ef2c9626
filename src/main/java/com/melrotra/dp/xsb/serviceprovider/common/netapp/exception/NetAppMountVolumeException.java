/*
 * Signals a failed volume mount by passing the NetApp and cause to NetAppException, which derives
 * the name and message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppMountVolumeException extends NetAppException
{
	private static final long serialVersionUID = -6128669421112132169L;

	public NetAppMountVolumeException(NetApp netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
