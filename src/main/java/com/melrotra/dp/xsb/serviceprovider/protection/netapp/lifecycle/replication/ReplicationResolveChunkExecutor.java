/*
 * Resolves a replication sub-policy into one replication task per source volume. beforeExecution
 * reads the sub-policy parameters from the task context, takes the catalog provider and job helper
 * from the job session context, and collects source volumes from the parent sub-policy's catalog
 * task records: protected volumes when the parent is SNAPSHOT or VMCOPY, otherwise target volumes
 * of replicated snapshots. It then posts a processing status; next yields one placeholder item,
 * process passes it through, and consume turns the collected volumes into JobTaskParameters for
 * the NETAPP_PROTECTION_REPLICATION_TASK executor. afterExecution records the outcome as summary
 * task info and logs the end of policy resolution.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle.replication;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidAttemptToStarttheJob;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.type.NetappReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netappProtectionReplicationResolveChunkExecutor")
@Scope("prototype")
public class ReplicationResolveChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ReplicationResolveChunkExecutor.class.getSimpleName());

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private AuthService authService;

	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;
	private TaskContext taskContext;
	private boolean processed = false;
	private ProtectionJobHelper jobHelper;
	private ProtectionCatalogProviderContext catalogProvider;
	/**
	 * Source volumes collected in beforeExecution and read by consume; it starts empty and is only
	 * appended to.
	 */
	private final List<ProtectionTaskInfo.VolumeInfo> protectedVolumes = new ArrayList<>();
	private final List<NetappReplicationInfo> replcatedVolumes = new ArrayList<>();
	private Map<String, String> tasks;

	private String subPolicyName;
	private String subPolicyId;
	private String subPolicyType;
	private String subPolicySubType;
	private String subPolicyLabel;
	private SummaryTaskInfo sti;

	private String policyName;

	private String parentSubPolicyName;
	private String parentSubPolicyType;

	/**
	 * Counter appended to each resource id so ids stay distinct even when two volumes give the
	 * same source path; it keeps counting across calls on this instance.
	 */
	private int index = 0;
	private TaskStatusUpdater taskStatusUpdate;
	private String swfName;

	/**
	 * Gathers every protected volume of every catalog task instance of the parent sub-policy in
	 * this job, and throws InvalidAttemptToStarttheJob when none is found, which ends
	 * beforeExecution before any status is posted.
	 */
	private void getSourceInfofromVolume() {
		// parent is snapshot or VMCOPY
		List<ProtectionTaskInfo> tasks = catalogProvider
				.getAllTaskInstances(taskContext.getJobsessionContext().getJobId(), parentSubPolicyName);
		for (ProtectionTaskInfo task : tasks) {
			List<ProtectionTaskInfo.VolumeInfo> pVols = task.getProtectedVolumes();
			if (pVols != null && pVols.size() > 0) {
				protectedVolumes.addAll(pVols);
			}
		}

		if (protectedVolumes == null || protectedVolumes.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_STATE)
					+ " (source volume info not found in catalog)";
			throw new InvalidAttemptToStarttheJob(message);
		}
	}

	/**
	 * Takes, from each catalog task instance of the parent sub-policy that is not logically
	 * deleted, the target volume of its first replicated snapshot only; for example three live
	 * tasks that each have replicas give three volumes. Throws InvalidAttemptToStarttheJob when no
	 * volume results.
	 */
	private void getSourceInfofromReplica() {
		// parent is a replication sub-policy: use the target volumes of its replicated snapshots
		List<ProtectionTaskInfo> tasks = catalogProvider
				.getAllTaskInstances(taskContext.getJobsessionContext().getJobId(), parentSubPolicyName);
		for (ProtectionTaskInfo task : tasks) {
			if (!task.isLogicalDelete()) {
				List<ProtectionTaskInfo.ReplicatedSnapshot> rSnaps = task.getReplicatedSnapshots();
				if (rSnaps != null && rSnaps.size() > 0) {
					protectedVolumes.add(rSnaps.get(0).getTargetVolume());
				}

			}
		}
		if (protectedVolumes == null || protectedVolumes.size() == 0) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_STATE)
					+ " (source task info not found in catalog)";
			throw new InvalidAttemptToStarttheJob(message);
		}
	}

	/**
	 * Must run after jobHelper and catalogProvider are set, since it uses both. The sub-policy
	 * label falls back to the sub-policy name, and the parent's type picks the source: SNAPSHOT or
	 * VMCOPY (exact, case-sensitive match) reads volumes, any other type reads replicas.
	 */
	private void getSourceInformation() {
		policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
		subPolicyId = (String) taskContext.getParameters().getParameter("subPolicyId");
		subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
		subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
		subPolicyLabel = jobHelper.getSubPolicyLabel(subPolicyName);
		if (subPolicyLabel == null) {
			subPolicyLabel = subPolicyName;
		}

		parentSubPolicyName = jobHelper.getParentSubPolicyName(subPolicyName);
		parentSubPolicyType = jobHelper.getSubPolicyType(parentSubPolicyName);
		if (parentSubPolicyType.equals("SNAPSHOT") || parentSubPolicyType.equals("VMCOPY")) {
			getSourceInfofromVolume();
		} else {
			getSourceInfofromReplica();
		}
	}

	/**
	 * Posts the sub-policy label, or the name when the label is null, plus a processing entry
	 * under the resolve-job-definition key. Because getSourceInformation has already replaced a
	 * null label with the name, the label is null here only when the name is too.
	 */
	void printTaskResolveStart() {
		String key;
		String value;
		if (subPolicyLabel == null) {
			key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_NAME);
			taskStatusUpdate.setStatus(key, subPolicyName);
		} else {
			key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_LABEL);
			taskStatusUpdate.setStatus(key, subPolicyLabel);
		}
		key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_RESOLVE_JOBDEF);
		value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);
		taskStatusUpdate.setStatus(key, value);
		taskStatusUpdate.sendStatusUpdate();
	}

	/**
	 * Replaces the processing entry with the list of selected volumes, each written as name or
	 * name(vserver) and joined with commas, for example vol1(vs1),vol2.
	 */
	void printTaskResolveVolumes() {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_RESOLVE_JOBDEF);
		taskStatusUpdate.removeEntry(key);
		key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SELECTED_VOLUMES);
		int i = 0;
		String volumes[] = new String[protectedVolumes.size()];
		for (ProtectionTaskInfo.VolumeInfo vol : protectedVolumes) {
			if (vol.getVserver() == null) {
				volumes[i++] = vol.getVolumeName();
			} else {
				volumes[i++] = vol.getVolumeName() + "(" + vol.getVserver() + ")";
			}
		}

		taskStatusUpdate.setStatus(key, StringUtils.join(volumes, ","));
		taskStatusUpdate.sendStatusUpdate();
	}

	@Override
	public void beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		taskStatusUpdate = new TaskStatusUpdater(taskContext);
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");

		this.catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
				.getProperty("catalogProvider");
		this.jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		getSourceInformation();
		printTaskResolveStart();
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		}

		return null;
	}

	@Override
	public Object process(Object inItem) {
		return inItem;
	}

	/**
	 * Builds one one-step task per collected volume, in list order, after posting the volume list.
	 */
	private void getReplicatedTasks(List<JobTaskParameters> jobParams) {
		printTaskResolveVolumes();
		for (ProtectionTaskInfo.VolumeInfo vol : protectedVolumes) {
			// Source path is volume@node, with :vserver added when a vserver is known; for example
			// vol1 on node n1 in vserver vs1 gives vol1@n1:vs1, and with session S1 and index 0
			// the resource id becomes S1_vol1@n1:vs1_0.
			String srcPath = vol.getVolumeName() + "@";
			if (vol.getVserver() != null) {
				srcPath += vol.getNode() + ":" + vol.getVserver();
			} else {
				srcPath += vol.getNode();
			}
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(taskContext.getSessionId());
			jp.setTaskType(subPolicyType + "(" + srcPath + ")");
			jp.setTaskName("basicOneStepJob");
			jp.setResourceId(taskContext.getSessionId() + "_" + srcPath + "_" + (index++));
			jp.setWeight(1);
			jp.setTaskExecutorType("NETAPP_PROTECTION_REPLICATION_TASK");
			// Passes the source volume's primary key, this task's sub-policy fields and the
			// storage workflow name on to each new task.
			jp.setParameter("REPLICATION_SOURCE_VOLUME_PK", vol.getVolumePk());
			jp.setParameter("subpolicyType", subPolicyType);
			jp.setParameter("subpolicySubType", subPolicySubType);
			jp.setParameter("subpolicyName", subPolicyName);
			jp.setParameter("subpolicylabel", subPolicyLabel);
			jp.setParameter("storageworkflowname", swfName);
			jobParams.add(jp);
		}
	}

	@Override
	public List<JobTaskParameters> consume(Object unchangedObject) {
		List<JobTaskParameters> jobParams = new ArrayList<>();
		// All task creation happens here rather than in process, which only passes the placeholder
		// through.
		getReplicatedTasks(jobParams);
		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// A null status is recorded as UNKNOWN so the summary always carries a result.
		sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
		JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
		CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
	}

}
