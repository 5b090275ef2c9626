/*
 * A message-only XSBException subtype that adds no fields or behavior of its own.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.commons.XSBException;

public class StorageLoaderException extends XSBException
{
	private static final long serialVersionUID = 840021505216533062L;
	
	public StorageLoaderException(String message)
	{
		super(message);
	}
		
}
