/*
 * An XSBException subtype built from a reason message, with or without an underlying cause passed
 * to the superclass.
 */
package com.melrotra.dp.xsb.service.jobmanager;

import com.melrotra.dp.xsb.commons.XSBException;

public class NoSuchSBJobException extends XSBException {

	private static final long serialVersionUID = 1L;

	public NoSuchSBJobException(String reason) {
		super(reason);		
	}
	
	public NoSuchSBJobException(String reason, Throwable ex) {
		super(reason, ex);		
	}
}
