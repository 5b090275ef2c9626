/*
 * Marks one kind of failure with its own exception type, so callers can catch it apart from
 * others. Both constructors pass the reason, and any cause, unchanged to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VSphereDatastoreStorageException extends XSBException {
	private static final long serialVersionUID = -1031577150561012637L;

	public VSphereDatastoreStorageException(String reason) {
		super(reason);
	}

	public VSphereDatastoreStorageException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
