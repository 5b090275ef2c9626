/*
 * Runs a storage-workflow protection job for NetApp storage and answers job-definition events.
 * createJobTaskParameters logs in as the run-as user and builds the workflow and job helpers. It
 * picks the workflow from trigger data or the chosen action, builds the job description and
 * returns the resolve task. beforeExecution, or resumeExecution after a restart, then puts the
 * catalog provider into the session context. afterExecution runs deferred snapshot deletions,
 * sends the notification, ends the user session and writes the end log. Shared state is held in
 * this instance's fields and in session-context properties that tasks read.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.MessageContent;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.PolicyUtil;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.schema.SchemaItem;
import com.melrotra.dp.xsb.commons.schema.SchemaNameValue;
import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.JobStats;
import com.melrotra.dp.xsb.job.JobStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.CondenseReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.lucene.LuceneTemplate;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the per-job fields below are not shared
 * between jobs.
 */
@Component("netappProtectionJobExecutor")
@Scope("prototype")
public class ProtectionJobExecutorSWF implements JobExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ProtectionJobExecutorSWF.class);
    private static final String JOBURL = "http://localhost:8082/api/endeavour/job/";

    /**
     * Set by createJobTaskParameters or resumeExecution, and read by almost every other method, so
     * one of those two must run first; only the notification methods check it for null.
     */
    private JobsessionContext sessionContext;
    /**
     * Set at job creation and again on resume, and passed to the end log in afterExecution, so the
     * logged duration counts from whichever of those ran last.
     */
    private Long startTime;
    private JobOptions jobOptions;
    private ProtectionJobHelper jobHelper;
    /**
     * Filled from trigger metadata or looked up by workflow id, and used as the prefix of the
     * notification policy name.
     */
    private String swfName;
    /**
     * Taken from the first root sub-policy; it stays 0 until createJobTaskParameters runs, and
     * getJobOptions only sets a thread limit when it is above 0.
     */
    private int maxTasks = 0;
    /**
     * Built during createJobTaskParameters and applied in beforeExecution; each
     * createJobDescription call replaces it, so with several root sub-policies the last one's text
     * is kept.
     */
    private String jobDescription;

    /**
     * Compared with "failed" in sendJobNotification to decide whether mail is sent.
     */
    @Autowired
    @Value("${job.notification.status}")
    String notificationEnableStatus;

    @Autowired
    private NotificationServiceFactory notificationServiceFactory;
    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private CatalogFactory catalogFactory;
    @Autowired
    private LuceneTemplate searchIndex;
    /**
     * Created lazily and reused by beforeExecution, resumeExecution and getJobStatistics.
     */
    private ProtectionCatalogProviderContext catProvider;

    @Autowired
    private AuthService authService;

    @Autowired
    private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;


    /**
     * The resolve task is tied to this job session: its resource id is the session id as text, its
     * weight is 0, and the executor type string selects which task executor runs it.
     */
    private void createResolveJobTaskParameters(JobTaskParameters jp) {
        jp.setJobsessionId(sessionContext.getSessionId());
        jp.setTaskType("Resolve");
        jp.setTaskName("basicOneStepJob");
        jp.setResourceId(sessionContext.getSessionId().toString());
        jp.setWeight(0);
        jp.setTaskExecutorType("NETAPP_PROTECTION_RESOLVE_TASK");
    }

    /**
     * The helper's event carries the policy snapshot, the user session id and the job id, and it
     * is stored under "JOB_HELPER" for tasks to read; it needs the login result, so it must follow
     * authService.loginAsUser.
     */
    private void createNetappJobHelperInstance(SessionIdentifier sessionId) {

        JobEvent jobEvent = new JobEvent();
        jobEvent.setPolicy(sessionContext.getPolicySnapshot());
        jobEvent.setSessionId(sessionId.getID());
        EndeavourJobDTO jobDTO = new EndeavourJobDTO();
        jobDTO.setId(Long.valueOf(sessionContext.getJobId()));
        jobEvent.setJob(jobDTO);
        jobEvent.setJobUrl(JOBURL);
        jobHelper = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory, messageSource);
        sessionContext.setProperty("JOB_HELPER", jobHelper);
    }

    /**
     * The text starts with type(label), or type(name) when the label is null, followed by each
     * descendant that runs after its parent. Example: type "Backup", no label, name "sp1", one
     * child "sp2" with value "Replication" gives "Backup(sp1), Replication(sp2)".
     */
    private void createJobDescription(String subPolicyName, String subPolicyType, String subPolicyLabel) {
        List<String> subPolicies = new ArrayList<String>();
        getSubPolicies(subPolicyName, subPolicies);
        StringBuilder description = new StringBuilder();
        if (subPolicyLabel != null) {
            description.append(subPolicyType + "(" + subPolicyLabel + ")");
        } else {
            description.append(subPolicyType + "(" + subPolicyName + ")");
        }
        for (String subPolicy : subPolicies) {
            description.append(", ");
            description.append(subPolicy);
        }
        jobDescription = description.toString();
    }

    /**
     * Get all sub-policies which will be excuted for job.
     */
    private void getSubPolicies(String subPolicyName, List<String> subPolicies) {
        // Keys of the children map are sub-policy names, which are passed back into
        // isRunAfterParent and the recursive call; each value is printed in front of its key.
        Map<String, String> allSubPoliciesMap = jobHelper.getChildren(subPolicyName);
        Map<String, String> subPoliciesMap = new HashMap<String, String>();
        // Children that do not run after their parent are dropped, and so is their whole subtree,
        // since recursion only follows kept entries.
        for (Map.Entry<String, String> entry : allSubPoliciesMap.entrySet()) {
            if (jobHelper.isRunAfterParent(entry.getKey())) {
                subPoliciesMap.put(entry.getKey(), entry.getValue());
            }
        }

        // All direct children are listed before any grandchildren of this node, and order among
        // siblings follows HashMap iteration, so it is not fixed.
        for (Map.Entry<String, String> entry : subPoliciesMap.entrySet()) {
            subPolicies.add(entry.getValue() + "(" + entry.getKey() + ")");
        }
        for (Map.Entry<String, String> entry : subPoliciesMap.entrySet()) {
            getSubPolicies(entry.getKey(), subPolicies);
        }
    }

    @Override
    public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
        // Stored before anything else because the helpers and properties built below read
        // sessionContext.
        sessionContext = jobContext;
        startTime = System.currentTimeMillis();

        CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(),
                jobContext.getPolicySnapshot().getName(),
                jobContext.getPolicySnapshot().getId(), null);

        // These properties start empty for tasks to fill; SUMMARY_TASK_INFO is read back in
        // afterExecution for the end log.
        jobContext.setProperty("protectionPolicyNetapp", true);
        jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
        jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
        PolicyJobInfo jInfo = new PolicyJobInfo();
        jInfo.setPlatformURL(JOBURL);
        // This user session is kept under "userSessionId" and deleted in afterExecution.
        SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
        sessionContext.setProperty("userSessionId", sessionId);
        jInfo.setSessionId(sessionId.getID());
        StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(sessionContext.getPolicySnapshot().getSpec(), jInfo);
        sessionContext.setProperty("SWF_HELPER", swfHelper);
        createNetappJobHelperInstance(sessionId);

        String swfID;
        // Trigger metadata supplies both the workflow id and name; without it, the "actionname"
        // property is used as the id, and the name is looked up through the workflow helper.
        Object triggerData = sessionContext.getProperty("TRIGGER");
        if (triggerData != null) { // is trigger starting this job?
            @SuppressWarnings({"unchecked", "rawtypes"})
            Map<?, ?> metadata = (Map) triggerData;
            swfID = (String) metadata.get("storageworkflowid");
            swfName = (String) metadata.get("storageworkflowname");
        } else {
            String actionName = (String) sessionContext.getProperty("actionname");
            logger.info("Action name: " + actionName);
            if (actionName == null) {
                // A job started with neither trigger data nor an action name cannot choose a
                // workflow, so job creation stops here.
                throw new InvalidPolicyDefinitionException("Invalid policy : trigger without any actions");
            }
            swfID = actionName;
            swfName = swfHelper.getStorageWorkFlowName(swfID);
        }
        List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger(swfID);
        // Nothing can run without root sub-policies, so an empty list is rejected before
        // description or task building.
        if (subPolicies.size() == 0) {
            throw new InvalidPolicyDefinitionException("Invalid policy : No subpolicies to start or missing storage workflow ");
        }
        // Only the first root sub-policy's option sets the thread limit; the cast assumes each
        // entry is a Map with a "name" key.
        maxTasks = jobHelper.getMaxTasksOption((String) ((Map) subPolicies.get(0)).get("name"));


        for (Object subPolicy : subPolicies) {
            String subPolicyName = (String) ((Map) subPolicy).get("name");
            String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
            String subPolicyLabel = jobHelper.getLabel(subPolicyName);
            createJobDescription(subPolicyName, subPolicyType, subPolicyLabel);
        }
        // Plain properties serve the running session; persistent copies are kept with the session
        // for later reads.
        sessionContext.setProperty("storageworkflowname", swfName);
        sessionContext.setProperty("storageworkflowid", swfID);
        sessionContext.setPersistentProperty("storageworkflowname", swfName);
        sessionContext.setPersistentProperty("storageworkflowid", swfID);
        JobTaskParameters resolveJobTask = new JobTaskParameters();
        createResolveJobTaskParameters(resolveJobTask);
        resolveJobTask.setParameter("storageworkflowname", swfName);
        resolveJobTask.setParameter("storageworkflowid", swfID);
        // The resolve task is handed to addPreScriptJobTask, and whatever it returns is what the
        // framework receives.
        return JobAndTaskContextUtils.addPreScriptJobTask(jobContext, resolveJobTask);

    }

    @Override
    public ExecutionResult beforeExecution(JobsessionContext jobContext) {
        // The catalog provider must exist before tasks run, since they read it from the
        // "catalogProvider" property; returning null reports no result here.
        createCatalogProvider();
        jobContext.setDescription(jobDescription);
        return null;
    }

    private void createCatalogProvider() {
        if (catProvider == null) {
            // Connects to the "recovery" catalog and casts it to the VMware recovery provider; an
            // existing provider is reused rather than reconnected.
            catProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null), sessionContext, messageSource);
            catProvider.setSearchIndex(searchIndex);
        }
        // Set on every call, so a session context replaced on resume still receives the provider.
        sessionContext.setProperty("catalogProvider", catProvider);
    }

    @Override
    public ExecutionResult resumeExecution(JobsessionContext jobContext) {
        // A resumed run gets a fresh start time and an empty summary list, so the end log covers
        // only this run.
        startTime = System.currentTimeMillis();
        sessionContext = jobContext;
        sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));

        // The sub-policy details survive only as persistent properties, and are copied back into
        // plain properties for the tasks that read them.
        String subPolicyType = (String) sessionContext.getPersistentProperty("subpolicyType");
        String subPolicyName = (String) sessionContext.getPersistentProperty("subpolicyName");
        String subPolicyLabel = (String) sessionContext.getPersistentProperty("subpolicylabel");
        // A new user login replaces the earlier session, and the job helper is rebuilt with its
        // id.
        SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());

        sessionContext.setProperty("userSessionId", sessionId);
        sessionContext.setProperty("subpolicyType", subPolicyType);
        sessionContext.setProperty("subpolicyName", subPolicyName);
        sessionContext.setProperty("subpolicylabel", subPolicyLabel);

        // Clears any cancel request left on the context before work continues.
        JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
        createNetappJobHelperInstance(sessionId);
        // recreate the catalog provider and put it back into the session context
        createCatalogProvider();

        return null;
    }

    @Override
    public JobsessionContext getJobsessionContext() {
        return sessionContext;
    }

    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        // If job contains reference copy deferred snapshot deletion then execute those deletes now
        @SuppressWarnings("unchecked")
        ConcurrentHashMap<String, CondenseReq> deferrals = (ConcurrentHashMap<String, CondenseReq>) sessionContext.getProperty("JOB_CONTEXT_DEFERRED_SNAPSHOT_DELETIONS");
        // Only keys starting with this session's id are handled; entries for other sessions stay
        // in the map.
        if (deferrals != null && deferrals.size() > 0) {
            logger.info("Processing deferred deletions of reference copy snapshots");
            // Sessions opened for condensing are collected and destroyed only after every request
            // has been processed.
            Map<NetappSession, NetappProvider> sessions = new HashMap<NetappSession, NetappProvider>();
            CatalogCondense catCondense = new CatalogCondense();
            ProtectionCatalogProviderContext catalogProvider = (ProtectionCatalogProviderContext) sessionContext.getProperty("catalogProvider");
            String sessionId = "" + sessionContext.getSessionId();
            for (String key : deferrals.keySet()) {
                if (key.startsWith(sessionId)) {
                    CondenseReq cReq = deferrals.get(key);
                    logger.info("Deleting/condensing former reference copy snapshot=" + cReq.getExplicitSnapshot().getName());
                    NetappProvider provider = cReq.getProvider();
                    NetAppProviderNode providerNode = (NetAppProviderNode) cReq.getProviderNode();
                    // Each request opens its own session on the request's source vserver, with 600
                    // passed as the communication timeout.
                    NetappSession session = createNetappSession(provider, providerNode, cReq.getSrcVserverName(), 600);
                    if (!sessions.containsKey(session)) {
                        sessions.put(session, provider);
                    }
                    NetappProvCtx ctx = cReq.getCtx();
                    // The request's context is given the fresh session before the storage condense
                    // call uses it.
                    ctx.setSession(session);
                    cReq.getProvider().condense(ctx, cReq);
                    NetappSnapshot ns = cReq.getExplicitSnapshot();
                    // After storage-side condensing, the catalog record for the same snapshot is
                    // condensed through the catalog provider.
                    catCondense.condenseSnapshot(ns, catalogProvider, false, cReq.isDeferredDeletion());
                    // Removing from a ConcurrentHashMap while iterating its key set does not
                    // throw, because its iterators are weakly consistent.
                    deferrals.remove(key);
                }
            }
            for (NetappSession session : sessions.keySet()) {
                sessions.get(session).DestroySession(session);
            }
        }
        ExecutionResult result = new ExecutionResult();
        // A notification failure only downgrades the result to PARTIAL, so the session deletion
        // and end log below still run.
        try {
            sendJobNotification(status);
        } catch (Exception e) {
            result.setStatus(XSBStatus.PARTIAL);
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
            logger.error(message + e.getLocalizedMessage());
        }

        // Ends the user session opened in createJobTaskParameters or resumeExecution.
        authService.deleteSession((SessionIdentifier) sessionContext.getProperty("userSessionId"));
        CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime,
                sessionContext.getPolicySnapshot().getName(),
                (List<SummaryTaskInfo>) sessionContext.getProperty("SUMMARY_TASK_INFO"),
                status.toString());
        return result;
    }

    /**
     * Builds the session request from the node's host, credentials and name. NO_SSL is the inverse
     * of the node's SSL flag, so SSL true gives "false". The vserver is set only when a name is
     * given, and the timeout goes in as the COMMUNICATION_TIMEOUT option.
     */
    private NetappSession createNetappSession(NetappProvider netappProv, NetAppProviderNode node, String vServerName, int timeOut) {
        NetappSessionReq sessionReq = new NetappSessionReq();
        sessionReq.setHost(node.getHostAddress());
        sessionReq.setUser(node.getUsername());
        sessionReq.setPassword(node.getPassword());
        sessionReq.setLogicalHost(node.getName());
        if (vServerName != null) {
            sessionReq.setVserver(vServerName);
        }
        Map<String, String> opts = new HashMap<String, String>();
        opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
        opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
        opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(timeOut));
        sessionReq.setOptions(opts);
        return netappProv.CreateSession(sessionReq);
    }


    public void sendJobNotification(XSBStatus status) {
        if (sessionContext == null) {
            return;
        }
        EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
        // The name sent is the workflow name, "#", then the policy name, for example
        // "Gold#Nightly"; the recipient settings come from the spec's "notification" entry.
        String policyName = swfName + "#" + policy.getName();
        sendJobNotification(policyName, status.name(), (List<Object>) policy.getSpec().get("notification"));
    }

    /**
     * Builds the request, then returns early when PolicyUtil reports no notification configured
     * for it, so no subject or body is built in that case.
     */
    public void sendJobNotification(String policyName, String status, List<Object> notification) {
        if (sessionContext == null) {
            return;
        }
        Long jobsessionId = sessionContext.getSessionId();
        NotificationRequest mail = new NotificationRequest();
        mail.setJobsessionId(jobsessionId);
        mail.setPolicyName(policyName);
        mail.setStatus(status);
        if (!PolicyUtil.isNotificationConfigured(notification, mail))
            return;

        String subject = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.NOTIFICATION_SUBJECT, new Object[]{policyName, jobsessionId, status});
        mail.setSubject(subject);

        List<MessageContent> bList = new ArrayList<MessageContent>();
        // The body is the NETAPP default template, and the attachment is the job log selected by
        // the session id.
        MessageContent bodyContent = new MessageContent(MessageContent.MessageContentName.NETAPP.name(), MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name());
        bList.add(bodyContent);
        mail.setBody(bList);

        List<MessageContent> aList = new ArrayList<MessageContent>();
        MessageContent attachmentContent = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(), jobsessionId.toString());
        aList.add(attachmentContent);
        mail.setAttachment(aList);

        NotificationService notificationService = notificationServiceFactory.getService();
        // Mail is sent only when the configured status is "failed" and the job status is anything
        // other than "COMPLETED". Any other setting builds the request but sends nothing.
        if (notificationEnableStatus.equals("failed") && !status.equals("COMPLETED")) {
            notificationService.sendNotification(mail);
        }
    }

    // Methods to support EndeavorJob callbacks.
    @Override
    public void notify(JobEvent jobEvent) {
        // A new helper wraps each event, and the event string is matched exactly; CREATE sets
        // actions, CREATED creates, DELETE deletes, UPDATE sets actions and then updates, and any
        // other event does nothing.
        ProtectionJobHelperSWF job = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory, messageSource);
        if (jobEvent.getEvent().equals("CREATE")) {
            setJobActions(job, jobEvent);
        }
        if (jobEvent.getEvent().equals("CREATED")) {
            job.create();
        }
        if (jobEvent.getEvent().equals("DELETE")) {
            job.delete(jobEvent.getAdminSessionId());
        }
        if (jobEvent.getEvent().equals("UPDATE")) {
            setJobActions(job, jobEvent);
            job.update(jobEvent.getAdminSessionId());
        }
    }

    /**
     * Offers two actions built from the workflows the policy allows: start, which lets the user
     * pick a workflow, and cancel.
     */
    private void setJobActions(ProtectionJobHelperSWF job, JobEvent jobEvent) {
        PolicyJobInfo jInfo = new PolicyJobInfo();
        jInfo.setPlatformURL(JOBURL);
        jInfo.setSessionId(jobEvent.getSessionId());
        StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobEvent.getPolicy().getSpec(), jInfo);
        Map<String, String> wfs = swfHelper.getEligibleSWFs();

        Set<JobAction> jobActions = new HashSet<JobAction>();
        JobAction jobAction = getJobAction(wfs);
        jobActions.add(jobAction);
        JobAction jobActionCancel = getJobActionCancel(wfs);
        jobActions.add(jobActionCancel);
        jobEvent.getJob().updateActions(jobActions);
    }


    /**
     * The start action carries the workflow choice built by getJobActionParameters.
     */
    public final JobAction getJobAction(Map<String, String> wfs) {
        JobAction action = new JobAction();
        action.setName("start");
        action.setTitle(JobAction.CommonTitles.START);
        action.setParameters(getJobActionParameters(wfs));
        action.setActionType(JobAction.JobActionType.START);
        return action;
    }

    /**
     * The cancel action has no parameters.
     */
    public final JobAction getJobActionCancel(Map<String, String> wfs) {
        JobAction action = new JobAction();
        action.setName("cancel");
        action.setTitle(JobAction.CommonTitles.CANCEL);
        action.setActionType(JobAction.JobActionType.CANCEL);
        return action;
    }

    /**
     * Each workflow becomes a choice made from the map value and the map key. The prompt asks for
     * one required string, and the default is the first entry in the map's iteration order, or
     * none when the map is empty. The "actionname" key matches the property
     * createJobTaskParameters reads.
     */
    public Map<String, Object> getJobActionParameters(Map<String, String> wfs) {
        List<Object> nameValueList = new ArrayList<Object>();
        for (Map.Entry<String, String> entry : wfs.entrySet()) {
            nameValueList.add(new SchemaNameValue(entry.getValue(), entry.getKey()));
        }
        SchemaItem si = new SchemaItem();
        si.setType("string");
        si.setPromptText("SLA Policy");
        si.setRequired(Boolean.TRUE);
        si.setName("Start");
        si.setValues(nameValueList);
        si.setAllowMultipleValue(Boolean.FALSE);
        if (nameValueList.size() > 0) {
            si.setDefaultValue(nameValueList.get(0));
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("actionname", si);
        return parameters;
    }

    @Override
    public JobStatus inquiry(Long jobId) {
        // Returns null for any job id.
        return null;
    }

    @Override
    public JobStats getJobStatistics(JobsessionContext jobContext) {
        // Unlike createCatalogProvider, this path neither sets the search index nor stores the
        // provider in the session context, and it builds the provider from the sessionContext
        // field rather than from jobContext.
        if (catProvider == null) {
            catProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null), sessionContext, messageSource);
        }
        // The workflow helper is built with no job info here, only from the policy spec.
        StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(jobContext.getPolicySnapshot().getSpec(), null);
        List<SubPolicyStatistics> subPolicyStats = swfHelper.getSubPolicyStatistics(jobContext.getJobId(), catProvider);
        JobStats jobStatus = new JobStats();
        // A missing job id leaves the statistics' job id null instead of failing the conversion.
        jobStatus.setJobId(jobContext.getJobId() != null ? Long.valueOf(jobContext.getJobId()) : null);
        Map<String, Object> subPolicies = new HashMap<String, Object>();
        subPolicies.put("subpolicy", subPolicyStats);
        jobStatus.setStatistics(subPolicies);
        return jobStatus;
    }

    @Override
    public JobOptions getJobOptions() {
        // One options object is reused, and its settings are applied again on each call, so the
        // thread limit appears once maxTasks has been set.
        if (jobOptions == null) {
            jobOptions = new JobOptions();
        }
        jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
        if (maxTasks > 0) {
            jobOptions.setMaxThreads(maxTasks);
        }
        jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
        return jobOptions;
    }

    @Override
    public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
        // Only the post-processing action adds tasks, the post-script ones; any other or null
        // action name returns null.
        if (actionName != null && actionName.equals("JobPostProcessingAction")) {
            return JobAndTaskContextUtils.addPostScriptJobTask(sessionContext);
        }
        return null;
    }

}
