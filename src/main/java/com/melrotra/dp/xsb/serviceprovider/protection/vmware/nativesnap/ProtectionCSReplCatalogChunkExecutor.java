/*
 * Catalogs a storage replication run for VMware native-snapshot protection, as a job task that
 * handles a single chunk. beforeExecution reads shared state from the job session: the VMs and
 * datastores to back up, the replication progress collector, the job helper and the protection
 * info. It also gives a status updater to the message and protection utilities. process then
 * resets per-object flags, polls the collector until replication has started (deleting VM
 * snapshots at that point) and then completed, and decides which VMs and datastores stay out of
 * the catalog. It writes the protected volumes and replication targets back to the session and
 * calls the catalog builder. Every other method reads fields that beforeExecution sets, so it must
 * run first.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot.VmSnapshotHandler;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean a fresh instance, so the processed flag and the
 * fields copied from the session belong to one task run.
 */
@Component(value = "protectionCSReplCatalogChunkExecutorNative")
@Scope("prototype")
public class ProtectionCSReplCatalogChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(ProtectionCSReplCatalogChunkExecutor.class
					.getSimpleName());

	/**
	 * Makes next yield exactly one item and then null, so process and consume run once per
	 * instance.
	 */
	private boolean processed = false;

	private TaskContext taskContext;

	private Map<String, Set<SourceVmInfo>> vmsToBackup;

	private Map<String, Set<SourceVmInfo.DatastoreInfo>> datastoresToBackup;

	private StorageReplicationProgressCollector replicationProgressCollector;

	private ProtectionJobHelper jobHelper;

	private String recoveryPointPk;

	private ProtectionInfo policyProtectionInfo;

	/**
	 * Chooses which session property supplies the primary volumes in getProtectedVolumes.
	 */
	private Boolean isVadpReplication = false;

	@Autowired
	private CatalogBuilder cataloger;

	@Autowired
	private VmSnapshotHandler vmSnapshotHandler;

	@Autowired
	private ProtectionUtils protectionUtils;

	@Autowired
	private SnapshotProviderFactory snapshotProviderFactory;

	@Autowired
	private MessageUtils messageUtils;

	@Override
	public void beforeExecution(TaskContext context) {
		logger.info("beforeExecution of ProtectionCSReplCatalogChunkExecutor");
		taskContext = context;

		// One updater is shared by both utilities and stored under STATUS_UPDATER, so their status
		// messages are reported against this task.
		TaskStatusUpdater statusUpdater = new TaskStatusUpdater(taskContext);
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");

		messageUtils.setStatusUpdater(statusUpdater);
		protectionUtils.setStatusUpdater(statusUpdater);

		taskContext.getJobsessionContext().setProperty(
				"STATUS_UPDATER", statusUpdater);

		vmsToBackup = (Map<String, Set<SourceVmInfo>>) taskContext
				.getJobsessionContext()
				.getProperty(
						"JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE");
		datastoresToBackup = (Map<String, Set<SourceVmInfo.DatastoreInfo>>) taskContext
				.getJobsessionContext().getProperty(
						"SOURCE_DATASTORES");
		replicationProgressCollector = (StorageReplicationProgressCollector) taskContext
				.getJobsessionContext()
				.getProperty(
						"PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER");

		recoveryPointPk = (String) taskContext.getParameters().getParameter(
				"recoveryPointPk");

		policyProtectionInfo = (ProtectionInfo) taskContext
				.getJobsessionContext().getProperty(
						"PROTECTION_INFO");

		// Boolean.valueOf on a String gives true only for "true" in any letter case; an absent
		// parameter parses as false.
		Boolean isVadpRepl = Boolean.valueOf((String) taskContext
				.getParameters().getParameter("VADP_REPLICATION"));
		if (isVadpRepl != null) {
			isVadpReplication = isVadpRepl.booleanValue();
		}
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		} else {
			return null;
		}
	}

	/**
	 * Runs after replication has finished. A VM that snapshots can protect and whose snapshot did
	 * not fail is marked protected and excluded from the catalog. It is let back in if any volume
	 * on any of its datastores has sub-policy type REPLICATION (case-insensitive) and the policy
	 * counts that type as common storage backup. For example, a VM with one VMCOPY volume and one
	 * REPLICATION volume is catalogued, while one with only VMCOPY volumes is not. VMs that
	 * neither snapshots nor CBT can protect are excluded; CBT-only VMs keep their earlier flags.
	 */
	private void markSnapshotObjectsForNotCataloging() {
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext
				.getJobsessionContext().getProperty(
						"JOB_CONTEXT_SWF_POLICY_INFO");

		for (Map.Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup
				.entrySet()) {

			Set<SourceVmInfo> sourceVms = sourceInfoEntry.getValue();

			for (SourceVmInfo sourceVm : sourceVms) {
				if (sourceVm.isProtectableBySnapshot()) {
					// A VM whose snapshot failed keeps the flags set earlier in process and is not
					// marked protected here.
					if (sourceVm.isVmSnapshotFailed()) {
						continue;
					}
					sourceVm.setProtected(true);
					sourceVm.setDoNotCatalog(true);
					for (SourceVmInfo.DatastoreInfo dsInfo : sourceVm.getDatastores()) {
						for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : dsInfo
								.getDatastoreStorgaeInfo()
								.getControllerAndVolumes()) {
							if (swfPolicyInfo
									.isCommonStorageBackup(ctrlAndVolume
											.getVolumeInfo().getSubPolicyType())
									&& ctrlAndVolume.getVolumeInfo()
											.getSubPolicyType()
											.equalsIgnoreCase("REPLICATION")) {
								sourceVm.setDoNotCatalog(false);
							}
						}
					}

				} else if (!sourceVm.isProtectableByCBT()) {
					sourceVm.setDoNotCatalog(true);
				}

			}

		}

	}

	@Override
	public Object process(Object item) {
		resetStatusOfObjects();
		removeObjectsNotInMirror();
		setSubPolicyTypes();

		// The start-wait phase and the snapshot deletion happen only when at least one VM was
		// snapshotted.
		int vmSnapshots = protectionUtils.getSnapshottedVmsCount(vmsToBackup);
		if (vmSnapshots > 0) {
			messageUtils.waitForCSReplicationStartBeginMessage();
			// Polls every 15 seconds. A cancel request breaks out so the task goes on without
			// waiting, and an interrupt only leads to another check.
			while (!replicationProgressCollector.isAllReplicationStarted()) {
				try {
					if (!JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {

						Thread.sleep(15000L);
					} else {
						break;
					}
				} catch (InterruptedException e) {

				}
			}
			UserContext userId = taskContext.getJobsessionContext()
					.getRunAsUserContext();
			// VM snapshots are deleted only after every replication has started, between the start
			// begin and end messages.
			deleteVmSnapshots(userId);
			messageUtils.waitForCSReplicationStartEndMessage();
		}
		
		messageUtils.waitForCSReplicationCompletionBeginMessage();
		// The completion wait runs whether or not any VM was snapshotted, and it stops early on
		// cancellation in the same way.
		while (!replicationProgressCollector.isAllReplicationCompleted()) {
			try {
				if (!JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {

					Thread.sleep(15000L);
				} else {
					break;
				}
			} catch (InterruptedException e) {

			}
		}

		// For replication-only policies the snap script runs after replication completes, with
		// false as its flag.
		if (isCommonStorageReplicationOnlyBackup()) {
			snapshotProviderFactory.getSnapshotProvider(taskContext)
					.runSnapScript(taskContext, vmsToBackup, false);
		}

		String policyName = taskContext.getJobsessionContext()
				.getPolicySnapshot().getName();
		messageUtils.waitForCSReplicationCompletionEndMessage();

		// These steps depend on order. Catalog flags are set first, protectionUtils then works out
		// protection, and the protected/unprotected report and the task status come from that
		// result.
		markSnapshotObjectsForNotCataloging();
		protectionUtils.findProtectedVms(vmsToBackup);
		messageUtils.printProtectedVmsDetails(vmsToBackup, policyName);
		messageUtils.printUnprotectedVmsDetails(vmsToBackup, policyName);
		protectionUtils.setTaskStatus(vmsToBackup, taskContext);

		// Built from the primary volumes selected by isVadpReplication; the result is stored for
		// later steps of the job.
		Map<StorageServer, Set<VolumeInfo>> protectedVols = getProtectedVolumes();
		taskContext
				.getJobsessionContext()
				.setProperty(
						"COMMONSTORAGE_PROTECTED_VOLUMES",
						protectedVols);

		List<StorageServer> replicationTargetSystems = replicationProgressCollector
				.getReplicationTargetSystems();
		taskContext
				.getJobsessionContext()
				.setProperty(
						"JOB_CONTEXT_CS_REPL_TARGET_SYSTEMS",
						replicationTargetSystems);

		taskContext
				.getJobsessionContext()
				.setProperty(
						"COMMONSTORAGE_PROTECTED_VOLUMES",
						protectedVols);

		// Stored as the string "true", not a Boolean.
		taskContext.getJobsessionContext().setProperty(
				"SKIPSNAPSHOT_CATALOGING",
				"true");
		taskContext.getJobsessionContext().setProperty(
				"recoveryPointPk",
				recoveryPointPk);

		boolean useNewSessionId = true;

		// Stamps the current time in epoch milliseconds and stores the info again, so cataloging
		// sees the updated protection time.
		if (policyProtectionInfo != null) {
			policyProtectionInfo.setProtectionTime(new Date().getTime());
			taskContext.getJobsessionContext().setProperty(
					"PROTECTION_INFO",
					policyProtectionInfo);
		}

		cataloger.catalogData(taskContext, useNewSessionId);

		return item;
	}

	/**
	 * Storage-workflow policies name a sub-policy through the SWF info. Other policies use the
	 * session property subpolicyName, which may be absent and then returns null.
	 */
	private String getAnySubPolicyName() {
		if (PolicyUtils
				.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext
					.getJobsessionContext().getProperty(
							"JOB_CONTEXT_SWF_POLICY_INFO");

			return swfPolicyInfo.getAnySubPolicyName();
		} else {
			String subPolicyName = (String) taskContext.getJobsessionContext()
					.getProperty("subpolicyName");
			return subPolicyName;
		}
	}

	/**
	 * Resolves the VM snapshot options for the chosen sub-policy; deleteVmSnapshots uses them for
	 * its concurrency limit.
	 */
	private PolicyUtils.VmSnapshotPolicyOptions getVmSnapshotPolicyOptions() {

		String subPolicyName = getAnySubPolicyName();
		PolicyUtils.VmSnapshotPolicyOptions vmSnapshotPolicyOptions = PolicyUtils
				.getVmSnapshotPolicyOptions(taskContext, jobHelper,
						subPolicyName);

		return vmSnapshotPolicyOptions;

	}

	/**
	 * Deletes snapshots for all VMs to back up, limiting concurrent ESX snapshot operations to the
	 * policy's setting.
	 */
	private void deleteVmSnapshots(UserContext userId) {
		PolicyUtils.VmSnapshotPolicyOptions vmSnapshotPolicyOptions = getVmSnapshotPolicyOptions();

		vmSnapshotHandler.deleteVmSnapshots(vmsToBackup,
				vmSnapshotPolicyOptions.getConcurrentSnapshotsEsx(),
				taskContext);

	}

	/**
	 * protectionUtils fills the new map from the primary volumes map. The source property depends
	 * on whether this is a VADP replication.
	 */
	private Map<StorageServer, Set<VolumeInfo>> getProtectedVolumes() {
		Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<StorageServer, Set<VolumeInfo>>();

		Map<StorageServer, Set<VolumeInfo>> primaryVolumesToSnapshot = null;
		if (isVadpReplication) {
			primaryVolumesToSnapshot = (Map<StorageServer, Set<VolumeInfo>>) taskContext
					.getJobsessionContext()
					.getProperty(
							"JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT");
		} else {
			primaryVolumesToSnapshot = (Map<StorageServer, Set<VolumeInfo>>) taskContext
					.getJobsessionContext()
					.getProperty(
							"JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT");
		}

		protectionUtils.getProtectedVolumes(primaryVolumesToSnapshot,
				snapshottedVolsMap);
		return snapshottedVolsMap;
	}

	/**
	 * Follow-up application catalog tasks are returned only when the source VMs came from another
	 * policy; otherwise no tasks follow.
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {

		if (ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
			return getApplicatioinCatalogTaskParameters();
		}
		return Collections.emptyList();
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}

	/**
	 * Gives an empty list when the session property is missing or is not a List. The elements
	 * themselves are not checked before the cast.
	 */
	private List<JobTaskParameters> getApplicatioinCatalogTaskParameters() {
		Object objParams = taskContext
				.getJobsessionContext()
				.getProperty(
						"JOB_CONTEXT_APP_PROTECTION_REPLICATION_CATALOG_TASK_PARAMETERS");

		if (objParams == null) {
			return Collections.emptyList();
		}

		if (!(objParams instanceof List)) {
			return Collections.emptyList();
		}

		@SuppressWarnings("unchecked")
		List<JobTaskParameters> taskParams = (List<JobTaskParameters>) objParams;
		return taskParams;
	}

	/**
	 * Reads the SWF policy info with no null check, so that property must be present in the
	 * session.
	 */
	private boolean isCommonStorageReplicationOnlyBackup() {
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext
				.getJobsessionContext().getProperty(
						"JOB_CONTEXT_SWF_POLICY_INFO");

		return swfPolicyInfo.isCommonStorageReplicationOnlyBackup();
	}

	/**
	 * Any policy that is not a storage-workflow policy is treated as common storage backup for
	 * every type. In removeObjectsNotInMirror, this limits the Storage Snapshot exclusions to
	 * storage-workflow policies without REPLICATION.
	 */
	private boolean isCommonStorageBackup(String subPolicyType) {
		if (PolicyUtils
				.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext
					.getJobsessionContext().getProperty(
							"JOB_CONTEXT_SWF_POLICY_INFO");

			return swfPolicyInfo.isCommonStorageBackup(subPolicyType);
		}
		return true;
	}

	/**
	 * True only for a storage-workflow policy that counts VMCOPY as common storage backup and
	 * whose VMCOPY sub-policy has at least one child in the job helper.
	 */
	public boolean isCommonStorageVmCopyBackupWithReplication() {
		if (PolicyUtils
				.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {

			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext
					.getJobsessionContext().getProperty(
							"JOB_CONTEXT_SWF_POLICY_INFO");

			if (!swfPolicyInfo
					.isCommonStorageBackup("VMCOPY")) {
				return false;
			}

			String vmCopySubPolicyName = swfPolicyInfo
					.getVMCopySubPolicyName();

			if (jobHelper.getChildren(vmCopySubPolicyName).size() > 0) {
				return true;
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Runs before setSubPolicyTypes, so these checks see the sub-policy types objects had before
	 * being overwritten with REPLICATION. Datastores with any sub-policy subtype are excluded. VMs
	 * and datastores of type "Storage Snapshot" are excluded when REPLICATION is not common
	 * storage backup. VMCOPY VMs are excluded unless this is a VM-copy backup with replication.
	 * VMCOPY datastores are always excluded. Objects whose type is null are left as they are.
	 */
	private void removeObjectsNotInMirror() {
		for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCentererDatastores : datastoresToBackup
				.entrySet()) {
			Set<SourceVmInfo.DatastoreInfo> datastores = vCentererDatastores
					.getValue();

			for (SourceVmInfo.DatastoreInfo datastore : datastores) {
				String subPolicySubType = datastore.getSubPolicySubType();
				if (subPolicySubType == null) {
					continue;
				}
				datastore.setDoNotCatalog(true);
			}
		}

		if (!isCommonStorageBackup("REPLICATION")) {
			for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup
					.entrySet()) {
				Set<SourceVmInfo> vms = vCenterVms.getValue();
				for (SourceVmInfo vm : vms) {
					String subPolicyType = vm.getSubPolicyType();
					if (subPolicyType == null) {
						continue;
					}
					if (subPolicyType
							.equalsIgnoreCase("Storage Snapshot")) {
						vm.setDoNotCatalog(true);
					}
				}
			}

			for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : datastoresToBackup
					.entrySet()) {
				Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores
						.getValue();

				for (SourceVmInfo.DatastoreInfo datastore : datastores) {
					String subPolicyType = datastore.getSubPolicyType();
					if (subPolicyType == null) {
						continue;
					}
					if (subPolicyType
							.equalsIgnoreCase("Storage Snapshot")) {

						datastore.setDoNotCatalog(true);
					}
				}
			}
		}

		if (!isCommonStorageVmCopyBackupWithReplication()) {
			for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup
					.entrySet()) {
				Set<SourceVmInfo> vms = vCenterVms.getValue();
				for (SourceVmInfo vm : vms) {
					String subPolicyType = vm.getSubPolicyType();
					if (subPolicyType == null) {
						continue;
					}
					if (subPolicyType
							.equalsIgnoreCase("VMCOPY")) {
						vm.setDoNotCatalog(true);
					}
				}
			}
		}

		for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : datastoresToBackup
				.entrySet()) {
			Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores
					.getValue();

			for (SourceVmInfo.DatastoreInfo datastore : datastores) {
				String subPolicyType = datastore.getSubPolicyType();
				if (subPolicyType == null) {
					continue;
				}
				if (subPolicyType
						.equalsIgnoreCase("VMCOPY")) {

					datastore.setDoNotCatalog(true);
				}
			}
		}
	}

	/**
	 * VM and datastore objects come from the job session, so their protected, snapshotted and
	 * do-not-catalog flags are cleared here before the rules above recompute them. Datastores
	 * without storage info or without a controller/volume list are only logged.
	 */
	private void resetStatusOfObjects() {
		for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup
				.entrySet()) {
			Set<SourceVmInfo> vms = vCenterVms.getValue();
			for (SourceVmInfo vm : vms) {
				vm.setProtected(false);
				vm.setDoNotCatalog(false);
			}
		}

		for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : datastoresToBackup
				.entrySet()) {
			Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores
					.getValue();

			for (SourceVmInfo.DatastoreInfo dsInfo : datastores) {
				dsInfo.setDoNotCatalog(false);
				DatastoreStorageInfo dataStorageInfo = dsInfo
						.getDatastoreStorgaeInfo();

				if (dataStorageInfo == null) {
					logger.info("DatastoreStorageInfo does not exist for "
							+ dsInfo.getDatastoreName());
				} else {
					List<DatastoreStorageInfo.StorageControllerAndVolume> controllerAndVolumes = dataStorageInfo
							.getControllerAndVolumes();

					if (controllerAndVolumes != null) {
						for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : controllerAndVolumes) {
							// Clears each volume's snapshotted flag. The datastore's protected
							// flag is cleared once per volume, which gives the same result as
							// clearing it once.
							ctrlAndVolume.getVolumeInfo().setSnapshotted(false);
							dsInfo.getDatastoreStorgaeInfo()
									.setProtected(false);
						}
					} else {
						logger.info("controllerAndVolumes does not exist for "
								+ dataStorageInfo.getName());
					}
				}
			}
		}
	}

	/**
	 * After this, every VM and datastore reports REPLICATION as its sub-policy type for the
	 * cataloging steps. Volume-level sub-policy types, which markSnapshotObjectsForNotCataloging
	 * reads, are not changed.
	 */
	private void setSubPolicyTypes() {
		for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup
				.entrySet()) {
			Set<SourceVmInfo> vms = vCenterVms.getValue();
			for (SourceVmInfo vm : vms) {
				vm.setSubPolicyType("REPLICATION");
			}
		}

		for (Map.Entry<String, Set<SourceVmInfo.DatastoreInfo>> vCenterDatastores : datastoresToBackup
				.entrySet()) {
			Set<SourceVmInfo.DatastoreInfo> datastores = vCenterDatastores
					.getValue();

			for (SourceVmInfo.DatastoreInfo dsInfo : datastores) {
				dsInfo.setSubPolicyType("REPLICATION");
			}
		}
	}
}
