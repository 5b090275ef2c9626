package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When a catalog does not exist or can not be found
 */
public class VsphereDoesNotCatalogException extends XSBException {

	/**
	 * Changing this breaks reading instances serialized before the change.
	 */
	private static final long serialVersionUID = 601948236167130574L;

	public VsphereDoesNotCatalogException(String reason) {
		super(reason);
	}

	public VsphereDoesNotCatalogException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
