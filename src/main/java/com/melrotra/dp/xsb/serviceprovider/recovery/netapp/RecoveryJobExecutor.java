/*
 * Runs the job-level lifecycle of a NetApp recovery session and keeps one NetAppJobContext that
 * the task side of the job shares. createJobTaskParameters records the start action and any other
 * pending session. beforeExecution builds a fresh context from those values and attaches it to the
 * session, while resumeExecution rebuilds it from the session's saved JSON. createJobTasks turns
 * each later action name into at most one new task, or marks an unfinished task for resume.
 * afterExecution settles the final status, logs totals, sends the notification and closes the
 * context, so it depends on beforeExecution or resumeExecution having set vnjc.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.MessageContent;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.PolicyUtil;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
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
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.ArrayList;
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

/*
 * Class responsible for job level processing
 */
@Component("RECOVERY_NETAPP_recoveryJobExecutor")
@Scope("prototype")
public class RecoveryJobExecutor implements JobExecutor {
	private static final Logger logger = LoggerFactory.getLogger(RecoveryJobExecutor.class);
	
	/**
	 * Keys for the session properties holding the requested action name and the pending session
	 * ids, and for the input parameter that marks an internal trigger; RESUME is the action string
	 * that restarts a job.
	 */
	private static final String ACTIONNAME = "actionname";
    private static final String PENDING_JOBSESSIONS = "pendingJobsessions";
    private static final String INTERNAL_TRIGGER = "internalJobTrigger";
    private static final String RESUME = "RESUME";
	
	/**
	 * Replaced by each entry point that receives a context; sendJobNotification and createJobTasks
	 * read it later.
	 */
	private JobsessionContext sessionContext;
	/**
	 * Set at creation and again on resume, then passed to jobLogEnd in afterExecution.
	 */
	private Long startTime;
    /**
     * Chosen in createJobTaskParameters and handed to the new context in beforeExecution.
     */
    private NetAppJobAction startAction;
    /**
     * The first pending session id that differs from this session, or null when there is none.
     */
    private Long pendingSession;
	NetAppJobContext vnjc;  // context object for the jobsession
		
	/**
	 * Read by sendJobNotification; only the exact value "failed" lets mail go out.
	 */
	@Autowired @Value("${job.notification.status}")
    String notificationEnableStatus;
    
    @Autowired
    NotificationServiceFactory notificationServiceFactory;
	
    @Autowired
	private EnumMessageSource messageSource;
    
	
	/* (non-Javadoc)
	 *
	 * implements JobExecutor behavior
	 *
	 */
    public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
    	this.sessionContext = jobContext;
		this.startTime = System.currentTimeMillis();
    	        
    	// Logs the job start before any pending-session or action lookup.
    	CommonJobLogs.jobLogStart(logger, messageSource, jobContext.getSessionId(), jobContext.getPolicySnapshot().getName());
    	
    	// find pending job
        Object pendingSessionsObj = sessionContext.getProperty(PENDING_JOBSESSIONS);
        if (pendingSessionsObj != null && pendingSessionsObj instanceof List<?>) {
            List<?> pendingSessions = (List<?>) pendingSessionsObj;
            // Takes the first Long entry that is not this session's own id and skips other
            // entries; for example, the list [42, 17] in session 42 yields 17, and an absent or
            // non-list property leaves the field null.
            for (Object obj : pendingSessions) {
                if (obj != null && obj instanceof Long) {
                    Long pendingSession = (Long) obj;
                    if (!sessionContext.getSessionId().equals(pendingSession)) {
                    	this.pendingSession = pendingSession;
                        break;
                    }
                }
            }
        }
      		       
        // A missing action name, or one getActionByName does not recognise, falls back to the
        // start action.
        String actionName = (String) sessionContext.getProperty(ACTIONNAME);
        NetAppJobAction action = (actionName != null) ? NetAppJobAction.getActionByName(actionName) : null;
        if (action == null) {
            action = NetAppJobAction.start();
        }
        this.startAction = action;

