/*
 * Signals a missing snapvault, passing the given value as the single message parameter.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappSnapvaultDoesNotExistException extends XSBException {
    private static final long serialVersionUID = 4419947302239658417L;

    public NetappSnapvaultDoesNotExistException(String param) {
        String[] params = {param};
        this.setParams(params);
    }
}
