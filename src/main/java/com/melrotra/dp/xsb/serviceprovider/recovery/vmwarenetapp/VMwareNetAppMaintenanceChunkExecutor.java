/*
 * Configures the shared maintenance chunk executor for VMware recovery. Every task type maps to
 * the same service ID, and the resume actions are the end and cancel actions for IA and IV.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.MaintenanceChunkExecutor;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("vmwareRecoveryMaintenanceChunkExecutor")
@Scope("prototype") 
public class VMwareNetAppMaintenanceChunkExecutor extends MaintenanceChunkExecutor {

	@Override
	public String getServiceId(String taskType) {
		return "com.melrotra.dp.xsb.serviceprovider.recovery.vmware";
	}

	@Override
	public Set<String> getResumeActions() {
		// A new set is built on each call.
		Set<String> resumeActions = new HashSet<String>();
		resumeActions.add("end_ia");
		resumeActions.add("end_iv");
		resumeActions.add("cancel_ia");
		resumeActions.add("cancel_iv");
		return resumeActions;
	}
	
}
