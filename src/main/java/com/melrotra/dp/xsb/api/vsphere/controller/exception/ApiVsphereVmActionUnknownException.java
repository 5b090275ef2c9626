package com.melrotra.dp.xsb.api.vsphere.controller.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Unknown VM action exception
 */
public class ApiVsphereVmActionUnknownException extends XSBException {

    private static final long serialVersionUID = -3336730150731941928L;

    /**
     * Constructor
     *
     * @param reason reason
     */
    public ApiVsphereVmActionUnknownException(String reason) {
        super(reason);
    }

    /**
     * Constructor
     *
     * @param reason reason
     * @param cause  cause of exception
     */
    public ApiVsphereVmActionUnknownException(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * Keeps the action command as the sole message parameter next to the reason. This constructor
     * attaches no cause.
     */
    public ApiVsphereVmActionUnknownException(String reason, String actionCmd) {
        super(reason);
        setParams(new Object[]{actionCmd});
    }
}
