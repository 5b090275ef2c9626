/*
 * Signals a failed restore-status query; the constructor accepts only NetAppImpl, a NetApp
 * subtype, so a caller holding a plain NetApp cannot build it.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;

public class NetAppGetRestoreStatusException extends NetAppException
{
	private static final long serialVersionUID = -237746394939701826L;

	public NetAppGetRestoreStatusException(NetAppImpl netApp, Throwable cause)
	{
		super(netApp, cause);
	}
}
