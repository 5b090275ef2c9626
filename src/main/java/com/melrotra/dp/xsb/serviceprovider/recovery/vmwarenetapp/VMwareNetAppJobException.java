/*
 * Recovery job exception for this module; each constructor passes its arguments unchanged to the
 * RecoveryJobException constructor with the same parameters and adds no state or behaviour. The
 * variants combine a cause, a task status, a job status and a Reason.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

public class VMwareNetAppJobException extends RecoveryJobException {
    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2458472729555364320L;
    
    public VMwareNetAppJobException(Throwable cause) {
        super(cause);
    }

    public VMwareNetAppJobException(Throwable cause, XSBStatus taskStatus) {
        super(cause, taskStatus);
    }


    /**
     * Task status and job status are both XSBStatus, task status first; swapping them still
     * compiles, so check the order at call sites.
     */
    public VMwareNetAppJobException(Throwable cause, XSBStatus taskStatus, XSBStatus jobStatus) {
        super(cause, taskStatus, jobStatus);
    }

    /**
     * Blank constructor
     */
    public VMwareNetAppJobException() {
        super();
    }

    /**
     * Constructor
     * @param reason The reason
     */
    public VMwareNetAppJobException(Reason reason) {
        super(reason);
    }

    /**
     * constructor
     * @param cause the cause
     * @param reason the reason
     */
    public VMwareNetAppJobException(Throwable cause, Reason reason) {
        super(cause, reason);
    }

	public VMwareNetAppJobException(XSBStatus taskStatus) {
		  super(taskStatus);
	}

	/**
	 * As in the cause forms above, task status comes before job status.
	 */
	public VMwareNetAppJobException(XSBStatus taskStatus, XSBStatus jobStatus) {
		super (taskStatus, jobStatus);
	}

	public VMwareNetAppJobException(XSBStatus taskStatus, XSBStatus jobStatus, 
			Reason reason) {
		super (taskStatus, jobStatus, reason);
	}

}
