/*
 * Exception type for one failure case. It has only a reason constructor, so no cause can be
 * chained.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereInitiatorNotFoundException extends XSBException {
	private static final long serialVersionUID = 4363372633741326264L;

	public VsphereInitiatorNotFoundException(String reason) {
		super(reason);
	}

}
