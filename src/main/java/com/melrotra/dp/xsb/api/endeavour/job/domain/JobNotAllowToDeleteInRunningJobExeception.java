/*
 * Another XSBException subclass with no state of its own; each constructor only forwards its
 * optional message and cause to the matching parent constructor.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobNotAllowToDeleteInRunningJobExeception extends XSBException {

    private static final long serialVersionUID = 1L;

    public JobNotAllowToDeleteInRunningJobExeception() {

    }

    public JobNotAllowToDeleteInRunningJobExeception(String msg) {
        super(msg);
    }

    public JobNotAllowToDeleteInRunningJobExeception(String msg, Throwable cause) {
        super(msg, cause);
    }

}
