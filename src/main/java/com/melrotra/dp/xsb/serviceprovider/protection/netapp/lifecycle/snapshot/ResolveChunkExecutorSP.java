/*
 * Turns a snapshot sub-policy's source selection into NetApp nodes and vservers, then builds one
 * snapshot task's parameters for each of them. beforeExecution reads the sub-policy parameters,
 * logs in as the run-as user, loads the source selection and builds a resolver, then posts a
 * "processing" status. next runs the resolution a single time and yields one marker item, or null
 * if resolution failed; process rejects an empty result, and consume builds the task parameters.
 * afterExecution records a summary that includes any resolution failure. The calls must come in
 * this order, because sourceNodes is only filled in by next.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle.snapshot;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so per-task state such as the processed flag
 * and the lists is not shared between tasks.
 */
@Component("netappProtectionResolveChunkExecutorSP")
@Scope("prototype")
public class ResolveChunkExecutorSP implements ChunkExecutor {
	private static final Logger logger = LoggerFactory
			.getLogger(ResolveChunkExecutorSP.class);

	private TaskContext taskContext;
	/**
	 * Makes next resolve only on its first call; every later call returns null, which yields no
	 * further items.
	 */
	private boolean processed = false;

	@Autowired
	private AuthService authService;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;

	List<Object> sourceSelection;
	private ProtectionJobHelper jobHelper;
	private SummaryTaskInfo sti;

	private String subPolicyType;
	private String subPolicySubType;
	private String subPolicyName;
	private String subPolicyId;
	private String subPolicyLabel;
	/**
	 * Holds at most the single "SOURCE_NODE_RESOLUTION" entry written by next; it is handed to the
	 * summary in afterExecution, even when empty.
	 */
	private final Map<String, String> failedObjects = new HashMap<String, String>();

	private TaskStatusUpdater taskStatusUpdate;

	private ProtectionSourceSpecResolver sourceSpecResolver;
	/**
	 * Null until getTasks runs; after that it holds only nodes with no vservers, because getTasks
	 * removes nodes that have vservers.
	 */
	private List<NetAppProviderNode> sourceNodes;
	 private final List<NetappVserver> sourceVservers = new ArrayList<NetappVserver>();
	 /**
	  * Maps a vserver primary key to the node it was resolved under; the status text and the task
	  * parameters read the node name and id from here.
	  */
	 private final Map<String, NetAppProviderNode> vserverNodes = new HashMap<String, NetAppProviderNode>();

	/**
	 * Print the task log start
	 */
	void printTaskResolveStart() {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.PROTECTION_SUBPOLICY_NAME);
		taskStatusUpdate.setStatus(key, subPolicyLabel);

