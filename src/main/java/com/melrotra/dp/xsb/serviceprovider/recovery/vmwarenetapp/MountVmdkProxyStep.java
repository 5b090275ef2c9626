/*
 * Proxy variant of the VMDK mount step. It keeps all of MountVmdkStep's behavior and overrides
 * only the step ID it reports and isProxy, which returns true.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_VMWARE_MountVmdkProxyStep")
@Scope("prototype")
public class MountVmdkProxyStep extends MountVmdkStep {


	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MOUNTVMDK_PROXY;
	}


	@Override
	public boolean isProxy() {
		return true;
	}



}
