package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The first step of an end action of a resumed recovery: when the program started it itself (a new
 * session of the policy ends the pending one), it fails when the recovery may not be ended so, and
 * the session keeps the actions it offered.
 */
@Component("RECOVERY_COMMON_autoScheduleCleanupStep")
@Scope("prototype")
public class AutoScheduleCleanupStep implements RecoveryJobStep<RecoveryJobContext> {

	private static final Logger logger = LoggerFactory.getLogger(AutoScheduleCleanupStep.class);

	@Override
	public String getStepName(JobsessionContext jc, RecoveryJobContext rjc) {
		return rjc.getBaseMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_SESSIONOVERWRITE);
	}

	@Override
	public void run(JobsessionContext jc, RecoveryJobContext rjc, RecoveryStatusUpdater statusUpdater) {
		if (rjc.isAutoScheduledCleanup()) {
			String error = rjc.getSessionOverwriteError();
			if (error != null) {
				LogUtil.jobLogError(logger, error);
				throw new RecoveryJobException();
			}
		}
	}

	@Override
	public List<String> addExtraSteps() {
		return null;
	}

	@Override
	public boolean isProgress() {
		return false;
	}
}
