/*
 * Signals a failed LUN mapping and keeps the LUN name and initiator alongside the base exception's
 * NetApp name and message, built from either a cause or a plain message.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppMapLunException extends NetAppException
{
	private static final long serialVersionUID = -9129776038833725698L;

	private String lunName;
	private String initiator;
	
	public NetAppMapLunException(NetApp netApp, Throwable cause, String lunName, String initiator)
	{
		super(netApp, cause);
		this.lunName = lunName;
		this.initiator = initiator;
	}
	
	/**
	 * Message form, used by NetAppMapLunNoHostException; the text is stored as given, with no
	 * cause chain to search.
	 */
	public NetAppMapLunException(NetApp netApp, String message, String lunName, String initiator)
	{
		super(netApp, message);
		this.lunName = lunName;
		this.initiator = initiator;
	}	
	
	public String getLunName()
	{
		return this.lunName;
	}
	
	public String getInitiator()
	{
		return this.initiator;
	}
}
