package com.melrotra.dp.xsb.service.commons.aspects.impl;

import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBAuthenticationNotDoneException;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;

/**
 * This Aspect translates spring security exceptions into XSB specific exceptions.
 * This allows a custom response to be sent back to the client.  The types of exceptions
 * translated here are exceptions thrown when a user attempts to perform an action
 * for which they are not authorized (XSBAuthorizationException),
 * or where the user is not logged in before attempting to perform an action
 * (XSBAuthenticationNotDoneException).
 *
 */
public class SecurityExcTranslatorAspect {
	
	private ExceptionTranslator excTranslator;
	
	public void setExceptionTranslator(ExceptionTranslator excTranslator) {
		this.excTranslator = excTranslator;
	}

	public void translateSecurityExceptions(Exception exc) throws Exception {
		try {
			throw convertToXSBSpecificException(exc);
		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
	}

	Exception convertToXSBSpecificException(Exception exc) {
		if (exc instanceof AccessDeniedException) {
			return new XSBAuthorizationException();
		} 
		else if (exc instanceof AuthenticationCredentialsNotFoundException) {
			return new XSBAuthenticationNotDoneException();
		}
		return exc;
	}
}
