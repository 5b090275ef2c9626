/*
 * Specializes LocateLunStep for the proxy by overriding four hooks: a proxy step ID, and isProxy,
 * isPrimary and isCluster returning true, true and false. Unlike the cluster variant, it marks
 * itself as the primary step.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Locate the LUN on the proxy.
 */
@Component("RECOVERY_VMWARE_LocateLunProxyStep")
@Scope("prototype")
public class LocateLunProxyStep extends LocateLunStep {
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOCATELUN_PROXY;
	}

	@Override
	public boolean isProxy() {
		return true;
	}

	@Override
	public boolean isPrimary() {
		return true;
	}

	@Override
	public boolean isCluster() {
		return false;
	}
}
