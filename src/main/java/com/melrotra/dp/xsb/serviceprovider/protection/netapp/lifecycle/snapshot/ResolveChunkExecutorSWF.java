/*
 * Turns a storage workflow's source selection into snapshot task parameters for each resolved
 * NetApp node or vserver, as a chunk-style job step. beforeExecution reads the workflow name and
 * id, the job and workflow helpers and the user session from the job session context, builds the
 * source spec resolver, connects the NetApp catalog provider and posts a "processing" status. next
 * hands out a single marker item after checking vault targets and resolving sources into
 * sourceNodes and sourceVservers. process rejects an empty resolution, and consume builds one task
 * per source for each SNAPSHOT root sub-policy and wraps the list with pre- and post-snap tasks.
 * afterExecution records a summary that is forced to FAILED when any object failed; all steps
 * share the instance fields, so this call order matters.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp.lifecycle.snapshot;

import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netappProtectionResolveChunkExecutor")
@Scope(value = "prototype")
public class ResolveChunkExecutorSWF implements ChunkExecutor
{
    private static final Logger logger = LoggerFactory.getLogger(ResolveChunkExecutorSWF.class);

    private TaskContext taskContext;
    /**
     * Makes next yield its item at most once; every later call returns null.
     */
    private boolean processed = false;
    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;

    @Autowired
    private CatalogFactory catalogFactory;
    /**
     * Connected in beforeExecution; getSvmName uses it while validating vault targets.
     */
    private Catalog netappCatalog;
    private NetappCatalogProvider provider;

    List<Object> sourceSelection;
    private ProtectionJobHelper jobHelper;
    private StorageWorkFlowHelper swfHelper;
    private SummaryTaskInfo sti;
    /**
     * The five subPolicy fields below are overwritten for each sub-policy in consume and read back
     * by getTaskParameters, so they only hold the values of the sub-policy currently being
     * expanded.
     */
    private String swfName;
    private String swfID;
    private String subPolicyType;
    private String subPolicySubType;
    private String subPolicyName;
    private String subPolicyId;
    private String subPolicyLabel;
    /**
     * Source keys that could not be resolved, mapped to a reason; any entry makes afterExecution
     * report FAILED.
     */
    private final Map<String, String> failedObjects = new HashMap<>();
    private TaskStatusUpdater taskStatusUpdate;

    private ProtectionSourceSpecResolver sourceSpecResolver;
    /**
     * Nodes without vservers after getTasks runs; stays null until then.
     */
    private List<NetAppProviderNode> sourceNodes;
    private final List<NetappVserver> sourceVservers = new ArrayList<>();
    /**
     * Maps each resolved vserver's primary key to the node it was found on; getTasks fills it
     * together with sourceVservers, so lookups for those vservers always find an entry.
     */
    private final Map<String, NetAppProviderNode> vserverNodes = new HashMap<>();

    /**
     * Publishes the workflow name and a "processing" value under the resolve-job-definition key,
     * then pushes both in one update.
     */
    void printTaskResolveStart()
    {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(),
                                              LogMessages.PROTECTION_STORAGE_WORKFLOW_NAME);
        taskStatusUpdate.setStatus(key, swfName);
        key = messageSource.getMessage(XSBEnv.getLogLocale(),
                                       LogMessages.PROTECTION_RESOLVE_JOBDEF);
        String value = messageSource.getMessage(XSBEnv.getLogLocale(),
                                                LogMessages.PROTECTION_STATUS_PROCESSING);
        taskStatusUpdate.setStatus(key, value);
        taskStatusUpdate.sendStatusUpdate();
    }

    void printTaskResolveEnd()
    {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(),
                                              LogMessages.PROTECTION_RESOLVE_JOBDEF);
        // Drops the "processing" entry set at start so the resolved results replace it.
        taskStatusUpdate.removeEntry(key);

        key = messageSource.getMessage(XSBEnv.getLogLocale(),
                                       LogMessages.PROTECTION_RESOLVED_NODES);
        List<String> nodes = new ArrayList<>();
        for (NetAppProviderNode node : sourceNodes)
        {
            nodes.add(node.getName());
        }
        for (NetappVserver vserver : sourceVservers)
        {
            // Vservers are listed with their owning node, e.g. vserver "svm1" on node "nodeA"
            // shows as "svm1(nodeA)".
            nodes.add(vserver.getName() + "(" +
                      vserverNodes.get(vserver.getPrimaryKey()).getName() + ")");
        }
        taskStatusUpdate.setStatus(key, StringUtils.join(nodes.toArray(), ","));
        if (failedObjects.size() > 0)
        {
            List<String> failedNodes = new ArrayList<>();
            List<String> failedVolumes = new ArrayList<>();
            for (Map.Entry<String, String> entry : failedObjects.entrySet())
            {
                // Failed keys are split by substring: any key containing "volume" is reported as a
                // volume, all others as nodes.
                if (entry.getKey().contains("volume"))
                    failedVolumes.add(entry.getKey());
                else
                    failedNodes.add(entry.getKey());
            }
            if (failedNodes.size() > 0)
            {
                key = messageSource.getMessage(XSBEnv.getLogLocale(),
                                               LogMessages.PROTECTION_FAILED_TO_RESOLVE_NODES);
                taskStatusUpdate.setStatus(key, StringUtils.join(failedNodes.toArray(), ","));
            }
            if (failedVolumes.size() > 0)
            {
                key = messageSource.getMessage(XSBEnv.getLogLocale(),
                                               LogMessages.PROTECTION_FAILED_TO_RESOLVE_VOLUMES);
                taskStatusUpdate.setStatus(key, StringUtils.join(failedVolumes.toArray(), ","));
            }
        }
        taskStatusUpdate.sendStatusUpdate();

    }

    @Override
    public void beforeExecution(TaskContext context)
    {
        taskContext = context;
        taskStatusUpdate = new TaskStatusUpdater(context);
        swfName = (String)(taskContext.getParameters().getParameter("storageworkflowname"));
        swfID = (String)(taskContext.getParameters().getParameter("storageworkflowid"));
        sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
        // The helper is cast to the SWF subtype, so a different object stored under "JOB_HELPER"
        // fails here with a ClassCastException.
        jobHelper = (ProtectionJobHelperSWF)taskContext.getJobsessionContext().getProperty(
                "JOB_HELPER");
        swfHelper = (StorageWorkFlowHelper)taskContext.getJobsessionContext().getProperty(
                "SWF_HELPER");
        SessionIdentifier session = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
        // Must run before the resolver is built because it fills sourceSelection; it throws if the
        // policy has no source.
        getSourceSelection();
        sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(
                sourceSelection, session.getID(), taskContext.getJobsessionContext().getRunAsUserContext());
        // The provider has to be connected before next runs validateVaultTargets, which looks up
        // SVM names through it.
        getNetappProvider();
        printTaskResolveStart();
    }

    @Override
    public Object next()
    {
        if (!processed)
        {
            processed = true;
        }
        else
        {
            return null;
        }
        // Vault targets are checked before sources are resolved, so a duplicated target stops the
        // step before any node lookup.
        try
        {
            validateVaultTargets();
            getTasks();
            printTaskResolveEnd();
            // The returned object is only a marker that resolution succeeded; consume ignores its
            // content.
            return new Object();
        }
        catch (Exception e) {
            // A policy-definition error keeps its own message; any other exception is wrapped in
            // the localized "failed to find source nodes" text.
            String msg = null;
            if (e instanceof InvalidPolicyDefinitionException)
                msg = e.getMessage();
            else
                msg = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.PROTECTION_FAILED_FIND_SOURCE_NODES,
                        new Object[] {e.getMessage()});
            logger.error(msg);
            // Recorded under a fixed key so afterExecution marks the task FAILED;
            // printTaskResolveEnd is not reached on this path.
            failedObjects.put("SOURCE_NODE_RESOLUTION", msg);
            return null;
        }
    }

    @Override
    public Object process(Object item)
    {
        // A null item passes through unchanged; a non-null item with neither nodes nor vservers
        // resolved throws.
        if (item != null)
            if (sourceNodes.size() < 1 && sourceVservers.size() < 1 )
            {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_INVALID_POLICY_DEFN) + " (no source selection)";
                throw new InvalidPolicyDefinitionException(message);
            }
        return item;
    }

    private JobTaskParameters getTaskParameters()
    {
        // Fields shared by every snapshot task; relies on consume having set the subPolicy fields
        // for the current sub-policy.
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
        jp.setParameter("storageworkflowname", swfName);
        return jp;
    }

    private List<JobTaskParameters> getSnapshotTasks()
    {
        List<JobTaskParameters> jobParams = new ArrayList<>();
        // When cancellation was requested no tasks are produced for this sub-policy.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
        {
            return jobParams;
        }
        // The counter runs across both loops so resource IDs are distinct within one call, e.g.
        // session "S1", node id 7 first gives "S1_7_0", then vserver key "vs9" gives "S1_vs9_1".
        int index = 0;
        for (NetAppProviderNode node : sourceNodes)
        {
            JobTaskParameters jp = getTaskParameters();
            jp.setTaskType("Snapshot(" + node.getName() + ")");
            jp.setResourceId(taskContext.getSessionId() + "_" + node.getId() + "_" + index++);
            jp.setParameter("SOURCE_NODEID", node.getId());
            jp.setParameter("SOURCE_NODENAME", node.getName());
            jobParams.add(jp);
        }
        for (NetappVserver vserver : sourceVservers)
        {
            JobTaskParameters jp = getTaskParameters();
            // Vserver tasks name the owning node, e.g. "Snapshot(svm1@nodeA)".
            jp.setTaskType("Snapshot(" + vserver.getName() + "@" +
                    vserverNodes.get(vserver.getPrimaryKey()).getName() + ")");
            jp.setResourceId(taskContext.getSessionId() + "_" + vserver.getPrimaryKey() + "_" + index++);
            jp.setParameter("SOURCE_VSERVER_PK", vserver.getPrimaryKey());
            jp.setParameter("SOURCE_VSERVER_NAME", vserver.getName());
            // Vserver tasks also carry the owning node's id and name, so downstream tasks always
            // get SOURCE_NODEID and SOURCE_NODENAME.
            jp.setParameter("SOURCE_NODEID", vserverNodes.get(vserver.getPrimaryKey()).getId());
            jp.setParameter("SOURCE_NODENAME", vserverNodes.get(vserver.getPrimaryKey()).getName());
            jobParams.add(jp);
        }
        return jobParams;
    }

    @Override
    public List<JobTaskParameters> consume(Object item)
    {
        // Only root sub-policies of this workflow's trigger are expanded here.
        List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger(swfID);
        List<JobTaskParameters> jobTaskParameters = new ArrayList<JobTaskParameters>();

        for (Object subPolicy : subPolicies)
        {
            // Each sub-policy is a map whose "name" entry keys the job helper's id, type, subtype
            // and label lookups.
            subPolicyName = (String)((Map)subPolicy).get("name");
            subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
            subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
            subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
            subPolicyLabel = jobHelper.getLabel(subPolicyName);

            // Sub-policies of any other type add no tasks.
            if (subPolicyType.equals("SNAPSHOT"))
            {
                jobTaskParameters.addAll(getSnapshotTasks());
            }
        }
        // The collected snapshot tasks are wrapped with pre- and post-snap tasks from the job
        // session context before being returned.
        return JobAndTaskContextUtils.addPreAndPostSnapJobTask(taskContext.getJobsessionContext(),
                jobTaskParameters);
    }

    @Override
    public void afterExecution(XSBStatus status)
    {
        // Any recorded failure overrides the incoming status; a null status is reported as
        // UNKNOWN.
        if (failedObjects.size() > 0)
            status = XSBStatus.FAILED;
        sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
        SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
        // The failure map is attached as a single "RESOLUTION" info entry of the summary.
        info.setFailedObjects(failedObjects);
        info.setType("RESOLUTION");
        List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<>();
        infoList.add(info);
        sti.setAdditionalInfo(infoList);
        JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
        CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
    }

    /**
     * Get sourceSelection from policy definition
     * @throws InvalidPolicyDefinitionException if no source selection is specified.
     */
    void getSourceSelection()
    {
        // jobHelper must already be set, which beforeExecution does before calling this.
        sourceSelection = jobHelper.getSourceSelection();
        if (sourceSelection == null)
        {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.ERROR_INVALID_POLICY_DEFN) + " (no source specified)";
            throw new InvalidPolicyDefinitionException(message);
        }
    }

    /**
     * Validate no target vault vservers are duplicated.
     *
     * @throws InvalidPolicyDefinitionException if any target vault vserver is duplicated.
     */
    private void validateVaultTargets()
    {
        Map<String, List<?>> groupedSubpolices = swfHelper.getSubpoliciesGrouped();
        // Sub-policies are grouped by workflow id; if this workflow has no group the check is
        // skipped with a log line instead of failing.
        List<Object> subPolicies = (List<Object>)groupedSubpolices.get(this.swfID);
        if (subPolicies == null)
        {
            logger.info("Failed to find subpolices for swf + " + swfID);
            return;
        }
        Set<String> targets = new HashSet<String>();
        for (Object subPolicy : subPolicies)
        {
            Map<String,Object> sp = (Map)subPolicy;
            String subPolicyName = (String)sp.get("name");
            // Only NETAPP VAULT sub-policies whose destination is a vserver with an id take part;
            // e.g. two such sub-policies both targeting id "u1" make the second one throw.
            if ("NETAPP".equalsIgnoreCase((String)sp.get("subtype")) &&
                "VAULT".equalsIgnoreCase((String)sp.get("type")))
            {
                Map<String, Object> target = swfHelper.getDestinationTarget(subPolicyName);
                if (target != null)
                {
                    String resourceType = (String)target.get("resourceType");
                    String id = (String)target.get("id");
                    if ("vserver".equalsIgnoreCase(resourceType) && id != null)
                    {
                        if (targets.contains(id))
                        {
                            // The SVM name is looked up only to make the error message readable;
                            // the uuid is used if no name is found.
                            String name = getSvmName(id);
                            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                                    LogMessages.ERROR_INVALID_POLICY_DEFN) + " (duplicated target NetApp SVM: " +
                                    name + ")";
                            throw new InvalidPolicyDefinitionException(message);
                        }
                        targets.add(id);
                    }
                }
            }
        }
    }

    private void getNetappProvider()
    {
        netappCatalog = catalogFactory.getCatalog("netapp", null);
        provider = (NetappCatalogProvider)netappCatalog.connect(null);
    }

    private String getSvmName(String uuid)
    {
        // Without a connected provider the uuid itself is returned.
        if (provider == null)
            return uuid;
        List<Object> filter = new ArrayList<>();
        // The filter is sent as the string form of a list holding one map with quoted property,
        // value and operator; with a null uuid the list stays empty.
        if (uuid != null)
        {
            Map<String,Object> obj = new HashMap<>();
            obj.put("property", "\"uuid\"");
            obj.put("value", "\"" + uuid + "\"");
            obj.put("op", "\"=\"");
            filter.add(obj); 
        }
        List<DTOBase> rps = provider.query(new NetappVserver(), filter.toString(), null, 0, 1,
                FilterCriteria.CollectionCriteria.BASEONLY.name());
        // The first returned vserver's name is used; no result falls back to the uuid.
        if (rps != null && rps.size() > 0)
        {
            DTOBase svm = rps.get(0);
            return svm.getName();
        }
        return uuid;
    }

    /**
     * Resolve each source to a list of tasks for backup
     * Filter out from nodes the vservers
     */
    private void getTasks()
    {
        // Nodes that have vservers are replaced by those vservers: e.g. node A with vservers v1
        // and v2 is removed, v1 and v2 are added and mapped to A, while node B with none stays in
        // sourceNodes.
        sourceNodes = sourceSpecResolver.getNetappNodes();
        Iterator<NetAppProviderNode> nItr = sourceNodes.iterator();
        while (nItr.hasNext())
        {
            NetAppProviderNode node = nItr.next();
            List<NetappVserver> vservers = sourceSpecResolver.getVservers(node);
            if (vservers.size() > 0)
            {
                for (NetappVserver vs : vservers)
                    vserverNodes.put(vs.getPrimaryKey(), node);
                // Removing through the iterator keeps the loop valid while sourceNodes shrinks.
                nItr.remove();
                sourceVservers.addAll(vservers);
            }
        }
        // Resolver failures are merged in so printTaskResolveEnd and afterExecution report them.
        failedObjects.putAll(sourceSpecResolver.getFailedSourceSelections());
    }
}
