package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

/**
 * Job exception class carrying a task status and a job status, both FAILED by default.
 */
public class NetAppJobException extends XSBException {

	private static final long serialVersionUID = 2458472729555364320L;
	
	/**
	 * Both statuses default to FAILED, and constructors that omit a status keep that default.
	 */
	private XSBStatus taskStatus = XSBStatus.FAILED;
	private XSBStatus jobStatus = XSBStatus.FAILED;
	
	/**
	 * Creates a job exception with a cause. Status is not set and will be FAILED.
	 * @param cause	The cause for this exception
	 */
	public NetAppJobException(Throwable cause) {
		// cause must not be null, since its message is read here. A cause with no message leaves
		// this exception's message null.
		super(cause.getMessage(), cause);
	}

	/**
	 * Creates a job exception with a cause and a task status.
	 * @param cause	The cause for this exception
	 * @param taskStatus the task status
	 */
	public NetAppJobException(Throwable cause, XSBStatus taskStatus) {
		super(cause.getMessage(), cause);
		// A null taskStatus passed in replaces the FAILED default.
		this.taskStatus = taskStatus;
	}

	/**
	 * Creates a job exception with a cause, a task status and a custom job status.
	 * @param cause	The cause for this exception
	 * @param taskStatus the task status
	 * @param jobStatus the job status
	 */
	public NetAppJobException(Throwable cause, XSBStatus taskStatus, XSBStatus jobStatus) {
		super(cause.getMessage(), cause);
		this.taskStatus = taskStatus;
		this.jobStatus = jobStatus;
	}

	/**
	 * Creates a job exception without a cause or any status. Just mark that exception
	 * happens but have no cause for it.
	 */
	public NetAppJobException() {
	}

	/**
	 * Creates a job exception with a task status.
	 * @param taskStatus the task status
	 */
	public NetAppJobException(XSBStatus taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * Creates a job exception with a task status and a custom job status.
	 * @param taskStatus the task status
	 * @param jobStatus the job status
	 */
	public NetAppJobException(XSBStatus taskStatus, XSBStatus jobStatus) {
		this.taskStatus = taskStatus;
		this.jobStatus = jobStatus;
	}
	
	public XSBStatus getTaskStatus() {
		return this.taskStatus;
	}
	
	public XSBStatus getJobStatus() {
		return this.jobStatus;
	}
	
}
