package com.melrotra.dp.xsb.commons.encryption.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when a string could not be encrypted.
 */
public class AESEncryptionException
extends XSBException
{
	
	private static final long serialVersionUID = -623048968173604530L;

	/**
	 * Always uses this fixed message and never carries a cause or the failed input.
	 */
	public AESEncryptionException() 
	{
		super("The string could not be encrypted.");
	}
}
