/*
 * Common view of a VMware host for recovery steps: identity, a localized type label, available
 * iSCSI and FC initiators, associated storage hosts and cluster members. Transport is tracked per
 * storage server key: EsxHost records the initiator chosen for each key with setUsedIscsiInitiator
 * or setUsedFcInitiator, and isIscsi and isFc then test whether a non-null initiator was recorded
 * for that key.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.job.JobsessionContext;

import java.util.List;

public interface Host {
	String getUri();

	String getName();

	String getType(JobsessionContext jc, VMwareNetAppJobContext vnajc);

	boolean isIscsi(String storageServerKey);

	boolean isFc(String storageServerKey);

	StorageHost getStorageHost(StorageContext sc, String storageServerKey,
			String serverGroupKey);

	List<? extends Host> getClusterHosts(VMwareNetAppJobContext vnajc);

	String[] getIscsiInitiators();

	String[] getFcInitiators();

	/**
	 * Add a StorageHost this VMWare host is associated with
	 * 
	 * @param storageHost
	 *            a StorageHost this VMWare host is associated with
	 */
	public void addStorageHost(StorageHost storageHost);

	public void setUsedFcInitiator(String storageServerKey, String initiator);

	public void setUsedIscsiInitiator(String storageServerKey, String initiator);

	public void setRescanNeeded(boolean rescan);
}
