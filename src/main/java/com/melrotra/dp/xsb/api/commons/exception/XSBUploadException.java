/*
 * XSBException subtype built bare or with a reason and optional cause; the reason-only form lets
 * ExceptionTranslator keep its type.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBUploadException extends XSBException {

	private static final long serialVersionUID = 3880453064368459771L;

	public XSBUploadException() {
        super();
    }

    public XSBUploadException(String reason) {
        super(reason);
    }

    public XSBUploadException(String reason, Throwable e) {
        super(reason, e);
    }

}
