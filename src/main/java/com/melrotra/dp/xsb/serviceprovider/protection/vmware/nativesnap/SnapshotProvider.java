/*
 * Declares a contract for running a policy-driven backup within a task context, exposing the
 * virtual machines and datastores it selected, grouped under string keys, and running a snapshot
 * script.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;

import java.util.Map;
import java.util.Set;

public interface SnapshotProvider
{
	void performBackup( TaskContext taskContext, EndeavourPolicyDTO policy );

	/**
	 * Each key maps to a set, so one source entry appears at most once under a given key.
	 */
	Map<String, Set<SourceVmInfo>> getVmsToBackup();

	Map<String, Set<SourceVmInfo.DatastoreInfo>> getDatastoresToBackup();

	boolean runSnapScript(TaskContext taskContext, Map<String, Set<SourceVmInfo>> vmsToBackup, boolean isConsistencyCroup);
	

}
