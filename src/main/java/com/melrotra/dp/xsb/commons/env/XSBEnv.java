package com.melrotra.dp.xsb.commons.env;

import java.util.Locale;

/**
 *
 * global app scoped env var.
 *
 */
public final class XSBEnv 
{
	/**
	 * The private constructor leaves only static access to the log locale.
	 */
	private XSBEnv() 
	{
	}
	
	public static Locale getLogLocale() {	
		// Logs are always written in the US locale
		return Locale.US;
	}
	
}
