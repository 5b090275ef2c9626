package com.melrotra.dp.xsb.commons.encryption.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when a string could not be decrypted.
 */
public class AESDecryptionException 
extends XSBException
{
	private static final long serialVersionUID = 5541272120247285265L;

	/**
	 * Always uses this fixed message and never carries a cause or the failed input.
	 */
	public AESDecryptionException() 
	{
		super("The string could not be decrypted.");
	}
}
