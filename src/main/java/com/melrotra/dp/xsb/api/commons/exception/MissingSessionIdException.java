/*
 * Marker XSBException with no String constructor, so translation yields a plain XSBException.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class MissingSessionIdException extends XSBException {
    private static final long serialVersionUID = 4934257689441689683L;
}
