/*
 * Supplies the base for this recovery job's chunk executors: a subclass names six message keys,
 * for before execution, after failed, successful or stopped execution, and before and after
 * cleanup. Each matching string method looks its key up through the job context's message source.
 * Nothing is stored here, so every call repeats the lookup.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.StepChunkExecutor;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

/**
 * Each abstract getter gives the message key for one stage of the chunk. The Str variants turn it
 * into log-locale text.
 */
public abstract class VMwareNetAppStepChunkExecutor extends StepChunkExecutor<VMwareNetAppJobContext> {

	public abstract LogMessages getJobResultBeforeExecution();
	/**
	 * Failed, successful and stopped runs each get their own key.
	 */
	public abstract LogMessages getJobResultAfterFailedExecution();
	public abstract LogMessages getJobResultAfterSuccessExecution();
	public abstract LogMessages getJobResultAfterStoppedExecution();
	/**
	 * Cleanup has its own key pair apart from the execution outcomes.
	 */
	public abstract LogMessages getJobResultBeforeCleanup();
	public abstract LogMessages getJobResultAfterCleanup();

	/**
	 * Needs the recovery job context set, since the message source comes from it.
	 */
	public String getJobResultBeforeExecutionStr() {
		return getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(), 
				getJobResultBeforeExecution());
	}

	/**
	 * Like the before-execution text, this needs the job context set first.
	 */
	public String getJobResultAfterFailedExecutionStr() {
		return getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(), 
				getJobResultAfterFailedExecution());
	}

	public String getJobResultAfterSuccessExecutionStr() {
		return getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(), 
				getJobResultAfterSuccessExecution());
	}

	public String getJobResultAfterStoppedExecutionStr() {
		return getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(), 
				getJobResultAfterStoppedExecution());
	}

	public String getJobResultBeforeCleanupStr() {
		return getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(), 
				getJobResultBeforeCleanup());
	}

	/**
	 * The log locale is read on each call, so a changed locale shows in the next result.
	 */
	public String getJobResultAfterCleanupStr() {
		return getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(), 
				getJobResultAfterCleanup());
	}

}
