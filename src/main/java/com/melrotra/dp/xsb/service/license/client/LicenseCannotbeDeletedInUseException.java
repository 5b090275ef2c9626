/*
 * Signals that a license cannot be deleted. LicenseStore throws it, through the no-argument
 * constructor, when the license still has incoming USES edges.
 */
package com.melrotra.dp.xsb.service.license.client;

public class LicenseCannotbeDeletedInUseException extends LicenseException {

    private static final long serialVersionUID = 8208483873756583190L;

    public LicenseCannotbeDeletedInUseException() {
        super();
    }

    public LicenseCannotbeDeletedInUseException(String string) {
        super(string);
    }

    public LicenseCannotbeDeletedInUseException(Throwable cause){
        super(cause.getMessage(), cause);
    }

    public LicenseCannotbeDeletedInUseException(String msg, Throwable cause){
        super(msg, cause);
    }
}
