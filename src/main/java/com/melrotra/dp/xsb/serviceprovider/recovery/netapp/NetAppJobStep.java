/*
 * Contract for one recovery step: a message key that identifies it, a run method taking the job
 * context and status updater, and optional extra step names.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;

import java.util.List;

public interface NetAppJobStep {
	public LogMessages getStepID();
	public void run(NetAppJobContext vjc, RecoveryStatusUpdater statusUpdater);
	public List<String> addExtraSteps();

}
