/*
 * Signals a failed file restore; the constructor accepts only NetAppImpl, a NetApp subtype, so a
 * caller holding a plain NetApp cannot build it.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;

public class NetAppRestoreFileException extends NetAppException
{
	private static final long serialVersionUID = -7701876476683457864L;

	public NetAppRestoreFileException(NetAppImpl napTorageSystem, Throwable cause)
	{
		super(napTorageSystem, cause);
	}
}