		key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.PROTECTION_RESOLVE_JOBDEF);
		String value = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.PROTECTION_STATUS_PROCESSING);
		taskStatusUpdate.setStatus(key, value);

		// The entries set above only appear once this update is sent.
		taskStatusUpdate.sendStatusUpdate();
	}

	/**
	 * Print the task log end
	 */
	void printTaskResolveEnd() {

		String key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.PROTECTION_RESOLVE_JOBDEF);
		// Drops the "processing" entry added in printTaskResolveStart so the status shows the
		// resolved targets instead.
		taskStatusUpdate.removeEntry(key);

		key = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.PROTECTION_RESOLVED_NODES);
		List<String> nodes = new ArrayList<String>();
		for (NetAppProviderNode node : sourceNodes)
			nodes.add(node.getName());
		// For example, node n2 plus vserver vs1 on node n1 gives the text "n2,vs1(n1)".
		for (NetappVserver vserver : sourceVservers)
			nodes.add(vserver.getName() + "("
					+ vserverNodes.get(vserver.getPrimaryKey()).getName() + ")");

		taskStatusUpdate.setStatus(key,
				StringUtils.join(nodes.toArray(), ","));
		taskStatusUpdate.sendStatusUpdate();

	}
	
	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		taskStatusUpdate = new TaskStatusUpdater(context);

		subPolicyType = (String)taskContext.getParameters().getParameter("subpolicyType");
		subPolicySubType = (String)taskContext.getParameters().getParameter("subpolicySubType");
		subPolicyName = (String)taskContext.getParameters().getParameter("subpolicyName");
		subPolicyId = (String)taskContext.getParameters().getParameter("subPolicyId");
		subPolicyLabel = (String)taskContext.getParameters().getParameter("subpolicylabel");
		// A missing label falls back to the sub-policy name, so the status line always shows
		// something.
		if (subPolicyLabel == null)
			subPolicyLabel = subPolicyName;

		sti = new SummaryTaskInfo(taskContext.getTaskId(), context
				.getParameters().getTaskType());

		// jobHelper must be set before getSourceSelection, which reads it.
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");

		// Login as the user
		SessionIdentifier session = authService
				.loginAsUser(taskContext.getJobsessionContext()
						.getRunAsUserContext());
		// Throws InvalidPolicyDefinitionException if the selection is null, which stops
		// beforeExecution before the resolver is built or any status is sent.
		getSourceSelection();
		sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(
				sourceSelection, session.getID(), taskContext
						.getJobsessionContext().getRunAsUserContext());
		printTaskResolveStart();
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			try {
				getTasks();
				printTaskResolveEnd();
			} catch (Exception e) {
				String msg = messageSource.getMessage(
						XSBEnv.getLogLocale(),
						LogMessages.PROTECTION_FAILED_FIND_SOURCE_NODES,
						new Object[] { e.getMessage() });
				logger.error(msg);
				failedObjects.put("SOURCE_NODE_RESOLUTION", msg);
				return null;
			}
			// A plain marker object; only whether it is null matters to process.
			return new Object();
		}
		return null;
	}

	@Override
	public Object process(Object item) {
		// A non-null item with neither nodes nor vservers means the selection resolved to nothing,
		// which is treated as an invalid policy definition.
		if (item != null && sourceNodes.size() < 1
				&& sourceVservers.size() < 1) {
			String message = messageSource
					.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " (no source selection)";
			throw new InvalidPolicyDefinitionException(message);
		}
		return item;
	}

	/**
	 * Get the basic set of task parameters that will be included in all the
	 * one-step tasks
	 */
	private JobTaskParameters getTaskParameters() {
		// These base values go into every snapshot task, so each one receives the same sub-policy
		// identity.
		JobTaskParameters jp = new JobTaskParameters();

		jp.setJobsessionId(taskContext.getSessionId());
		jp.setTaskName("basicOneStepJob");
		jp.setWeight(1);
		jp.setTaskExecutorType("NETAPP_PROTECTION_SNAPSHOT_TASK");
		jp.setParameter("subpolicyType", subPolicyType);
		jp.setParameter("subpolicySubType", subPolicySubType);
		jp.setParameter("subpolicyName", subPolicyName);
		jp.setParameter("subPolicyId", subPolicyId);
		jp.setParameter("subpolicylabel", subPolicyLabel);

		return jp;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();

		// A requested cancel returns an empty list, so no snapshot tasks are created.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return jobParams;
		}

		// One counter runs across both loops so that resource ids stay unique. With session S, a
		// node whose id is 7 gets "S_7_0", and the vserver after it with key vk gets "S_vk_1".
		int index = 0;
		for (NetAppProviderNode node : sourceNodes) {
			JobTaskParameters jp = getTaskParameters();

			jp.setTaskType("Snapshot(" + node.getName() + ")");
			jp.setResourceId(taskContext.getSessionId() + "_" + node.getId()
					+ "_" + (index++));

			jp.setParameter("SOURCE_NODEID", node.getId());
			jp.setParameter("SOURCE_NODENAME", node.getName());

			jobParams.add(jp);
		}
		for (NetappVserver vserver : sourceVservers) {
			JobTaskParameters jp = getTaskParameters();

			// A vserver task also carries its owning node's id and name, which come from
			// vserverNodes.
			jp.setTaskType("Snapshot(" + vserver.getName() + "@"
					+ vserverNodes.get(vserver.getPrimaryKey()).getName() + ")");
			jp.setResourceId(taskContext.getSessionId() + "_"
					+ vserver.getPrimaryKey() + "_" + (index++));

			jp.setParameter("SOURCE_VSERVER_PK", vserver.getPrimaryKey());
			jp.setParameter("SOURCE_VSERVER_NAME", vserver.getName());
			jp.setParameter("SOURCE_NODEID",
					vserverNodes.get(vserver.getPrimaryKey()).getId());
			jp.setParameter("SOURCE_NODENAME",
					vserverNodes.get(vserver.getPrimaryKey()).getName());

			jobParams.add(jp);
		}

		return jobParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {
		// A null status is recorded as UNKNOWN.
		sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);

		SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
		info.setFailedObjects(failedObjects);
		info.setType("RESOLUTION");

		List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
		infoList.add(info);
		sti.setAdditionalInfo(infoList);

		JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
		CommonJobLogs.jobLogEndPolicyResolution(logger,
				taskContext.getSessionId(), sti);
	}

	/**
	 * Get sourceSelection
	 */
	void getSourceSelection() {

		// The source selection is looked up by sub-policy name, not by sub-policy id.
		sourceSelection = jobHelper.getSourceSelection(subPolicyName);
		if (sourceSelection == null) {
			String message = messageSource
					.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " (source is not primary)";
			throw new InvalidPolicyDefinitionException(message);
		}

	}

	/**
	 * Get the set of tasks to be executed
	 */
	private void getTasks() {
		sourceNodes = sourceSpecResolver.getNetappNodes();

		// An explicit iterator is used so nodes can be removed during the loop without a
		// ConcurrentModificationException.
		for (Iterator<NetAppProviderNode> nItr = sourceNodes.iterator(); nItr
				.hasNext();) {
			NetAppProviderNode node = nItr.next();
			List<NetappVserver> vservers = sourceSpecResolver.getVservers(node);
			if (vservers.size() > 0) {
				for (NetappVserver vs : vservers) {
					// If the same vserver key comes back under two nodes, the later node
					// overwrites the earlier mapping.
					vserverNodes.put(vs.getPrimaryKey(), node);
				}
				// A node that has vservers is replaced by them, so snapshots are made per vserver.
				// For example, n1 with vs1 and vs2 plus n2 with no vservers leaves sourceNodes as
				// [n2] and sourceVservers as [vs1, vs2], both mapped to n1.
				nItr.remove();
				sourceVservers.addAll(vservers);
			}
		}
	}

}
