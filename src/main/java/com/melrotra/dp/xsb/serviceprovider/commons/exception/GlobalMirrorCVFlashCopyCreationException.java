/*
 * Declares a message-only XSBException subclass, so a failed flash copy creation for a CV can be
 * caught by its own type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class GlobalMirrorCVFlashCopyCreationException extends XSBException {

    private static final long serialVersionUID = 1L;

    public GlobalMirrorCVFlashCopyCreationException(String message) {
        super(message);
    }
}
