/*
 * Raised when a service instance is looked up by a name that has no registration.
 */
package com.melrotra.dp.xsb.commons.plugin;

import com.melrotra.dp.xsb.commons.XSBException;

public class ServiceInstanceNotRegisteredException extends XSBException {

	private static final long serialVersionUID = 1L;

	public ServiceInstanceNotRegisteredException(String msg) {
		super(msg);
	}
	
 }
