/*
 * Base checked exception for this package that records the name of the NetApp involved and a
 * readable message, taken either from the caller or from the cause chain. Its constructors are
 * package-private, so only classes in this package can build or subclass it.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.exception;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;

public class NetAppException extends Exception
{
	private static final long serialVersionUID = 8823088124523796637L;

	/**
	 * Both fields start as "", so the getters return "" when the NetApp or cause is null, not
	 * null.
	 */
	private String message = "";
	private String netAppName = "";

	NetAppException(NetApp netApp, Throwable cause)
	{
		super(cause);

		if (netApp != null)
		{
			this.netAppName = netApp.getName();
		}

		if (cause != null)
		{
			// Prefer the message of the underlying cause, falling back to the cause itself
			Throwable rootCause = cause.getCause();


			// Looks only one level down: a wrapper around a message-less SocketException yields
			// "SocketException", while with no inner cause the cause's own message is used and may
			// still be null.
			if (rootCause != null)
			{
				this.message = rootCause.getLocalizedMessage();
				if (this.message == null || this.message.isEmpty())
				{
					this.message = rootCause.getMessage();
				}
				if (this.message == null || this.message.isEmpty())
				{
					this.message = rootCause.getClass().getSimpleName();
				}
			}
			if (this.message == null || this.message.isEmpty())
			{
				this.message = cause.getMessage();
			}
		}

	}
	
	NetAppException(NetApp netApp, String message)
	{
		super(message);
		if (netApp != null)
		{
			this.netAppName = netApp.getName();
		}
		
		this.message = message;
	}

	public String getNetAppMessage()
	{
		return this.message;
	}

	public String getNetAppName()
	{
		return this.netAppName;
	}

}
