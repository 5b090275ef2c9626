/*
 * Reports a throttled update, extending XSBException with four constructors that forward the
 * message and cause unchanged.
 */
package com.melrotra.dp.xsb.api.site.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class UpdateThrottleException extends XSBException {

	private static final long serialVersionUID = 1L;

	public UpdateThrottleException(){
		super();
	}

	public UpdateThrottleException(String reason){
		super(reason);
	}

	public UpdateThrottleException(Throwable cause){
		// The message is taken from the cause, so getMessage matches the wrapped failure.
		super(cause.getMessage(), cause);
	}

	public UpdateThrottleException(String msg, Throwable cause){
		super(msg, cause);
	}

}
