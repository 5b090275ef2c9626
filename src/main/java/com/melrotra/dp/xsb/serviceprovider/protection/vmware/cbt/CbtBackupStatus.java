package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The progress of one CBT backup run, shared by all its workers: how many of its VMs have started, and the VMs
 * in progress with their last reported result, as the status text of the run.
 */
public class CbtBackupStatus {

	private final int totalVms;
	private int currentVm;
	private final Map<String, VsphereBackupVmResult> inProgress = new LinkedHashMap<String, VsphereBackupVmResult>();

	public CbtBackupStatus(int totalVms) {
		this.totalVms = totalVms;
	}

	public synchronized void incrementCurrentVm() {
		currentVm++;
	}

	public synchronized void reportProgress(String vmName, VsphereBackupVmResult result) {
		inProgress.put(vmName, result);
	}

	public synchronized void removeVm(String vmName) {
		inProgress.remove(vmName);
	}

	/** For example "2/5: web01, db01". */
	public synchronized String getMessage() {
		return currentVm + "/" + totalVms + (inProgress.isEmpty() ? "" : ": " + String.join(", ", inProgress.keySet()));
	}

	public synchronized String getTotalMessage() {
		return currentVm + "/" + totalVms;
	}
}
