/*
 * Specializes LocateLunStep for the ESX cluster by overriding three hooks: a cluster step ID,
 * isPrimary returning false and isCluster returning true, leaving everything else to the base
 * class.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Perform a scan of the ESX cluster to recognize the LUN.
 */
@Component("RECOVERY_VMWARE_LocateLunClusterStep")
@Scope("prototype")
public class LocateLunClusterStep extends LocateLunStep {
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOCATELUN_CLUSTER;
	}

	@Override
	public boolean isPrimary() {
		return false;
	}

	@Override
	public boolean isCluster() {
		return true;
	}
}
