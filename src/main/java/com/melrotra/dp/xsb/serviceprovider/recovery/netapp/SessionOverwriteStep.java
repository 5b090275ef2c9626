/*
 * Stops the job when a session overwrite is requested but the job does not allow it or RV is set;
 * in every other case the step does nothing. Before throwing, it restores the job actions from the
 * previous job and posts an error naming the reason. The finally block closes the step status in
 * every case.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("sessionOverwriteStep")
@Scope("prototype")
public class SessionOverwriteStep extends NetAppJobStepImpl
{
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	@Override
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_SESSIONOVERWRITE;
	}

	//*************************************************************************
	// run
	//*************************************************************************
	public void run(NetAppJobContext najc, RecoveryStatusUpdater statusUpdater)
	{
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr( getStepID(), statusUpdater, najc.getMessageSource());
		try
		{
			// For example, a requested overwrite with the allowance off fails with the option
			// error even when RV is also set, while a request that is allowed and not RV passes.
			if (    (najc.isSessionOverwrite() == true)
				 && ((najc.isAllowsessoverwrite() == false) || (najc.isRV())) )
			{
				
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				
				// Restore the job actions from the previous job
				najc.setJobActionsFromPrevious();
				
				if (najc.isAllowsessoverwrite() == false)
				{
					recoveryStepStatusMsgMgr.PostErrorMessage( true,true,null,LogMessages.ERROR_SESSIONOVERWRITE_OPTION);
				}
				else if (najc.isRV())
				{
					recoveryStepStatusMsgMgr.PostErrorMessage( true,true,null,LogMessages.ERROR_SESSIONOVERWRITE_RESTOREVOLUME);
				}
				throw new NetAppJobException();								
			} // if (najc.isSessionOverwrite())
		}
		finally
		{
			recoveryStepStatusMsgMgr.finallyStepStatusMessage();
		} // finally
	} // run
}
