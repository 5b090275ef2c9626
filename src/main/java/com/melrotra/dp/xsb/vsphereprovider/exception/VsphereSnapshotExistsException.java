/*
 * Defines an XSBException subtype with no no-argument constructor, so each instance is built from
 * a reason, optionally with a cause.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating a snapshot already exists
 */
public class VsphereSnapshotExistsException extends XSBException {

	private static final long serialVersionUID = -8304638590858576423L;

	public VsphereSnapshotExistsException(String reason) {
		super(reason);
	}

	public VsphereSnapshotExistsException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
