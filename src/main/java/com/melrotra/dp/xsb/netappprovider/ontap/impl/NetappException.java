/*
 * Provider exception extending the common XSBException, with message-only and message-with-cause
 * constructors that pass straight to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappException extends XSBException {

	private static final long serialVersionUID = 1L;

	public NetappException(
            String message,
            Throwable cause) {
		super(message, cause);
	}

	public NetappException(
            String message) {
		super(message);
	}


}
