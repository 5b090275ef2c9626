/*
 * Runs one VMware catalog job through the JobExecutor lifecycle. createJobTaskParameters records
 * the session, start time, "source" property and thread limit, and returns one resolve task.
 * beforeExecution or resumeExecution rebuilds the session's stats properties and the catalog
 * provider that later steps use. afterExecution condenses the catalog if this was not done up
 * front, logs totals and sends a notification. The fields carry state between these calls, so each
 * executor instance serves only one job.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.vmware.VmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.MessageContent;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.PolicyUtil;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.JobStats;
import com.melrotra.dp.xsb.job.JobStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtilsImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The instance factory looks up this bean name. Prototype scope gives each lookup a new instance,
 * so these per-job fields are never shared between jobs.
 */
@Component("spVmwareJobExecutor")
@Scope("prototype")
public class VmwareJobExecutor implements JobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(VmwareJobExecutor.class);

	/**
	 * Set by createJobTaskParameters, beforeExecution and resumeExecution. sendJobNotification
	 * does nothing while it is null.
	 */
	private JobsessionContext sessionContext;

	/**
	 * afterExecution passes this to the end-of-job log. resumeExecution resets it, so a resumed
	 * job is timed from the resume.
	 */
	private Long startTime;
        
        /**
         * getJobOptions builds this once and then returns the same object.
         */
        private JobOptions jobOptions;

	/**
	 * Stays 0 unless the policy spec gives a limit. getJobOptions applies it only when it is above
	 * 0.
	 */
	private Integer catalogMaxTasks = 0;

	/**
	 * sendJobNotification compares this to "failed" exactly, so the case must match.
	 */
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;

	@Autowired
	EnumMessageSource messageSource;

	@Autowired
	NotificationServiceFactory notificationServiceFactory;

    /**
     * When true, the catalog is condensed in beforeExecution. When false, it is condensed in
     * afterExecution, and only on COMPLETED.
     */
    @Autowired
    @Value("${vmware.objects.catalog.precondense}")
    private boolean preCondense;

    @Autowired
    private CatalogFactory catalogFactory;

    /**
     * Assigned only by initSessionAndCatProviders, so both condense calls need beforeExecution or
     * resumeExecution to have run first.
     */
    private VmwareCatalogProviderContext vCatProvider;

	/**
	 * Taken from the session in createJobTaskParameters, which must run before beforeExecution for
	 * the autorun message to appear.
	 */
	private Object sourceCust = null;

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		CommonJobLogs.jobLogStart(logger, messageSource, jobContext.getSessionId(),
				jobContext.getPolicySnapshot().getName());

		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		sourceCust = sessionContext.getProperty("source");

		// Read here, but applied only later, when getJobOptions is first called.
		catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(policy.getSpec());

		// The whole job is a single task with weight 0, keyed by the session id as text.
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(jobContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(jobContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("VMWARE_RESOLVE_TASK");
		return jp;
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {

        sessionContext = jobContext;
		// Initialize the job context and catalog provider required for further execution
		initSessionAndCatProviders();
		
		// adding source name in job log for policies driven by Autorun-Add
		try {
		    // A non-null source is assumed to be a non-empty List whose first element is a Map
		    // with a "name" key. Any other shape throws, which also skips the policy-options log
		    // below because it is in the same try.
		    if(sourceCust!=null) {
	            Map<String, Object> map = (Map<String, Object>) ((List) sourceCust).get(0);
	            // Copies the source into the policy spec under "source".
	            jobContext.getPolicySnapshot().getSpec().put("source", sourceCust);
	            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AUTORUN_DEFAULT_MESSAGE,
	                                                        new Object[] { map.get("name") });
	            LogUtil.jobLog(logger, message);
	            // The autorun message also becomes the job description.
	            jobContext.setDescription(message);
	        }
	        // job logging of policy options
	        CommonJobLogs.jobLogListPolicyOptions(logger, sessionContext.getSessionId(),
	        			(Map<String, Object>) sessionContext.getPolicySnapshot().getSpec().get("option"));
		} catch (Exception e) {
		    // Logging failures are only reported, and the job still starts.
		    logger.warn("VmwareJobExecutor jobLogListPolicyOptions failed: " + e.getLocalizedMessage());
		    logger.info("VmwareJobExecutor jobLogListPolicyOptions failed caught exception stack trace: ", e);
		}
		
		if (preCondense) {
			vCatProvider.catalogCondense(preCondense);
		}

		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		// Calls JobAndTaskContextUtils.reSetJobCancelRequest on the resumed context before the
		// providers are rebuilt.
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		
        // Re-Initialize data for a resumed job
        initSessionAndCatProviders();

		// Unlike beforeExecution, a resume returns no result object.
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@SuppressWarnings("unchecked")
	public void sendJobNotification(XSBStatus status) {
		if (sessionContext == null)
			return;
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		Long jobsessionId = sessionContext.getSessionId();

		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status.name());
		// Returns without sending when the policy spec has no notification set up. The request is
		// also passed to the check.
		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
			return;
		}
		// For policy "p1", session 42 and status FAILED, the subject is "Job status of Vmware job
		// policy p1 (ID:42):FAILED".
		mail.setSubject("Job status of Vmware job policy " + policyName + " (ID:" + jobsessionId + "):" + status);
		List<MessageContent> bodyList = new ArrayList<>();
		MessageContent bodyContent = new MessageContent(MessageContent.MessageContentName.VMWARE.name(),
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyContent);
		mail.setBody(bodyList);
		List<MessageContent> attachmentList = new ArrayList<>();
		// Attaches the job log, identified by the session id.
		MessageContent attachmentContent = new MessageContent(null,
				MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());
		
		attachmentList.add(attachmentContent);	
		mail.setAttachment(attachmentList);
		
		NotificationService notificationService = notificationServiceFactory.getService();
		
		// Mail is sent only when the setting is exactly "failed", and then only for statuses other
		// than COMPLETED. Any other setting sends nothing. Exceptions from here reach
		// afterExecution, which marks the result PARTIAL.
		if (this.notificationEnableStatus.equals("failed")) {
            if (!status.name().equals("COMPLETED"))
                notificationService.sendNotification(mail);
        }
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
        // Run the Condense after the job completes if the run Condense flag is false
        if (!preCondense && status == XSBStatus.COMPLETED) {
            vCatProvider.catalogCondense(preCondense);
        }
		// No status is set on this result unless the notification throws.
		ExecutionResult result = new ExecutionResult();
		try {
			// These properties come from initSessionAndCatProviders and are cast to the types it
			// stored.
			CommonJobLogs.jobLogTotalCatalogStats(logger, sessionContext.getSessionId(),
			        (JobCatalogStats)sessionContext.getProperty("JOB_CATALOG_STATS"));
			
			CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime,
			        sessionContext.getPolicySnapshot().getName(),
			        (List)sessionContext.getProperty("SUMMARY_TASK_INFO"),
			        status.toString());

		} catch (Exception e) {
		    // Failed logging is reported but leaves the result unchanged.
		    logger.warn("VmwareJobExecutor logging failed: " + e.getLocalizedMessage());
		    logger.info("VmwareJobExecutor logging failed caught exception stack trace: ", e);
		}
		try {
			sendJobNotification(status);
		} catch (Exception e) {
		    // A failed notification downgrades the result to PARTIAL, but the job is still
		    // reported as finished.
		    result.setStatus(XSBStatus.PARTIAL);
		    String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message + e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Job events are ignored.
	 */
	@Override
	public void notify(JobEvent jobEvent) {
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	@Override
	public JobOptions getJobOptions() {
            // After the first call, later changes to catalogMaxTasks have no effect.
            if (jobOptions == null) {
                jobOptions = new JobOptions();
                jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
                // For example, 8 logs the limit and sets 8 threads. 0 leaves only the launch mode
                // set.
                if(catalogMaxTasks > 0) { // add to log only if explicitly set by user
                    String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SET_TASKS_LIMIT,
                                                                new Object[] { catalogMaxTasks });
                    LogUtil.jobLog(logger, message);
                jobOptions.setMaxThreads(catalogMaxTasks);
                }
            }
            return jobOptions;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		// Returns no extra tasks beyond the single one from createJobTaskParameters.
		return null;
	}
	
    /**
     * Replaces the summary list and catalog stats with new empty ones on every call, so a resumed
     * job's totals restart from zero. Copies the source URL from the persistent properties into a
     * non-persistent one, then connects the "vmware" catalog and wraps it with this session.
     */
    private void initSessionAndCatProviders() {
        // create the Summary Stats List
        sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));
        // create the Job Catalog Stats
        sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
        // get the Persistent Property for POLICY_SPEC_ANY_SOURCE_URL and cache it in Non-Persistent Property
        sessionContext.setProperty("POLICY_SPEC_ANY_SOURCE_URL",
                sessionContext.getPersistentProperty("POLICY_SPEC_ANY_SOURCE_URL"));
        // create a VmwareCatalogProviderContext
        vCatProvider = new VmwareCatalogProviderContext(
                (VmwareCatalogProvider) catalogFactory.getCatalog("vmware", null).connect(null), sessionContext,
                messageSource);
        // Also publishes the provider in the session under "catalogProvider", besides keeping it
        // in the vCatProvider field.
        sessionContext.setProperty("catalogProvider", vCatProvider);
    }
}
