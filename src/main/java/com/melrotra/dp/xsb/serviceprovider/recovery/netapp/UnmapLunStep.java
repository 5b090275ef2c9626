/*
 * Runs the LUN unmap recovery step inside step status messages. run stores the job context, builds
 * a status message manager, posts the begin message, iterates the recovery points and posts end
 * messages with nLuns. The loop body does not change nLuns, so both end messages get 0.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("unmapLunStep")
@Scope("prototype")
public class UnmapLunStep extends NetAppJobStepImpl {
	private static final Logger logger = LoggerFactory.getLogger(UnmapLunStep.class);
	public UnmapLunStep() {
		super();
	}
	
	private NetAppJobContext vnajc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;	
	
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMAPLUN;
	}

	@Override
	public void run(NetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		
		// Built per run from this step's ID, the caller's status updater and the context's message
		// source.
		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.getStepID(), statusUpdater, vnajc.getMessageSource());
		int nLuns = 0;
		try {
			this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			for (NetAppJobContext.RecoveryPoint point : vnajc.getRecoveryPoints().values()) {
			}
			this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nLuns);
		} finally {
			// Runs even if the begin message or the loop throws.
			this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nLuns);
		}
		  
	}
}
