package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception thrown when rerun job but the job is not rerunnable
 *
 */
public class JobNotRerunnableException extends XSBException {

    private static final long serialVersionUID = 1L;

    /**
     * Implicitly calls the no-arg XSBException constructor, so this form sets no message.
     */
    public JobNotRerunnableException() {

    }

    public JobNotRerunnableException(String msg) {
        super(msg);
    }

    public JobNotRerunnableException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
