/*
 * Signals a failed snapshot lookup; the constructor accepts only NetAppImpl, a NetApp subtype, so
 * a plain NetApp reference cannot be passed.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;

public class NetAppGetSnaspshotException extends NetAppException
{
	private static final long serialVersionUID = -728168836734161672L;

	public NetAppGetSnaspshotException(NetAppImpl netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
