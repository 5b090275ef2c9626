/*
 * Signals a missing snapvault schedule, passing the given value as the single message parameter.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappSnapvaultScheduleDoesNotExistException extends XSBException {
    private static final long serialVersionUID = 6306203402181170232L;

    public NetappSnapvaultScheduleDoesNotExistException(String param) {
        String[] params = {param};
        this.setParams(params);
    }
}
