package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/** {@link ServiceProvider} {@link JobStep} that dismounts the recovered VMware VMDKs from their VMs at the proxy. */
@Component("RECOVERY_VMWARE_UnmountVmdkStep")
@Scope("prototype")
public class UnmountVmdkProxyStep extends UnmountVmdkStep {

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMOUNTVMDK_PROXY;
	}

	/**
	 * Returning true makes run() fetch the proxy disk lists from getVmDiskListsByTargetVM instead
	 * of the non-proxy ones.
	 */
	@Override
	public boolean isProxy() {
		return true;
	}

}
