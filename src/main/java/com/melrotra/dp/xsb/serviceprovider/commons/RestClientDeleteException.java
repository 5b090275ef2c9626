/*
 * XSBException subtype raised with a reason and an optional cause; the varargs constructor also
 * hands its string params to the inherited setParams.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.commons.XSBException;

public class RestClientDeleteException extends XSBException{
    private static final long serialVersionUID = 2211783739619139776L;

    public RestClientDeleteException(String reason) {
        super(reason);
    }
    public RestClientDeleteException(String reason, Throwable cause) {
        super(reason, cause);
    }
    public RestClientDeleteException(String reason, Throwable cause, String... params) {
        super(reason, cause);
        setParams(params);
    }
}
