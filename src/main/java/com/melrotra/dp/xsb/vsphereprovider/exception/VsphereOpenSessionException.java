package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when an error occurs while opening session
 */
public class VsphereOpenSessionException extends XSBException {

	/**
	 * Keep fixed so serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -3866880799568238247L;

	/**
	 * @param reason
	 *            exception reason
	 */
	public VsphereOpenSessionException(String reason) {
        super(reason);
    }
	
	public VsphereOpenSessionException(String reason, Throwable ex) {
		super(reason, ex);
    }

}
