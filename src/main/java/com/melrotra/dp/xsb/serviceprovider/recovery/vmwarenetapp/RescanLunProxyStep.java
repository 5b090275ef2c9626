/*
 * Proxy variant of the LUN rescan step: it returns true from isProxy so the inherited volume
 * lookups select proxy volumes.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_VMWARE_RescanLunProxyStep")
@Scope("prototype")
public class RescanLunProxyStep extends RescanLunStep {

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RESCANLUN_PROXY;
	}
	
	@Override
	public boolean isProxy() { return true; }

	@Override
	public boolean isRescanNeeded() {
		// Returns false early when no host has proxy LUN volumes, before the parent's checks run.
		Map<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeLists = vnajc.getLunVolumeListsByHost(null,isProxy(),false);
		if ( hostVolumeLists.isEmpty() ) return false;
		return super.isRescanNeeded();
	}

}
