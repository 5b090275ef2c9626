/*
 * Collects distinct, non-empty error messages and reports them as one string, or null when none
 * have been added.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import java.util.HashSet;
import java.util.Set;

public class ErrorMessages 
{
	private Set<String> errorMessages = new HashSet<String>();

	public String getErrorMessages() 
	{
		// Otherwise rendered by the set's toString, e.g. "[a, b]", in no set order.
		if(errorMessages.size() == 0)
			return null;

		return errorMessages.toString();
	}

	public void appendErrorMessage(String errorMessage) 
	{
		if(errorMessage == null || errorMessage.isEmpty())
			return;

		errorMessages.add(errorMessage);
	}	
	
	public void clearAllMessages()
	{
		errorMessages.clear();
	}

	public int errorMessagesCount()
	{
		return errorMessages.size();
	}
}
