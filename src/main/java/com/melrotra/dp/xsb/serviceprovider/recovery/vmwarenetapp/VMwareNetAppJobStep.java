/*
 * Base for the steps of the VMware NetApp recovery job. The step name is looked up in the
 * context's message source with the log locale, using the message ID each subclass returns. The
 * framework's three-argument run drops the session context and forwards to the two-argument run.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobStep;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.List;

public abstract class VMwareNetAppJobStep implements RecoveryJobStep<VMwareNetAppJobContext> {

	@Override
	public String getStepName(JobsessionContext jc, VMwareNetAppJobContext rjc) {		
		return rjc.getMessageSource().getMessage(XSBEnv.getLogLocale(), getStepID());
	}
	public abstract LogMessages getStepID();

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		run(vnajc, statusUpdater);
	}

	/**
	 * Subclasses must override this, or running the step throws RecoveryJobException.
	 */
	public void run(VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		throw new RecoveryJobException();
	}

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public List<String> addExtraSteps() {
		return null;
	}

	public boolean isProgress() {
		return true;
	}
}
