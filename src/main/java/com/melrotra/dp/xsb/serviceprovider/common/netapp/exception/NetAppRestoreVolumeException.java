/*
 * Signals a failed volume restore; the constructor accepts only NetAppImpl, a NetApp subtype, so a
 * caller holding a plain NetApp cannot build it.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;

public class NetAppRestoreVolumeException extends NetAppException
{
	private static final long serialVersionUID = -1780186489428184800L;

	public NetAppRestoreVolumeException(NetAppImpl napTorageSystem, Throwable cause)
	{
		super(napTorageSystem, cause);
	}
}
