/*
 * Runs the snapshot step of a VMware protection job as a one-item chunk, then builds the storage
 * replication tasks that follow it. beforeExecution must run first: it stores the task context,
 * resolves the sub policy, opens the task record and obtains the snapshot provider. next yields a
 * single item. process performs the backup and catalogs it, and consume turns the backed-up VMs
 * and volumes into task parameters. afterExecution closes the task record. The job session context
 * carries the shared state: volumes to protect, the replication progress collector, per-server
 * node/volume maps and status overrides.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ReplicationSourceInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot.VmSnapshotHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Every lookup of this bean yields a new instance under the prototype scope, so the per-run fields
 * below never carry over between tasks.
 */
@Component("protectionSnapshotChunkExecutorNative")
/**
 * Chunk executor of the protection snapshot task. Runs the backup through a
 * {@link SnapshotProvider}, catalogs the result and creates replication task
 * parameters for consumption. Replication progress of the source volumes is
 * collected in a {@link StorageReplicationProgressCollector}.
 * 
 */

@Scope("prototype")
public class ProtectionSnapshotChunkExecutorNative implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionSnapshotChunkExecutorNative.class.getSimpleName());

	/**
	 * Set in beforeExecution and dereferenced by nearly every other method, so no other callback
	 * may run before it.
	 */
	private TaskContext taskContext;
	/**
	 * Lets next hand out exactly one item per instance.
	 */
	private boolean processed = false;
	private EndeavourPolicyDTO policyDTO;
	private ProtectionJobHelper jobHelper;
	private String subPolicyName;
	/**
	 * Suffix counter for replication task resource ids. It is reset to 0 once per parameter build
	 * and then increments once per storage server across all storage types, so ids stay distinct
	 * within one build, for example _0, _1, _2.
	 */
	private Integer resourceIdIndex = 0;
	private LifeCyclePolicyHelper policyHelper;
	private SnapshotProvider snapshotProvider;
	/**
	 * Only assigned for storage workflow policies and stays null otherwise; the null checks
	 * elsewhere then fall back to jobHelper.
	 */
	private SWFPolicyInfo swfPolicyInfo;
	/**
	 * Refilled from the snapshot provider in getReplicationTaskParameters; removeNonReplicationVms
	 * later edits these VMs before they are snapshotted.
	 */
	private Map<String, Set<SourceVmInfo>> vmsToBackup;
	private Map<String, Set<SourceVmInfo.DatastoreInfo>> datastoresToBackup;
	/**
	 * True only when process cataloged the backup; consume needs it before it takes the
	 * application catalog path.
	 */
	private boolean cataloged = false;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogBuilder cataloger;

	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;

	@Autowired
	private SnapshotProviderFactory snapshotProviderFactory;

	@Autowired
	private VmSnapshotHandler vmSnapshotHandler;

	/**
	 * Builds the task record key from the job id, the sub policy name and the job id again, for
	 * example job 42 with "Gold" gives "42_Gold_42". startTask and stopTask both compute it, so
	 * subPolicyName must not change between them.
	 */
	private String getProtectionTaskInfoPrimaryKey() {
		return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_" + taskContext.getJobsessionContext().getJobId();
	}

	@Override
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		// Must follow the taskContext assignment because it reads the context, and must precede
		// startTask because the primary key needs subPolicyName.
		getSubPolicyNameAndType();
		// Cast of the job session's JOB_HELPER property; a value of another type fails here with a
		// ClassCastException.
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		policyDTO = context.getJobsessionContext().getPolicySnapshot();
		// Both factory arguments are null; afterExecution requests its helper the same way.
		policyHelper = this.policyHelperFactory.getLifeCyclePolicyHelper(null, null);
		policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
		snapshotProvider = snapshotProviderFactory.getSnapshotProvider(context);

	}

	@Override
	/**
	 * Returns a single element, so process and consume run only once.
	 */
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		}
		return null;
	}

	@Override
	/**
	 * Invokes the backup through the snapshot provider and catalogs the result
	 * unless the policy only does replication.
	 */
	public Object process(Object item) {
		// The backup completes before the cancel check, so a cancel raised during it only stops
		// the cataloging below.
		snapshotProvider.performBackup(taskContext, policyDTO);
		
	if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			
			// Returning null skips cataloging; consume checks the cancel flag again on its own.
			return null;
		}
		// Replication-only workflow policies skip cataloging, so cataloged stays false and consume
		// always builds replication parameters.
		if (!isReplicationOnlyBackup()) {
			cataloger.catalogData(taskContext, false);
			cataloger.catalogTaskInfo();
			cataloged = true;
		}
		return item;
	}

	@Override
	/**
	 * Creates the application catalog task parameters when the source vms come
	 * from another policy, otherwise the common storage replication task
	 * parameters.
	 */
	public List<JobTaskParameters> consume(Object item) {
		
	if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			
			// A cancelled job yields no follow-on tasks at all.
			return Collections.emptyList();
		}
		List<JobTaskParameters> jobParameters = Collections.emptyList();
		// Both conditions are needed: application catalog parameters are only returned after this
		// executor cataloged and the source VMs belong to another policy.
		if (cataloged && ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
			// Source vms come from another policy (Application Protection)
			jobParameters = getApplicatioinCatalogTaskParameters();
		} else {
			jobParameters = getReplicationTaskParameters();
		}
		return jobParameters;
	}

	private List<JobTaskParameters> getApplicatioinCatalogTaskParameters() {
		Object objParams = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APP_PROTECTION_CATALOG_TASK_PARAMETERS");
		// When the property is missing or not a List, the result is empty and replication
		// parameters are neither built nor stored.
		if (objParams == null) {
			return Collections.emptyList();
		}
		if (!(objParams instanceof List<?>)) {
			return Collections.emptyList();
		}

		// keep the replication task parameters in the job context
		List<JobTaskParameters> replicationTaskParams = getReplicationTaskParameters();

		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_REPLICATION_TASK_PARAMETERS",
				replicationTaskParams);
		// Only the outer type was checked above; the element type is assumed.
		@SuppressWarnings("unchecked")
		List<JobTaskParameters> taskParams = (List<JobTaskParameters>) objParams;
		return taskParams;
	}

	private List<JobTaskParameters> getReplicationTaskParameters() {
		// Reads the provider again on each call, so the fields reflect the provider's state after
		// the backup.
		vmsToBackup = snapshotProvider.getVmsToBackup();
		datastoresToBackup = snapshotProvider.getDatastoresToBackup();

		int totalVms = VmsAndDatastotresUtils.getTotalVmsCount(vmsToBackup);
		int totalDatastores = VmsAndDatastotresUtils.getTotalDatastoresCount(datastoresToBackup);

		// With no VMs and no datastores nothing is built and no VM snapshots are taken.
		if (totalVms == 0 && totalDatastores == 0) {
			return Collections.emptyList();
		}

		List<JobTaskParameters> replicationJobParams = new ArrayList<>();
		// Either condition leads to building the catalog task plus the per-server replication
		// tasks.
		if (isCommonStorageReplicationBackup() || isCommonStorageVmCopyBackupWithReplication()) {
			List<JobTaskParameters> commonStorageJobParams = getCommonStorageReplicationJobTaskParameters();

			if (commonStorageJobParams.size() > 0) {
				replicationJobParams.addAll(commonStorageJobParams);
			}
		}

		// VM snapshots are taken only for common storage replication, after the task parameters
		// are built, and not for the VM copy case alone.
		if (isCommonStorageReplicationBackup()) {
			performVmSnapshots();
		}

		return replicationJobParams;
	}
	
	private List<JobTaskParameters> getIbmReplicationJobTaskParameters() {
		List<JobTaskParameters> jobParams = new ArrayList<>();
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(taskContext.getSessionId());
		jp.setTaskType("Global Mirror Catalog");
		jp.setTaskName("basicOneStepJob");
		String resourceId = taskContext.getSessionId() + "_" + 1101;
		jp.setResourceId(resourceId);
		jp.setWeight(1);
		jp.setTaskExecutorType("PROTECTION_GM_CATALOG_TASK");
		jobParams.add(jp);
		return jobParams;
	}

	private long getNewSessionId() {
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		// Keeps the thousands and replaces the last three digits with 950, for example 123456
		// becomes 123950.
		return (sessionId / 1000) * 1000 + 950;
	}

	/**
	 * Returns one STORAGE_REPLICATION_TASK per storage server whose type matches storageType,
	 * ignoring case. An empty storageType matches every server and marks the tasks as VADP
	 * replication.
	 */
	private List<JobTaskParameters> createCommonStorageReplicationJobTasks(String storageType, String subPolicyName,
			StorageReplicationProgressCollector commonStorageReplicationProgressCollector,
			String recoveryPointPk,
			Map<StorageServer, Set<VolumeInfo>> commmonVolumesToProtect) {
		List<JobTaskParameters> jobParams = new ArrayList<>();
		JobTaskParameters jp = new JobTaskParameters();
		
		String subPolicySubType = storageType;
		
		for (Map.Entry<StorageServer, Set<VolumeInfo>> serverAndVolumes : commmonVolumesToProtect.entrySet()) {
			StorageServer storageServer = serverAndVolumes.getKey();

			// Servers of other storage types are skipped without a task.
			if (!storageType.isEmpty() && !storageServer.getStorageType().equalsIgnoreCase(storageType)) {
				continue;
			}

			Set<VolumeInfo> volumes = serverAndVolumes.getValue();
			List<String> vols = new ArrayList<>();
			Map<String, ReplicationSourceInfo> nodeVolMap = new HashMap<>();
			jp = new JobTaskParameters();
			
			for (VolumeInfo volumeInfo : volumes) {
				
				// VADP target volumes that were not snapshotted are left out. A server whose
				// volumes are all left out still gets a task, with an empty volume list.
				if (volumeInfo.IsVadpTargetVolume() && !volumeInfo.isSnapshotted()) {
					logger.info("Skipping volume " + volumeInfo.getName() + " from replication because it is not protected");
					continue;
				}
				
				logger.info("Need to replicate volume: "
						+ volumeInfo.getName()
						+ " server: "
						+ storageServer.getName()
						+ " using "
						+ subPolicyName
						+ " of type "
						+ subPolicySubType);

				// Tags the VolumeInfo objects held in the job context, so later readers see the
				// replication sub policy that claimed them.
				volumeInfo.setSubPolicyName(subPolicyName);
				volumeInfo.setSubPolicyType("REPLICATION");
				volumeInfo.setSubPolicySubType(subPolicySubType);
				
				StorageVolume storageVolume = volumeInfo.getStorageVolume();
				PluginStorageCatalogVolume storageCatalogVolume = storageVolume
						.getCatalogObject();
				vols.add(storageCatalogVolume.getPrimaryKey());
				logger.info("Id and name of servers:"
						+ storageServer.getId()
						+ ":"
						+ storageServer.getName()
						+ ":"
						+ storageCatalogVolume.getPrimaryKey());
				
				// Registers each volume with the shared collector, which is published in the job
				// context for replication progress.
				StorageReplicationProgressCollector.SourceInfo sourceInfo = new StorageReplicationProgressCollector.SourceInfo();
				sourceInfo.setSourceNodeId(storageServer.getId());
				sourceInfo.setSourceNodeName(storageServer.getName());
				sourceInfo.setVolumeName(storageCatalogVolume.getName());
				sourceInfo.setVolumePk(storageCatalogVolume.getPrimaryKey());
				commonStorageReplicationProgressCollector
						.addReplicationVolume(sourceInfo, volumeInfo);
			}
			// Each task's map holds exactly one entry, keyed by its own server id.
			ReplicationSourceInfo replicationInfo = new ReplicationSourceInfo(
					storageServer.getId(), vols);
			nodeVolMap.put(storageServer.getId(), replicationInfo);
			jp.setJobsessionId(taskContext.getSessionId());
			if(storageType.isEmpty()) {
				jp.setTaskType("Replicate VADP(" + storageServer.getName() + ")");
				jp.setParameter("VADP_REPLICATION", true);
			} else {
				jp.setTaskType("Replicate(" + storageServer.getName() + ")");
				jp.setParameter("VADP_REPLICATION", false);
			}
			jp.setTaskName("basicOneStepJob");
			// For example, session 500, server key "abc" and index 0 give "500_abc_0"; the index
			// is a field, so it keeps counting across calls within one build.
			String resource_Id = taskContext.getSessionId() + "_"
					+ storageServer.getCatalogObject().getPrimaryKey() + "_"
					+ resourceIdIndex++;
			jp.setResourceId(resource_Id);
			jp.setWeight(1);
			
			// The sub policy id is looked up with the name passed in, which for the VADP pass is
			// the VM copy replication child.
			String subPolicyId = swfPolicyInfo != null ? swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName) : null;
			// Falls back to the job helper when there is no workflow info or it has no id for this
			// name.
			if (subPolicyId == null) {
				subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
			}
			jp.setParameter("subpolicyId", subPolicyId);
			jp.setTaskExecutorType("STORAGE_REPLICATION_TASK");
			jp.setParameter("STORAGE_ID", storageServer.getId());
			jp.setParameter("STORAGE_TYPE", storageServer.getStorageType());
			jp.setParameter("SOURCE_NODEID", storageServer.getId());
			jp.setParameter("SOURCE_NODENAME", storageServer.getName());
			jp.setParameter("REPLICATION_TASKID", storageServer.getId());
			jp.setParameter("subpolicyType", "REPLICATION");
			jp.setParameter("subpolicyName", subPolicyName);
			jp.setParameter("subpolicySubType", subPolicySubType);
			// A consistency group is enabled when the server cannot replicate single volumes or
			// when the context requires one.
			if (!storageServer.supportsVolumeReplication()
					|| ProtectionUtils.isConsistenyGroupRequired(taskContext)) {
				jp.setParameter("CG_ENABLED", true);
			} else {
				jp.setParameter("CG_ENABLED", false);
			}
			// The key joins the constant, the sub policy id and the server id with no separator,
			// for example ids "sp1" and "srv2" give the constant followed by "sp1srv2".
			taskContext.getJobsessionContext().setProperty(
					"JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES" + subPolicyId
							+ storageServer.getId(), nodeVolMap);
			// All tasks of one build share this recovery point key with the catalog task.
			jp.setParameter("recoveryPointPk", recoveryPointPk);
			jp.setParameter("PARAMETER_USE_NEWSESSIONID", true);
			jobParams.add(jp);
		}
		
		return jobParams;
	}
	
	/**
	 * Both maps are read from the job context through unchecked casts; their contents are not
	 * verified.
	 */
	private List<JobTaskParameters> getCommonStorageReplicationJobTaskParameters() {
		Map<StorageServer, Set<VolumeInfo>> commmonVolumesToProtect = (Map<StorageServer, Set<VolumeInfo>>) taskContext
				.getJobsessionContext().getProperty(
						"JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT");
		Map<StorageServer, Set<VolumeInfo>> vadpVolumesToProtect = (Map<StorageServer, Set<VolumeInfo>>) taskContext
				.getJobsessionContext().getProperty(
						"JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT");
		List<JobTaskParameters> jobParams = new ArrayList<>();
		
		// A new collector is made per build and published before the replication tasks fill it.
		StorageReplicationProgressCollector commonStorageReplicationProgressCollector = new StorageReplicationProgressCollector();
		taskContext.getJobsessionContext().setProperty(
				"PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER",
				commonStorageReplicationProgressCollector);

		EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		// Replaces the context session id with the derived one, which then feeds the recovery
		// point GUID.
		sessionId = getNewSessionId();

		// The GUID comes from the policy name plus id and from the policy type plus derived
		// session id, so the same policy and session always give the same key.
		String recoveryPointPk = GuidGenerator.generateGUID(policy.getName() + policy.getId(), policy.getType() + sessionId);

		// The replication catalog task is always the first element of the returned list.
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(taskContext.getSessionId());
		jp.setTaskType("Replication Catalog");
		jp.setTaskName("basicOneStepJob");
		String resourceId = taskContext.getSessionId() + "_" + 1102;
		jp.setResourceId(resourceId);
		jp.setWeight(1);
		jp.setTaskExecutorType("PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK");
		
		if (isCommonStorageVmCopyBackupWithReplication()) {
			jp.setParameter("VADP_REPLICATION", true);
		}
		jp.setParameter("recoveryPointPk", recoveryPointPk);
		jobParams.add(jp);

		// Restarts resource id numbering for the replication tasks of this build.
		resourceIdIndex = 0;
		
		
		List<String> requestedTypes = new ArrayList<>();
		requestedTypes.add("REPLICATION");

		// Non-workflow policies have a single storage type, the subtype of the field's sub policy.
		List<String> commonStorageTypes = swfPolicyInfo != null ? swfPolicyInfo.getCommonStorageSubPolicySubTypes(requestedTypes)
				: Collections.singletonList(jobHelper.getSubPolicySubType(this.subPolicyName));
		
		for (String storageType: commonStorageTypes) {

			// Each storage type uses its own snapshot sub policy name; the local shadows the
			// field.
			String subPolicyName = swfPolicyInfo != null ? swfPolicyInfo.getCommonStorageSnapshotSubPolicyName(storageType) : this.subPolicyName;
			List<JobTaskParameters> jobTasks = createCommonStorageReplicationJobTasks(storageType,
					subPolicyName, commonStorageReplicationProgressCollector, recoveryPointPk,
					commmonVolumesToProtect);
			jobParams.addAll(jobTasks);
		}
		
		if (isCommonStorageVmCopyBackupWithReplication()) {
			// Kept in a local so the field stays as set in beforeExecution for
			// getProtectionTaskInfoPrimaryKey and performVmSnapshots.
			String vmCopyReplicationSubPolicyName = getVmCopyCommonStorageReplicationSubPolicyName();
			
			// VADP pass: the empty storage type takes every server in the VADP volume map.
			List<JobTaskParameters> jobTasks = createCommonStorageReplicationJobTasks("",
					vmCopyReplicationSubPolicyName, commonStorageReplicationProgressCollector, recoveryPointPk,
					vadpVolumesToProtect);
			jobParams.addAll(jobTasks);
		}

		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// Gets a helper from the factory again instead of using the one saved in beforeExecution.
		LifeCyclePolicyHelper policyHelper = this.policyHelperFactory
				.getLifeCyclePolicyHelper(null, null);
		Object objStatus = taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_SNAPSHOT_TASK_STATUS");
		// A status stored by name in the job context overrides the one passed in; valueOf throws
		// if the name is not an XSBStatus constant.
		if (objStatus != null && objStatus instanceof String) {
			status = XSBStatus.valueOf((String) objStatus);
		}
		String eMsg = null;
		// The presence of this property alone marks the task FAILED, overriding even the stored
		// status.
		if (taskContext.getJobsessionContext().getProperty(
				"SKIP_JOB_POSTSCRIPT") != null) {
			eMsg = "Script failed";
			status = XSBStatus.FAILED;
		}
		policyHelper.stopTask(taskContext, status, eMsg,
				getProtectionTaskInfoPrimaryKey());
	}

	/**
	 * Also writes the sub policy name, type and subtype into the task parameters for workflow
	 * policies; for other policies it only reads the name property.
	 */
	private void getSubPolicyNameAndType() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext
				.getJobsessionContext())) {
			swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
					.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			subPolicyName = swfPolicyInfo.getAnySubPolicyName();

			taskContext.getParameters().setParameter("subpolicyName",
					subPolicyName);
			taskContext.getParameters().setParameter("subpolicyType",
					swfPolicyInfo.getAnySubPolicyType());
			taskContext.getParameters().setParameter(
					"subpolicySubType",
					swfPolicyInfo.getSubPolicySubType(subPolicyName));
		} else {
			this.subPolicyName = (String) taskContext.getJobsessionContext()
					.getProperty("subpolicyName");
		}
	}
	
	/**
	 * For workflow policies this returns the first child of the VM copy sub policy in the map's
	 * iteration order, and throws when there are no children.
	 */
	private String getVmCopyCommonStorageReplicationSubPolicyName() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			String vmCopySubPolicyName = getVmCopySubPolicyName();
			Map<String, String> childPolicies = jobHelper.getChildren(vmCopySubPolicyName);
			if (childPolicies.size() > 0) {
				Iterator iterator = childPolicies.entrySet().iterator();
				if (iterator.hasNext()) {
					Map.Entry<String, String> childPolicyEntry = (Map.Entry<String, String>)iterator.next();
					return childPolicyEntry.getKey();
				}
			}
			throw new XSBException("No vm copy replication subpolicy found");
		} else {
			return (String) taskContext.getJobsessionContext().getProperty("subpolicyName");
		}
	}
	
	/**
	 * Non-workflow policies use the context's subpolicyName for both the VM copy and its
	 * replication.
	 */
	private String getVmCopySubPolicyName() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext
				.getJobsessionContext())) {
			return swfPolicyInfo.getVMCopySubPolicyName();
		} else {
			return (String) taskContext.getJobsessionContext().getProperty(
					"subpolicyName");
		}
	}

	private boolean isCommonStorageReplicationBackup() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext
				.getJobsessionContext())) {
			return swfPolicyInfo.isCommonStorageReplicationBackup();
		} else {
			return PolicyUtils.isCommonStorageReplicationBackup(jobHelper,
					subPolicyName);
		}
	}
	
	/**
	 * Only workflow policies can be replication-only; for others, process always catalogs.
	 */
	private boolean isReplicationOnlyBackup() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext
				.getJobsessionContext())) {
			return swfPolicyInfo.isReplicationOnlyBackup();
		} else {
			return false;
		}
	}
	
	/**
	 * True only for a workflow policy with a VMCOPY common storage backup whose VM copy sub policy
	 * has at least one child.
	 */
	public boolean isCommonStorageVmCopyBackupWithReplication() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext
				.getJobsessionContext())) {
			if (swfPolicyInfo.isCommonStorageBackup("VMCOPY")) {
				String vmCopySubPolicyName = swfPolicyInfo
						.getVMCopySubPolicyName();
				if (jobHelper.getChildren(vmCopySubPolicyName).size() > 0) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	private void performVmSnapshots() {
		PolicyUtils.VmSnapshotPolicyOptions vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, jobHelper, this.subPolicyName);
		TaskStatusUpdater statusUpdater = (TaskStatusUpdater)taskContext.getJobsessionContext().getProperty("STATUS_UPDATER");
		
		// When the policy options do not ask for VM snapshots, nothing below runs, including the
		// VM flag changes in removeNonReplicationVms.
		if (!vmSnapshotPolicyOptions.isTakeSnapshot()) {
			return;
		}
		
		// The snapshot is named after the replication sub policy; for a storage workflow that is
		// not the sub policy held in the field.
		String subPolicyName = swfPolicyInfo != null ? swfPolicyInfo.getCommonStorageReplicationSubPolicyName() : this.subPolicyName;
		String subPolicyId = swfPolicyInfo != null ? swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName) : jobHelper.getSubPoilicyId(subPolicyName);
		
		// The name combines the sub policy id, its label and the policy identity (see
		// getVmSnapshotName).
		String vmSnapshotName = getVmSnapshotName(subPolicyId, subPolicyName);
		String snapshotLabel = getSnapshotLabel(subPolicyName);
		String snapshotDesc = getVmSnapshotDescription();
		VmSnapshotHandler.VmSnapshotNameOptions vmSnapshotNameOptions = new VmSnapshotHandler.VmSnapshotNameOptions
				(vmSnapshotName, snapshotLabel, snapshotDesc);
		
		vmSnapshotHandler.setStatusUpdater(statusUpdater);
		
		// Must run before performVmSnapshots so the handler sees the cleared snapshots and the
		// protectable flags.
		removeNonReplicationVms();
		vmSnapshotHandler.performVmSnapshots(vmsToBackup, vmSnapshotPolicyOptions, vmSnapshotNameOptions, taskContext);
	}
	
	/**
	 * Clears every VM's snapshot and marks VMs as not protectable by snapshot when their sub
	 * policy subtype is null or not one of the replication subtypes. This method is only reached
	 * for common storage replication, so the list is filled.
	 */
	private void removeNonReplicationVms() {
		List<String> subPolicySubTypes = new ArrayList<>();
		if (isCommonStorageReplicationBackup()) {
			List<String> requestedTypes = new ArrayList<>();
			requestedTypes.add("REPLICATION");

			List<String> commonStorageSubTypes = swfPolicyInfo != null ? swfPolicyInfo.getCommonStorageSubPolicySubTypes(requestedTypes)
					: Collections.singletonList(jobHelper.getSubPolicySubType(this.subPolicyName));
			subPolicySubTypes.addAll(commonStorageSubTypes);
		}
		
		for (Map.Entry<String, Set<SourceVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
			Set<SourceVmInfo> vms = vCenterVms.getValue();
			for (SourceVmInfo vm : vms) {
				vm.setVmSnapshot(null);
				String vmSubPolicySubType = vm.getSubPolicySubType();
				if (vmSubPolicySubType == null || !subPolicySubTypes.contains(vmSubPolicySubType)) {
					vm.setProtectableBySnapshot(false);
				}
			}
		}
	}
	
	/**
	 * Builds the name from the sub policy id, the snapshot label, the policy id and name, and the
	 * vmware storage type name.
	 */
	private String getVmSnapshotName(String subPolicyId, String subPolicyName) {
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, getSnapshotLabel(subPolicyName), policyDTO.getId().longValue(), policyDTO.getName(), ProtectionServiceProviderUtils.StorageTypeForUniquetId.vmware.name());
	}
	
	private String getSnapshotLabel(String subPolicyName) {
		return PolicyUtils.getSnapshotLabel(jobHelper, subPolicyName);
	}
	
	private String getVmSnapshotDescription() {
		// Formats the description in the log locale with the policy name and id as arguments.
		return messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_SNAPSHOT_DESCRIPTION, new Object[]{policyDTO.getName(), policyDTO.getId()});
	}
}
