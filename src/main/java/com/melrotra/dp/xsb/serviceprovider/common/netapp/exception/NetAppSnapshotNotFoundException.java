/*
 * Reports a missing snapshot with a caller-supplied message instead of a cause, so
 * getNetAppMessage returns that text unchanged.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppSnapshotNotFoundException extends NetAppException
{
	private static final long serialVersionUID = -7931517278984968068L;

	public NetAppSnapshotNotFoundException(NetApp netApp, String message)
	{
		super(netApp, message);
	}
}
