/*
 * Signals an invalid file system as an XSBException subtype; each constructor passes its optional
 * reason and cause straight to the superclass.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBInvalidFileSystemException extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBInvalidFileSystemException() {
        super();
    }

    public XSBInvalidFileSystemException(String reason) {
        super(reason);
    }

    public XSBInvalidFileSystemException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
