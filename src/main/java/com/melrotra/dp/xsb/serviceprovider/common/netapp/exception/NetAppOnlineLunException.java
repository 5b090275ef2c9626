/*
 * Signals failure to bring a LUN online and records the LUN name, which the base class does not
 * keep, while the message is derived from the cause.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppOnlineLunException extends NetAppException
{
	private static final long serialVersionUID = -4750361066657029102L;

	private String lunName;
	
	public NetAppOnlineLunException(NetApp netApp, Throwable cause, String lunName)
	{
		super(netApp, cause);
		this.lunName = lunName;
	}

	public String getLunName()
	{
		return this.lunName;
	}
}
