/*
 * Exception whose constructor wraps one string in a one-element parameter array via setParams,
 * with no message or cause.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappLunDoesNotExistException extends XSBException {
    private static final long serialVersionUID = 4612393521255041609L;

    public NetappLunDoesNotExistException(String param) {
        String[] params = new String[1];
        params[0] = param;
        setParams(params);
    }

}
