/*
 * Signals a LUN mapping failure described only by a message, never a cause, and reuses the
 * parent's LUN name and initiator fields.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppMapLunNoHostException extends NetAppMapLunException
{
	private static final long serialVersionUID = 5498034127985530496L;
	
	public NetAppMapLunNoHostException(NetApp netApp, String message, String lunName, String initiator) 
	{
		super(netApp, message, lunName, initiator);
	}
}
