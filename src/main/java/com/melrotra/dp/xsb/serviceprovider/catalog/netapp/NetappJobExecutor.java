/*
 * Runs a NetApp catalog job as a prototype Spring job executor. createJobTaskParameters records
 * the session, the start time, the raw source and the thread limit, and returns one
 * "NETAPP_RESOLVE_TASK" task. beforeExecution and resumeExecution build new NetApp and application
 * catalog contexts and publish them as job session properties, along with an empty summary list
 * and new catalog stats. afterExecution logs totals and elapsed time from those same properties,
 * then may send a status mail. State is carried between calls in instance fields, so every call
 * for one job must go to the same instance.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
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
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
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
 * Prototype scope gives each getBean call its own instance, so the per-job fields below are not
 * shared between jobs.
 */
@Component("spNetappJobExecutor")
@Scope("prototype")
public class NetappJobExecutor implements JobExecutor{
	private static final Logger logger = LoggerFactory.getLogger(NetappJobExecutor.class);
	private JobsessionContext sessionContext;
	/**
	 * Start time in milliseconds, passed to jobLogEnd; resumeExecution resets it, so a resumed
	 * job's logged duration counts from the resume.
	 */
	private Long startTime;
	private Integer catalogMaxTasks = 0;
	/**
	 * Cache filled on the first getJobOptions call and returned unchanged afterwards.
	 */
	private JobOptions jobOptions;
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus ;
	@Autowired
	NotificationServiceFactory notificationServiceFactory;
	@Autowired
	private EnumMessageSource messageSource;
	/**
	 * Also passed straight through as the argument to each catalogCondense call.
	 */
	@Autowired
	@Value("${netapp.objects.catalog.precondense}")
	private boolean preCondense;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private Association association;
	/**
	 * Both contexts are assigned only in initSessionAndCatProviders, so afterExecution relies on
	 * beforeExecution or resumeExecution having run on this instance.
	 */
	private NetappCatalogProviderContext catCtx;
	private AppCatalogProviderContext appCatCtx;

	/**
	 * Raw "source" session property captured in createJobTaskParameters; stays null when the
	 * session has no such entry.
	 */
	private Object sourceCust = null;

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		// Logs the job start with the session id and policy name before any other work.
		CommonJobLogs.jobLogStart(logger,messageSource,jobContext.getSessionId(),jobContext.getPolicySnapshot().getName());
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		// Only set here, so beforeExecution sees a source only if this method ran first on the
		// same instance.
		sourceCust = sessionContext.getProperty("source");
		// Also read later by getJobOptions; zero or less leaves the thread limit unset.
		catalogMaxTasks = PolicyUtilsImpl.getMaxThreads(policy.getSpec());
		// One "Resolve" task with weight 0, whose resource id is the session id as text.
		JobTaskParameters jp =  new JobTaskParameters();
		jp.setJobsessionId(jobContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(jobContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("NETAPP_RESOLVE_TASK");
		return jp;
	}

    @Override
    public ExecutionResult beforeExecution(JobsessionContext jobContext) {
        sessionContext = jobContext;
        initSessionAndCatProviders();

        try {
            if (sourceCust != null) {
                // The source is expected to be a list of maps; the first entry's name goes into
                // the log message and the job description. A wrong shape is caught below and only
                // logged.
                Map<String, Object> map = ((List<Map<String, Object>>) sourceCust).get(0);
                // Writes the raw source into the snapshot's spec under "source", replacing any
                // existing entry with that key.
                jobContext.getPolicySnapshot().getSpec().put("source", sourceCust);
                String message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.AUTORUN_DEFAULT_MESSAGE, new Object[]{map.get("name")});
                LogUtil.jobLog(logger, message);
                jobContext.setDescription(message);
            }
            // Logs the policy's "option" map; a value of another type fails the cast and is caught
            // below like the source errors.
            CommonJobLogs.jobLogListPolicyOptions(logger, sessionContext.getSessionId(), (Map<String, Object>) sessionContext.getPolicySnapshot().getSpec().get("option"));
        }catch(Exception e){
            logger.warn("NetappJobExecutor jobLogListPolicyOptions failed: " + e.getLocalizedMessage());
            logger.info("NetappJobExecutor jobLogListPolicyOptions failed caught exception stack trace: ", e);
        }

        // Condensing runs either here, before tasks, when the flag is true, or in afterExecution
        // on COMPLETED when it is false. Never both.
        if (preCondense) {
            // Both the NetApp and the application catalog are condensed, with the argument true.
            catCtx.catalogCondense(preCondense);
            appCatCtx.catalogCondense(preCondense);
        }

        // The result carries the string "Started" and no status.
        ExecutionResult result = new ExecutionResult();
        result.setResults("Started");
        return result;
    }

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		// Clears a pending cancel so resumed tasks are not stopped at once by
		// NetappIndexChunkExecutor.next.
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		// Replaces the catalog contexts and resets the shared statistics and summary list for the
		// resumed run.
		initSessionAndCatProviders();
		// Returns null instead of an ExecutionResult.
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext(){
		return sessionContext;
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

    public void sendJobNotification(XSBStatus status)
    {
        // Without a session there is no policy to read, so nothing is sent.
        if(sessionContext==null)
        {
            return;
        }

        EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
        String policyName=policy.getName();
        Long jobsessionId=sessionContext.getSessionId();
        NotificationRequest mail = new NotificationRequest();
        mail.setJobsessionId(jobsessionId);
        mail.setPolicyName(policyName);
        mail.setStatus(status.name());
        // The request is passed along with the spec; a false result stops the method before the
        // subject, body and attachment are built.
        if(!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail))
        {
            return;
        }
        // Example: policy "nightly" with session 42 gives "Job status of NetApp job policy nightly
        // (ID:42):" followed by the status text.
        mail.setSubject("Job status of NetApp job policy "+ policyName+ " (ID:"+jobsessionId +"):"+status);
        List<MessageContent> bodyList=new ArrayList<>();
        MessageContent body=new MessageContent(MessageContent.MessageContentName.NETAPP.name(),MessageContent.MessageContentType.TEMPLATE.name(),MessageContent.MessageContentInfo.DEFAULT.name());
        bodyList.add(body);
        mail.setBody(bodyList);
        List<MessageContent> attachmentList=new ArrayList<MessageContent>();
        // The attachment has no name, type JOBLOG, and the session id as its info.
        MessageContent attachment=new MessageContent(null,MessageContent.MessageContentType.JOBLOG.name(),jobsessionId.toString());
        attachmentList.add(attachment);
        mail.setAttachment(attachmentList);
        // The service is fetched even when the check below sends nothing.
        NotificationService notificationService=notificationServiceFactory.getService();
        // Mail goes out only when the property is "failed" and the status is not COMPLETED.
        // Any other property value sends nothing.
        if(notificationEnableStatus.equals("failed") && status != XSBStatus.COMPLETED)
        {
			notificationService.sendNotification(mail);
        }
    }

