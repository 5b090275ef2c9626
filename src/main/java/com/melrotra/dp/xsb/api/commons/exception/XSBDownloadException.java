/*
 * XSBException subtype with optional reason and cause; its reason-only constructor is the one
 * ExceptionTranslator calls through reflection.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBDownloadException extends XSBException {

	private static final long serialVersionUID = -3503418804732762419L;

	public XSBDownloadException() {
        super();
    }

    public XSBDownloadException(String reason) {
        super(reason);
    }

    public XSBDownloadException(String reason, Throwable e) {
        super(reason, e);
    }

}
