/*
 * Base step whose getStepID and run only write a job log line, so a subclass that does not
 * override them reports INFO_STEP_UNKNOWN and does nothing; getStep turns the step ID into text in
 * the log locale.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class NetAppJobStepImpl implements NetAppJobStep {
	
	private static final Logger logger = LoggerFactory.getLogger(NetAppJobStepImpl.class);

	/**
	 * Set only when Spring manages the instance; on an instance created with new it stays null,
	 * and getStep then throws NullPointerException.
	 */
	@Autowired
	private EnumMessageSource messageSource;
	
	@Override
	public LogMessages getStepID() {
		LogUtil.jobLog(logger, "NetAppJobStep getStepID() should be overridden by imlemented step class");
		return LogMessages.INFO_STEP_UNKNOWN;
	}

	/**
	 * Calls the overridable getStepID, so each subclass gets its own localized step text.
	 */
	public String getStep() {
		return messageSource.getMessage(XSBEnv.getLogLocale(), getStepID());
	}
	
	public EnumMessageSource getMessageSource() {
		return this.messageSource;
	}
	
	@Override
	public void run(NetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		LogUtil.jobLog(logger, "NetAppJobStep run() should be overridden by imlemented step class");
	}

	@Override
	public List<String> addExtraSteps() {
		// Returns null rather than an empty list when there are no extra steps.
		return null;
	}
}
