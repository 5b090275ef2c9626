/*
 * Exception whose constructor wraps one string in a one-element parameter array via setParams,
 * with no message or cause.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappQtreeDoesNotExistException extends XSBException {
    private static final long serialVersionUID = 5465739493975650906L;

    public NetappQtreeDoesNotExistException(String param) {
        String[] params = new String[1];
        params[0] = param;
        setParams(params);
    }
}
