/*
 * Carries a recovery failure's task status and job status, both FAILED by default, plus an
 * optional Reason. Constructors that take a cause chain through the one that copies the cause's
 * message, and each status overload replaces only the statuses it is given. For example,
 * RecoveryJobException(XSBStatus.PARTIAL) ends the task PARTIAL while the job stays FAILED.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

/**
 * A failure of a recovery job with the task status and job status it ends with (both FAILED unless
 * given) and, where known, why.
 */
public class RecoveryJobException extends XSBException {

	private static final long serialVersionUID = 2458472729555364321L;

	public enum Reason {
		CANNOT_OVERWRITE, NO_SOURCES, RESOURCE_NOT_FOUND, RRP_FAILED
	}

	/**
	 * Both statuses start as FAILED, so any constructor without a status argument leaves them
	 * FAILED.
	 */
	private XSBStatus taskStatus = XSBStatus.FAILED;
	private XSBStatus jobStatus = XSBStatus.FAILED;
	private Reason reason;

	public RecoveryJobException() {
	}

	public RecoveryJobException(Throwable cause) {
		// Takes the cause's message as its own; the cause must be non-null because getMessage is
		// called on it.
		super(cause.getMessage(), cause);
	}

	public RecoveryJobException(Throwable cause, XSBStatus taskStatus) {
		this(cause);
		this.taskStatus = taskStatus;
	}

	public RecoveryJobException(Throwable cause, XSBStatus taskStatus, XSBStatus jobStatus) {
		this(cause, taskStatus);
		this.jobStatus = jobStatus;
	}

	public RecoveryJobException(Reason reason) {
		this.reason = reason;
	}

	public RecoveryJobException(Throwable cause, Reason reason) {
		this(cause);
		this.reason = reason;
	}

	/**
	 * Only the task status changes here, so the job status stays FAILED while the task can end
	 * with a milder status.
	 */
	public RecoveryJobException(XSBStatus taskStatus) {
		this.taskStatus = taskStatus;
	}

	public RecoveryJobException(XSBStatus taskStatus, XSBStatus jobStatus) {
		this.taskStatus = taskStatus;
		this.jobStatus = jobStatus;
	}

	public RecoveryJobException(XSBStatus taskStatus, XSBStatus jobStatus, Reason reason) {
		this(taskStatus, jobStatus);
		this.reason = reason;
	}

	public XSBStatus getTaskStatus() {
		return taskStatus;
	}

	public XSBStatus getJobStatus() {
		return jobStatus;
	}

	public Reason getReason() {
		return reason;
	}
}
