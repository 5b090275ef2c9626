/*
 * Waits for the number of seconds returned by the job context's getSleep, refreshes a countdown
 * message about twice a second, then closes the step with a count of 1.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("sleepStep")
@Scope("prototype")
public class SleepStep extends NetAppJobStepImpl
{
	private static final Logger logger = LoggerFactory.getLogger(SleepStep.class);
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	public SleepStep()
	{
		super();
	}

	@Override
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_SLEEP;
	}

	@Override
	public void run(NetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
	{
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr( getStepID(), statusUpdater, vnajc.getMessageSource());
		try
		{
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			// Sleep time in seconds
			long sleep;
			sleep = vnajc.getSleep();

			long start = System.currentTimeMillis();
			long diff = (System.currentTimeMillis() - start) / 1000;

			// Elapsed time is counted in whole seconds, so the loop runs until more than the sleep
			// value has passed: a sleep of 3 ends once 4000 ms have elapsed, and a sleep of 0
			// still waits about one second.
			while (diff <= sleep)
			{
				recoveryStepStatusMsgMgr.SetStepSleepForMessage(sleep-diff,RecoveryStepStatusMsgMgr.RecoveryStepSleepInterval.STEP_SLEEP_SECONDS);
				try { Thread.sleep(500); } catch (InterruptedException e) {}
				diff = (System.currentTimeMillis() - start) / 1000;
			} // while

			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(1);

		} // try
		catch (Exception e)
		{
			// Exceptions are logged and not rethrown, so a failure here skips the end message and
			// is not passed to the caller.
			LogUtil.jobLog(logger,recoveryStepStatusMsgMgr.getStepName() + " - Exception - " + e.getMessage());
		}
		finally
		{
			recoveryStepStatusMsgMgr.finallyStepStatusMessage();
		}

	}
}
