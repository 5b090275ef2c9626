/*
 * Starts and resumes a storage workflow protection job. It logs in as the job's run-as user,
 * builds the job helper and workflow helper, and records the chosen workflow, its root
 * sub-policies and a job description in the session context, then hands back a resolve task.
 * createJobTaskParameters, or resumeExecution on a resumed run, has to run before the other
 * lifecycle methods, because they read the sessionContext field and the context properties it
 * stores. The lifecycle ends in afterExecution, which sends a status notification and deletes the
 * login session. notify and the getJobAction methods build the start and cancel actions that a
 * policy's job offers.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.MessageContent;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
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
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Protection Job Executor class for storage workflow policies.
 */
@Component("protectionJobExecutor")
@Scope("prototype")
public class ProtectionJobExecutorSWF implements
		JobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionJobExecutorSWF.class);
	/**
	 * Set by createJobTaskParameters or resumeExecution, and read by every later lifecycle method,
	 * so none of them can run first.
	 */
	private JobsessionContext sessionContext;
	private Long startTime;
	private JobOptions jobOptions;
	/**
	 * Built by createVmwareJobHelperInstance and also stored in the context under "JOB_HELPER";
	 * the sub-policy lookups and getSubPolicies need it to exist.
	 */
	private ProtectionJobHelper jobHelper;
	/**
	 * Made once, lazily, by createCatalogProvider or getJobStatistics, then reused for the life of
	 * this prototype-scoped instance.
	 */
	private ProtectionCatalogProviderContext vCatProvider;

	/**
	 * Holds the description built for the last root sub-policy handled, because each call to
	 * createJobDescription replaces it.
	 */
	private String jobDescription;

	private String swfID;
	private String swfName;
	/**
	 * Gains one entry for each root sub-policy every time createJobTaskParameters or
	 * resumeExecution runs on this instance.
	 */
	private SWFPolicyInfo swfPolicyInfo = new SWFPolicyInfo();
	/**
	 * Comes from the last root sub-policy's max-tasks option; zero leaves getJobOptions without a
	 * thread limit.
	 */
	private int replicationMaxTasks = 0;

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
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;

	@Autowired
	private AuthService authService;

	/**
	 * Fills in a weight-0 resolve task whose resource id is the job session id as a string, then
	 * writes the three policy description lines to the job log.
	 */
	private void createResolveJobTaskParameters(JobTaskParameters jp) {

		jp.setJobsessionId(sessionContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(sessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("PROTECTION_RESOLVE_TASK");

		LogUtil.jobLog(
				logger,
				messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.LIFE_CYCLE_POLICY_DESCRIPTION_LINE_ONE));
		LogUtil.jobLog(
				logger,
				messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.LIFE_CYCLE_POLICY_DESCRIPTION_LINE_TWO));
		LogUtil.jobLog(
				logger,
				messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.LIFE_CYCLE_POLICY_DESCRIPTION_LINE_THREE));
	}

	/**
	 * Reads "userSessionId" from the context, so the login has to be stored before this runs. The
	 * helper it builds is keyed to the policy snapshot and the job id parsed as a Long.
	 */
	private void createVmwareJobHelperInstance() {

		JobEvent jobEvent = new JobEvent();
		jobEvent.setPolicy(sessionContext.getPolicySnapshot());
		SessionIdentifier sessionId = (SessionIdentifier) sessionContext
				.getProperty("userSessionId");
		jobEvent.setSessionId(sessionId.getID());
		EndeavourJobDTO jobDTO = new EndeavourJobDTO();
		jobDTO.setId(Long.valueOf(sessionContext.getJobId()));
		jobEvent.setJob(jobDTO);
		jobEvent.setJobUrl("http://localhost:8082/api/endeavour/job/");
		jobHelper = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory,	messageSource);

		sessionContext.setProperty("JOB_HELPER", jobHelper);
	}

	/**
	 * Builds text such as "Type(Label), V(k)": the label appears in parentheses when it is
	 * non-null and the sub-policy name appears otherwise, followed by each descendant that
	 * getSubPolicies collects.
	 */
	private void createJobDescription(String subPolicyName, String subPolicyType, String subPolicyLabel){

		List<String> subPolicies = new ArrayList<>();
		getSubPolicies(subPolicyName, subPolicies);

		StringBuilder description = new StringBuilder();
		if (subPolicyLabel != null) {
			description.append(subPolicyType + "(" + subPolicyLabel + ")");
		} else {
			description.append(subPolicyType + "(" + subPolicyName + ")");
		}

		for (String subPolicy : subPolicies) {
			description.append(", ").append(subPolicy);
		}
		this.jobDescription = description.toString();
	}

	/**
	 * Walks the child tree depth first, keeping only children that run after their parent. It
	 * appends every kept child of one level as "value(key)" before it recurses into any of them.
	 * Siblings come out in HashMap order, which is not fixed.
	 */
	private void getSubPolicies (String subPolicyName, List<String> subPolicies) {

		Map<String,String> allSubPoliciesMap = jobHelper.getChildren(subPolicyName);

		Map<String,String> subPoliciesMap = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : allSubPoliciesMap.entrySet()) {
			if(jobHelper.isRunAfterParent(entry.getKey())){
				subPoliciesMap.put(entry.getKey(), entry.getValue());
			}
		}

		for (Map.Entry<String, String> entry : subPoliciesMap.entrySet()) {
			subPolicies.add(entry.getValue() + "(" + entry.getKey() + ")");
		}

		for (Map.Entry<String, String> entry : subPoliciesMap.entrySet()) {
			getSubPolicies(entry.getKey(), subPolicies);
		}
	}

	/**
	 * Creates the resolve task parameters and wraps them with the pre-script
	 * job task.
	 */
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {

		// Stored first because createVmwareJobHelperInstance and the helpers that follow read this
		// field.
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		CommonJobLogs.jobLogCopyRightInfo(logger,jobContext.getSessionId(),jobContext.getPolicySnapshot().getName(),jobContext.getPolicySnapshot().getId(), null);
		// Starts an empty summary list that afterExecution passes to the end-of-job log.
		jobContext.setProperty("SUMMARY_TASK_INFO",new ArrayList<>(0));
		// Log in with the job's run-as user context.
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext
				.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);

		createVmwareJobHelperInstance();

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionId.getID());

		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
				.getStorageWorkflowHelper(jobContext.getPolicySnapshot()
						.getSpec(), jInfo);

		// Shared through the context so that tasks can reuse the workflow helper built with this
		// login session.
		sessionContext.setProperty("SWF_HELPER", swfHelper);

		String actionName = null;
		Object triggerData = jobContext.getProperty("TRIGGER");

		// A trigger map gives the workflow id and name directly; a manual run instead uses the
		// action name as the id and looks up the name from it.
		if (triggerData != null) {

			@SuppressWarnings("unchecked")
			Map<String, Object> metadata = (Map<String, Object>) triggerData;
			swfID = (String) metadata.get("storageworkflowid");
			swfName = (String) metadata.get("storageworkflowname");

		} else {
			actionName = (String) sessionContext.getProperty("actionname");
			logger.info("Action name: " + actionName);

			if (actionName == null) {
				throw new InvalidPolicyDefinitionException(
						"Invalid policy : trigger without any actions");
			}

			swfID = actionName;
			swfName = swfHelper.getStorageWorkFlowName(swfID);
		}

		List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger(swfID);

		// A workflow with no root sub-policies stops the job here, before any task is created.
		if (subPolicies.size() == 0) {
			throw new InvalidPolicyDefinitionException(
					"Invalid policy : No subpolicies to start or missing SLA policy ");
		}

		String lastSubPolicy = null;
		for (Object subPolicy : subPolicies) {

			String subPolicyName = (String) ((Map) subPolicy).get("name");
			// Remembered so that the max-tasks option is read from the last root sub-policy after
			// the loop.
			lastSubPolicy = subPolicyName;

			String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
			String subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
			String subPolicyLabel = jobHelper.getLabel(subPolicyName);
			String subpolicyId = jobHelper.getSubPoilicyId(subPolicyName);
			
			swfPolicyInfo.addSubPolicy(subpolicyId, subPolicyType, subPolicySubType,
					subPolicyName);
			
			// Each call replaces jobDescription, so for several roots only the last root's tree
			// ends up in the description.
			createJobDescription(subPolicyName, subPolicyType, subPolicyLabel);
		}

		sessionContext.setProperty("storageworkflowname", swfName);
		sessionContext.setProperty("storageworkflowid", swfID);
		sessionContext.setProperty("JOB_CONTEXT_SWF_POLICY_INFO",
				swfPolicyInfo);

		// Persisted so that resumeExecution can recover the workflow id and name after a restart.
		sessionContext.setPersistentProperty("storageworkflowname", swfName);
		sessionContext.setPersistentProperty("storageworkflowid", swfID);

		JobTaskParameters resolveJobTask = new JobTaskParameters();
		createResolveJobTaskParameters(resolveJobTask);
		replicationMaxTasks = jobHelper.getMaxTasksOption(lastSubPolicy);
		resolveJobTask.setParameter("storageworkflowname", swfName);
		resolveJobTask.setParameter("storageworkflowid", swfID);
		
		// The resolve task goes back wrapped with a pre-script task by JobAndTaskContextUtils.
		return JobAndTaskContextUtils.addPreScriptJobTask(jobContext,
				resolveJobTask);
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {

		// Runs after createJobTaskParameters, which built the description and set sessionContext
		// that the catalog provider needs.
		createCatalogProvider();
		jobContext.setDescription(jobDescription);
		return null;
	}

	private void createCatalogProvider(){

		// Connects to the recovery catalog only on first use; every call still publishes the
		// provider in the context as "catalogProvider".
		if (vCatProvider == null) {
			vCatProvider = new ProtectionCatalogProviderContext(
					(RecoveryVmwareCatalogProvider) catalogFactory
							.getCatalog("recovery",
									null).connect(null),
					sessionContext, messageSource);
		}
		sessionContext.setProperty("catalogProvider", vCatProvider);
	}

	/**
	 * Rebuilds the job state from the persisted properties when execution
	 * resumes.
	 */
	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {

		// Repeats the setup from createJobTaskParameters, but reads the workflow id and name from
		// persistent properties rather than from the trigger or action name.
		startTime = System.currentTimeMillis();
		sessionContext = jobContext;

		// Log in with the job's run-as user context.
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext
				.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);

		createVmwareJobHelperInstance();

		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionId.getID());

		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
				.getStorageWorkflowHelper(jobContext.getPolicySnapshot()
						.getSpec(), jInfo);
		sessionContext.setProperty("SWF_HELPER", swfHelper);

		// Held in local variables; the resumed values reach other code only through the context
		// properties set below.
		String swfName = (String) sessionContext
				.getPersistentProperty("storageworkflowname");
		String swfID = (String) sessionContext
				.getPersistentProperty("storageworkflowid");

		List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger(swfID);

		if (subPolicies.size() == 0) {
			throw new InvalidPolicyDefinitionException(
					"Invalid policy : No subpolicies to start or missing SLA policy ");
		}

		for (Object subPolicy : subPolicies) {

			String subPolicyName = (String) ((Map) subPolicy).get("name");

			String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
			String subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
			String subPolicyLabel = jobHelper.getLabel(subPolicyName);
			String subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
			
			swfPolicyInfo.addSubPolicy(subPolicyId, subPolicyType, subPolicySubType,
					subPolicyName);
			
			createJobDescription(subPolicyName, subPolicyType, subPolicyLabel);
		}

		sessionContext.setProperty("storageworkflowname", swfName);
		sessionContext.setProperty("storageworkflowid", swfID);
		sessionContext.setProperty("JOB_CONTEXT_SWF_POLICY_INFO",
				swfPolicyInfo);
		// Replaces the summary list so the resumed run logs only its own summaries.
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));

		createCatalogProvider();
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {

		ExecutionResult result = new ExecutionResult();
		
		// A failed notification does not fail the job: the result becomes PARTIAL, and the session
		// is still deleted and the end of the job still logged below.
		try{
			sendJobNotification(status);
		}catch(Exception e){
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message + e.getLocalizedMessage());
		}
		
		authService.deleteSession((SessionIdentifier) sessionContext
				.getProperty("userSessionId"));
		CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, sessionContext.getPolicySnapshot().getName(), (List<SummaryTaskInfo>) sessionContext.getProperty("SUMMARY_TASK_INFO"),status.toString());
		return result;
	}
	
	/**
	 * Returns without action before any job context exists; otherwise it passes the policy's
	 * "notification" spec entry and the status name to the overload below.
	 */
	public void sendJobNotification(XSBStatus status) {
		
		if(sessionContext == null)
			return;
		
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		sendJobNotification(policyName, status.name(), (List<Object>) policy.getSpec().get("notification"));
		
	}

	public void sendJobNotification(String policyName, String status, List<Object> notification){
		
		if(sessionContext == null)
			return;
		
		Long jobsessionId = sessionContext.getSessionId();
		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status);
		
		// Stops when the policy has no notification configured; the check is also passed the
		// request.
		if(!PolicyUtil.isNotificationConfigured(notification, mail))
			return;
		
		String subject = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NOTIFICATION_SUBJECT, new Object[]{policyName, jobsessionId, status});
		mail.setSubject(subject);
		
		List<MessageContent> bList = new ArrayList<MessageContent>();
		// The body is the default storage template, and the job log for this session goes as the
		// attachment.
		MessageContent b = new MessageContent(MessageContent.MessageContentName.STORAGE.name(), 
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bList.add(b);
		mail.setBody(bList);
		
		List<MessageContent> aList = new ArrayList<MessageContent>();
		MessageContent a = new MessageContent(null, 
				MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());
		aList.add(a);
		mail.setAttachment(aList);
		
		NotificationService notificationService = this.notificationServiceFactory.getService();
		
		// A message is sent only when the property is exactly "failed" and the status is not
		// COMPLETED. Any other property value sends nothing.
		if(notificationEnableStatus.equals("failed") && !status.equals("COMPLETED")){
			notificationService.sendNotification(mail);
		}
		
	}

	/**
	 * Each event works on a new helper built from the event, not on the jobHelper field. "CREATE"
	 * only sets the actions, "UPDATE" sets them and then updates, and any other event value does
	 * nothing.
	 */
	public void notify(JobEvent jobEvent) {

		ProtectionJobHelperSWF job = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory,	messageSource);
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
	 * Offers two actions: a start action whose parameter lists the eligible workflows, and a
	 * cancel action.
	 */
	private void setJobActions(ProtectionJobHelper job, JobEvent jobEvent) {
		
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(jobEvent.getSessionId());

		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
				.getStorageWorkflowHelper(jobEvent.getPolicy().getSpec(), jInfo);

		Map<String, String> wfs = swfHelper.getEligibleSWFs();

		Set<JobAction> jobActions = new HashSet<JobAction>();

		JobAction jobAction = this.getJobAction(wfs);
		jobActions.add(jobAction);

		JobAction jobAction2 = this.getJobActionCancel(wfs);
		jobActions.add(jobAction2);

		jobEvent.getJob().updateActions(jobActions);
	}

	/**
	 * The workflow map is not used; cancel carries no parameters.
	 */
	public final JobAction getJobActionCancel(Map<String, String> wfs) {

		JobAction action = new JobAction();

		action.setName("cancel");
		action.setTitle(JobAction.CommonTitles.CANCEL);
		action.setActionType(JobAction.JobActionType.CANCEL);

		return action;
	}

	public final JobAction getJobAction(Map<String, String> wfs) {

		JobAction action = new JobAction();

		action.setName("start");
		action.setTitle(JobAction.CommonTitles.START);
		action.setParameters(this.getJobActionParameters(wfs));
		action.setActionType(JobAction.JobActionType.START);

		return action;
	}

	/**
	 * Turns each eligible workflow into a SchemaNameValue made from its value and key, for one
	 * required single-choice prompt. The first entry in map order becomes the default, and an
	 * empty map leaves no default. The result is stored under "actionname", the key that
	 * createJobTaskParameters reads from the context when there is no trigger.
	 */
	public Map<String, Object> getJobActionParameters(Map<String, String> wfs) {

		List<Object> nameValueList = new ArrayList<Object>();
		for (Map.Entry<String, String> entry : wfs.entrySet()) {
			nameValueList
					.add(new SchemaNameValue(entry.getValue(), entry.getKey()));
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
		return null;
	}
	
	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {

		// Creates the catalog provider the same way createCatalogProvider does, but does not
		// publish it in the context.
		if (vCatProvider == null) {
			vCatProvider = new ProtectionCatalogProviderContext(
					(RecoveryVmwareCatalogProvider) catalogFactory
							.getCatalog("recovery",
									null).connect(null),
					sessionContext, messageSource);
		}

		// This workflow helper is built with no job info, because it is only used to read
		// statistics.
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory
				.getStorageWorkflowHelper(jobContext.getPolicySnapshot()
						.getSpec(), null);

		List<SubPolicyStatistics> subPolicyStats = swfHelper.getSubPolicyStatistics(jobContext.getJobId(), vCatProvider);

		JobStats jobStatus = new JobStats();
		String jobId = jobContext.getJobId();
		// An empty or null job id gives a null job id in the stats and skips Long parsing.
		jobStatus.setJobId(jobId != null && !jobId.isEmpty() ? Long.valueOf(jobId) : null);
		Map<String, Object> subPolicies = new HashMap<>();
		subPolicies.put("subpolicy", subPolicyStats);
		jobStatus.setStatistics(subPolicies);

		return jobStatus;
	}

	public JobOptions getJobOptions() {

		// When a max task count is set, reserve one extra thread for the resolve task.
		if (jobOptions == null) {
			jobOptions = new JobOptions();
		}

		if (replicationMaxTasks > 0) {
			// For example, a max-tasks value of 4 gives 5 threads; a value of 0 or less leaves the
			// thread count as it was.
			jobOptions.setMaxThreads(replicationMaxTasks + 1);
		}

		jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
		return jobOptions;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName,
			int existingTaskCount) {

		// Only the post-processing action adds tasks, namely the post-script tasks; any other
		// action name returns null.
		if (actionName != null && actionName.equals("JobPostProcessingAction")) {
			return JobAndTaskContextUtils.addPostScriptJobTask(sessionContext);
		} else {
			return null;
		}

	}
}
