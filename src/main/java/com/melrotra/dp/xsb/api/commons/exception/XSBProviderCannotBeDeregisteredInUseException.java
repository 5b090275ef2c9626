/*
 * XSBException subtype built bare, from a reason with an optional cause, or from a String array
 * handed to setParams. ExceptionTranslator rebuilds it through the reason constructor, so params
 * set on the input are not carried over.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBProviderCannotBeDeregisteredInUseException extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBProviderCannotBeDeregisteredInUseException() {

    }

    public XSBProviderCannotBeDeregisteredInUseException(String [] params) {
        setParams(params);
    }

    public XSBProviderCannotBeDeregisteredInUseException(String reason) {
        super(reason);

    }

    public XSBProviderCannotBeDeregisteredInUseException(String reason, Throwable cause) {
        super(reason, cause);

    }

}