        // Builds the first task for this session, then addPreScriptJobTask adds the pre-script
        // step to it.
        JobTaskParameters jp = action.getTask(messageSource, sessionContext.getSessionId());
    		
		return JobAndTaskContextUtils.addPreScriptJobTask(jobContext, jp);
	}

		
	/* (non-Javadoc)
	 *
	 * implements JobExecutor behavior
	 *
	 */
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		
		Util.setMessageSource(messageSource);
		
		// Each run starts with an empty summary list and empty catalog stats, which afterExecution
		// reads back under the same keys.
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
    	jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats()); 

    	// A failure while logging the policy options is logged and swallowed so that it cannot
    	// stop the job from starting.
    	try {
    		Map<String, Object> options = (Map<String, Object>) sessionContext.getPolicySnapshot().getSpec().get("option");
			CommonJobLogs.jobLogListPolicyOptions(logger, jobContext.getSessionId(), options);
    	}
    	catch (Exception e) {
    		logger.warn("VmwareRecoverJobExecutor jobLogListPolicyOptions failed: " + e.getLocalizedMessage());
    		logger.info("VmwareRecoverJobExecutor jobLogListPolicyOptions failed caught exception stack trace: ", e);
    	}
												
		// The new context carries the start action and pending session from
		// createJobTaskParameters; setContext stores it on the session so executors such as
		// RecoveryResolveChunkExecutor can fetch it.
		this.vnjc = new NetAppJobContext();
		vnjc.setMessageSource(messageSource);
		vnjc.setUserId(jobContext.getRunAsUserContext());
		vnjc.setJobId(jobContext.getJobId());
		vnjc.setSessionId(jobContext.getSessionId());
		vnjc.setCurrentJobAction(this.startAction);
		vnjc.setPendingSession(this.pendingSession);
		
		NetAppJobContext.setContext(sessionContext, vnjc);
				
		ExecutionResult result = new ExecutionResult();

		result.setResults(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_RESULT_STARTED));
		
		return result;
	}
	
	
	/* (non-Javadoc)
	 *
	 * implements JobExecutor behavior
	 *
	 */
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		this.startTime = System.currentTimeMillis();
		
		Util.setMessageSource(messageSource);
		
    	// On resume the context is restored from the JSON saved on the session, not rebuilt from
    	// scratch, and the policy snapshot is handed back to it.
    	this.vnjc = NetAppJobContext.getContextFromJson(sessionContext);
		vnjc.resumeExecution(messageSource, sessionContext.getPolicySnapshot());
		
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<SummaryTaskInfo>(0));
    	jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats()); 
		
		ExecutionResult result = new ExecutionResult();
		result.setResults(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_RESULT_STARTED));
		// Resume starts with an empty set of follow-up actions.
		result.setActions(new HashSet<JobAction>());
		
		return result;
	}
	
	
	/* (non-Javadoc)
	 *
	 * implements JobExecutor behavior
	 *
	 */
    public JobsessionContext getJobsessionContext() {
    	return sessionContext;
    }
		
		
	/* (non-Javadoc)
	 *
	 * implements JobExecutor behavior
	 *
	 */
    public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult result = new ExecutionResult();

		// Status precedence: outstanding job actions force PENDING; otherwise a status already on
		// the context wins; otherwise STOPPED becomes COMPLETED; otherwise the incoming status is
		// stored. For example, with no actions and no context status, STOPPED is reported as
		// COMPLETED.
		final Set<JobAction> jobActions = vnjc.getJobActions();
		if (jobActions != null && !jobActions.isEmpty()) {
			status = XSBStatus.PENDING;
			vnjc.setStatus(XSBStatus.PENDING);
		}
		else if (vnjc.getStatus() != null) {
			status = vnjc.getStatus();
		}
		else if (status == XSBStatus.STOPPED) {
			status = XSBStatus.COMPLETED;
			vnjc.setStatus(XSBStatus.COMPLETED);
		}
		else {
			vnjc.setStatus(status);
		}
		
		result.setStatus(status);
        result.setActions(jobActions);
		
    	// Failures in the end-of-job logging are logged and swallowed so the result is still
    	// returned.
    	try {
	    	JobCatalogStats jobCatalogStats = (JobCatalogStats) sessionContext.getProperty("JOB_CATALOG_STATS");
	    	CommonJobLogs.jobLogTotalCatalogStats(logger, sessionContext.getSessionId(), jobCatalogStats);
	    	
	    	@SuppressWarnings("unchecked")
			List<SummaryTaskInfo> sumTaskInfo = (List<SummaryTaskInfo>) sessionContext.getProperty("SUMMARY_TASK_INFO");
				
	    	CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, 
	    			sessionContext.getPolicySnapshot().getName(), sumTaskInfo, status.toString());
    	}
		catch (Exception e) {
			logger.warn("VmwareRecoverJobExecutor logging failed: " + e.getLocalizedMessage());
			logger.info("VmwareRecoverJobExecutor logging failed caught exception stack trace: ", e);
    	}
        
        // A notification failure changes the returned status to PARTIAL, while the log and the
        // mail keep the status settled above.
        try {
			sendJobNotification(status);
    	}  catch (Exception e) {
            result.setStatus(XSBStatus.PARTIAL);
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
            logger.error(message + e.getLocalizedMessage());
    	}
        
    	// The context is closed only after the result status has been settled.
    	vnjc.afterExecution();
        
		return result;
	}
    
    
	/* (non-Javadoc)
	 *
	 * send internal email only if notifications configured
	 *
	 */
    public void sendJobNotification(XSBStatus status) {
    	// With no session context there is nothing to report.
    	if (sessionContext == null) return;
    	
        EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
        String policyName = policy.getName();
        Long jobsessionId = sessionContext.getSessionId();

        NotificationRequest mail = new NotificationRequest();
        mail.setJobsessionId(jobsessionId);
        mail.setPolicyName(policyName);
        mail.setStatus(status.name());
        
        // Returns before building the subject and body unless the policy spec has notifications
        // configured for this request.
        if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) return;
                
        // For policy "P1", session 5 and status FAILED, the subject is "Job status of Snapshot job
        // policy P1 (ID:5)FAILED".
        mail.setSubject("Job status of Snapshot job policy " + policyName + " (ID:" + jobsessionId + ")" + status);
        
        List<MessageContent> bodyList = new ArrayList<MessageContent>();
        // The body is the NETAPP default template, and the attachment is the job log named by the
        // session id.
        MessageContent bodyContent = new MessageContent(MessageContent.MessageContentName.NETAPP.name(),
                MessageContent.MessageContentType.TEMPLATE.name(),
                MessageContent.MessageContentInfo.DEFAULT.name());
        bodyList.add(bodyContent);
        mail.setBody(bodyList);
        List<MessageContent> attachmentList = new ArrayList<MessageContent>();
        MessageContent attachmentContent = new MessageContent(
                null,
                MessageContent.MessageContentType.JOBLOG.name(),
                jobsessionId.toString());
        attachmentList.add(attachmentContent);
        mail.setAttachment(attachmentList);
        NotificationService notificationService = notificationServiceFactory.getService();
        // Mail goes out only when the setting is exactly "failed" and the status name is not
        // COMPLETED; any other setting sends nothing.
        if (notificationEnableStatus.equals("failed") && !status.name().equals("COMPLETED")) {
        	notificationService.sendNotification(mail);
        }
    }
	

	/* (non-Javadoc)
	 *
	 * implements JobExecutor behavior
	 *
	 */
    public void notify(JobEvent jobEvent) {
		// CREATE and UPDATE both parse the policy only to check it, and the parsed result is
		// discarded; DELETE needs no work.
		if (jobEvent.getEvent().equals("CREATE")) {
			// validate policy
			PolicySpec.parse(jobEvent.getPolicy(), messageSource);
		}
		if (jobEvent.getEvent().equals("UPDATE")) {
			// validate policy
			PolicySpec.parse(jobEvent.getPolicy(), messageSource);
		}
	    if (jobEvent.getEvent().equals("DELETE")) {
	        // nothing to do on delete
	    }
    }
		
	
	/* (non-Javadoc)
	 *
	 * implements JobExecutor behavior
	 *
	 */
    public JobStatus inquiry(Long jobId) {
        return null;
    }
	
		
	/* (non-Javadoc)
	 *
	 * implements JobExecutor behavior
	 *
	 */
    public JobStats getJobStatistics(JobsessionContext jobContext) {
        return null;
    }
    
    
    /* (non-Javadoc)
     *
     * implements JobExecutor behavior
     *
     */
    @Override
    public JobOptions getJobOptions() {
        JobOptions jobOptions = new JobOptions();
        // Launch mode SINGLEINSTANCE_RESTART.
        jobOptions.setLaunchMode(JobOptions.LaunchMode.SINGLEINSTANCE_RESTART);
        return jobOptions;
    }
    
    
    /* (non-Javadoc)
     *
     * implements JobExecutor behavior
     *
     */
    @Override
    public List<JobTaskParameters> createJobTasks(String actionString, int existingTaskCount) {
		// For the post-processing action, the context's post-script state, status and volumes are
		// copied into session properties before the post-script task is added.
		if (actionString != null && actionString.equals("JobPostProcessingAction")) {
            sessionContext.setProperty("JOB_POSTSCRIPT_STATE", vnjc.getPostScriptState());
            sessionContext.setProperty("JOB_POSTSCRIPT_STATUS", vnjc.getPostScriptStatus());
            sessionContext.setProperty("JOB_POSTSCRIPT_VOLUMES", vnjc.getPostScriptVolumes());
            
    		return JobAndTaskContextUtils.addPostScriptJobTask(sessionContext, true);
		}
        		       
		// An unknown name other than RESUME (in any case) logs an error and throws
		// NetAppJobException.
		NetAppJobAction action = NetAppJobAction.getActionByName(actionString);
		if (action == null) {
	        		
	        if (!actionString.equalsIgnoreCase(RESUME)) {
	    		LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_ACTION));
	    		throw new NetAppJobException();
	        }
	        
	        // restart job
	    	Object internalTrigger = sessionContext.getInputParameters().get(INTERNAL_TRIGGER);
	    	// A resume that an internal trigger started runs the auto-cleanup action and allows
	    	// the session to be overwritten; any other resume runs the resume action.
	    	if (internalTrigger != null && internalTrigger instanceof Boolean && ((Boolean)internalTrigger).booleanValue()) {
	    		action = NetAppJobAction.getAutoCleanupAction(vnjc);
	    		vnjc.setSessionOverwrite(true);
	    	}
	    	else {
	    	    action = NetAppJobAction.getResumeAction();
	        }
		}		
		vnjc.setCurrentJobAction(action);

		JobTaskParameters task = action.getTask(vnjc.getMessageSource(), sessionContext.getSessionId());
		
        NetAppTaskContext ntc = null;
        boolean isSameTask = false;
        boolean isCompleted = false;
		
        if (task != null) {
        	// check if it is RESUME scenario; If yes then return null
	        ntc = NetAppTaskContext.getLastContext(sessionContext, existingTaskCount);	        
	        isSameTask = ntc.getTaskType().equals(action.getTaskType());
            isCompleted = (ntc.getStatus() != null && ntc.getStatus() == XSBStatus.COMPLETED);
            
            // if rerun of same action but on task that is not completed then resume execution of partially done task
            if (isSameTask && !isCompleted) {
            	vnjc.setResumeTaskId(new Long(ntc.getTaskId()));  // resume task
            	task = null;
            }
        }
        
        if (task == null) {
        	return null;
        }

    	// A new task gets the next 1-based id; with 3 existing tasks it is 4.
    	vnjc.setResumeTaskId(new Long(existingTaskCount + 1));  // 1 based resource id
        
        final List<JobTaskParameters> tasks = new ArrayList<JobTaskParameters>(1);
        tasks.add(task);

        return tasks;
	}
    
    
}