	@Override
    public ExecutionResult afterExecution(XSBStatus status)
    {
		// A null status becomes UNKNOWN so the name and toString calls below cannot fail.
		status = (status == null) ? XSBStatus.UNKNOWN : status;
        // With preCondense false, only COMPLETED triggers condensing; FAILED, PARTIAL or UNKNOWN
        // leave the catalogs uncondensed.
        if (!preCondense && status == XSBStatus.COMPLETED) {
            catCtx.catalogCondense(preCondense);
            appCatCtx.catalogCondense(preCondense);
        }
        ExecutionResult result = new ExecutionResult();
        // The status goes into results; the separate status field is set only when the
        // notification fails.
        result.setResults(status);
        try{
            // Reads the stats and summary list that initSessionAndCatProviders registered. A
            // failure in either log call is caught, so the notification below still runs.
            CommonJobLogs.jobLogTotalCatalogStats(logger, sessionContext.getSessionId(), (JobCatalogStats) sessionContext.getProperty("JOB_CATALOG_STATS"));
            CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, sessionContext.getPolicySnapshot().getName(), (List) sessionContext.getProperty("SUMMARY_TASK_INFO"), status.toString());
        }catch(Exception e){
            logger.warn("NetappJobExecutor joblog entry failed: " + e.getLocalizedMessage());
            logger.info("NetappJobExecutor joblog entry failed caught exception stack trace: ", e);
        }
        try
        {
        	// Exceptions from building or sending the mail are caught here rather than propagated
        	// to the caller.
        	sendJobNotification(status);
        }
        catch(Exception ex)
        {
			// A notification failure downgrades the returned status to PARTIAL without throwing.
			result.setStatus(XSBStatus.PARTIAL);
			// The localized message is joined directly to the exception text in the error log.
			String message=messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message+ex.getLocalizedMessage());
        }
    	return result;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	@Override
	public JobOptions getJobOptions() {
		// Built once and cached. If called before createJobTaskParameters, catalogMaxTasks is
		// still 0 and no limit is ever applied.
		if(jobOptions == null) {
			jobOptions = new JobOptions();
			// MULTIPLEINSTANCE is set on every new instance. Example: a policy giving 4 threads
			// logs the limit and sets max threads to 4, while 0 skips both steps.
			jobOptions.setLaunchMode(JobOptions.LaunchMode.MULTIPLEINSTANCE);
			if (catalogMaxTasks > 0) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SET_TASKS_LIMIT, new Object[]{catalogMaxTasks});
				LogUtil.jobLog(logger, message);
				jobOptions.setMaxThreads(catalogMaxTasks);
			}
		}
		return jobOptions;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		return null;
	}

	/**
	 * Each call replaces the previous contexts and session entries.
	 */
	private void initSessionAndCatProviders() {
		// NetappIndexChunkExecutor reads these entries by these exact keys from the job session.
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));
		sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		// Each provider is looked up by name, connected with null and cast to its concrete type;
		// only the NetApp context also receives the association.
		catCtx = new NetappCatalogProviderContext((NetappCatalogProvider)catalogFactory.getCatalog("netapp", null).connect(null), sessionContext, messageSource, association);
		appCatCtx = new AppCatalogProviderContext((ApplicationCatalogProvider)catalogFactory.getCatalog("application", null).connect(null), sessionContext, messageSource);
		// Publishes both contexts on the session so other code sharing this session can reach the
		// same catalog providers.
		sessionContext.setProperty("catalogProvider", catCtx);
		sessionContext.setProperty("appCatalogProvider", appCatCtx);
	}
}
