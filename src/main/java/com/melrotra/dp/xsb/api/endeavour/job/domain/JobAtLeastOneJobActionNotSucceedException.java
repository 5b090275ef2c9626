/*
 * An XSBException subclass with no fields of its own; its three constructors pass nothing, a
 * message, or a message and a cause to the parent constructor.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class JobAtLeastOneJobActionNotSucceedException extends XSBException {
    
    private static final long serialVersionUID = 1L;

    public JobAtLeastOneJobActionNotSucceedException() {
        
    }
    
    public JobAtLeastOneJobActionNotSucceedException(String msg) {
        super(msg);
    }
    
    public JobAtLeastOneJobActionNotSucceedException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
