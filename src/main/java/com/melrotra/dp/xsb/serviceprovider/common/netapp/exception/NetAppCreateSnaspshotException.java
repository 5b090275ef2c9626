/*
 * Signals a failed snapshot creation; the constructor accepts only NetAppImpl, a NetApp subtype,
 * so a caller holding a plain NetApp cannot build it.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;

public class NetAppCreateSnaspshotException extends NetAppException
{
	private static final long serialVersionUID = -728168836734161672L;

	public NetAppCreateSnaspshotException(NetAppImpl netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
