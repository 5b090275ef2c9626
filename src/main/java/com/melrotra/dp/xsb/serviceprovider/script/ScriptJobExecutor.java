/*
 * Drives the lifecycle of a script job. createJobTaskParameters records the start time, logs in as
 * the run-as user and stores that session under "userSessionId". It returns a single decompose
 * task, which fans out into per-script tasks. beforeExecution seeds an empty "SUMMARY_TASK_INFO"
 * list and logs the policy options. afterExecution reads back the start time, summary list and
 * user session to log the job end, delete the session and send the notification. resumeExecution
 * sets jobResumed and logs in again. While jobResumed is set, afterExecution returns before
 * logging, deleting the session or notifying.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import com.melrotra.dp.xsb.commons.MessageContent;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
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
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.script.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("scriptJobExecutor")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ScriptJobExecutor implements JobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ScriptJobExecutor.class);
	
	/**
	 * Replaced by createJobTaskParameters, beforeExecution and resumeExecution. It is read by
	 * sendJobNotification and afterExecution.
	 */
	private JobsessionContext sessionContext;
	
	/**
	 * Milliseconds since the epoch, passed to jobLogEnd so the end log can relate the job's end to
	 * its start.
	 */
	private Long startTime;
	
	/**
	 * Set only by resumeExecution and never cleared in this class.
	 */
	boolean jobResumed = false;

	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;

	@Autowired
	AuthService authService;
	
	@Autowired
	NotificationServiceFactory notificationServiceFactory;
	
	@Autowired
	private EnumMessageSource messageSource;

	public JobTaskParameters createJobTaskParameters(
			JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		
		CommonJobLogs.jobLogStart(logger, messageSource,
				jobContext.getSessionId(), jobContext.getPolicySnapshot()
						.getName());

		JobTaskParameters jp = new JobTaskParameters();
		// Script job doesn't specify action name, it is always DECOMPOSE task
		SessionIdentifier sessionId = authService
				.loginAsUser(sessionContext.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);

		jp.setJobsessionId(jobContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		// The resource id is the bare session id, for example "42". The child script tasks append
		// "_index" to it.
		jp.setResourceId(jobContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("SCRIPT1_DECOMPOSE_TASK");
		return jp;
	}

	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		// An empty list under this key is what afterExecution later casts to List and hands to
		// jobLogEnd.
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<Object>(0));
		
		// A failure while logging options, such as a spec without an "option" map, is caught so
		// the job still starts.
		try {
			CommonJobLogs.jobLogListPolicyOptions(logger,
					jobContext.getSessionId(), 
					(Map)sessionContext.getPolicySnapshot().getSpec().get("option"));
		} catch( Exception e) {
			logger.warn("ScriptJobExecutor jobLogListPolicyOptions failed: " + 
					e.getLocalizedMessage());
			logger.info("ScriptJobExecutor jobLogListPolicyOptions failed caught exception stack trace: ", e);
		}
		
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
	}

	public JobsessionContext getJobsessionContext() {
		return this.sessionContext;
	}

	/**
	 * Returns silently if no session context has been set. Mail is sent only when the setting is
	 * "failed" and the status name is not "COMPLETED"; any other setting sends nothing from here.
	 */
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

		// When PolicyUtil reports no configured notification, the method returns before building
		// any subject, body or attachment.
		if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail))
			return;

		// The subject combines policy name, session id and status, for example "Job status of
		// Script job policy P (ID:42):" followed by the status.
		mail.setSubject("Job status of Script job policy " + policyName + " "
				+ "(ID:" + jobsessionId + "):" + status);

		List<MessageContent> bList = new ArrayList<MessageContent>();
		MessageContent b = new MessageContent(
				MessageContent.MessageContentName.SCRIPT.name(),
				MessageContent.MessageContentType.TEMPLATE.name(),
				MessageContent.MessageContentInfo.DEFAULT.name());
		bList.add(b);
		mail.setBody(bList);

		List<MessageContent> aList = new ArrayList<MessageContent>();
		// The attachment refers to the job log by session id and has no content name.
		MessageContent a = new MessageContent(null,
				MessageContent.MessageContentType.JOBLOG.name(),
				jobsessionId.toString());
		aList.add(a);
		mail.setAttachment(aList);

		NotificationService notificationService = this.notificationServiceFactory
				.getService();

		if (notificationEnableStatus.equals("failed")
				&& !status.name().equals("COMPLETED"))
			notificationService.sendNotification(mail);

	}

	public List<JobTaskParameters> createJobTasks(String actionName,
			int existingTaskCount) {
		return null;
	}

	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status becomes UNKNOWN, so the toString calls and result below never see null.
		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);

		// The start time and user session from the first run are not used here.
		if( jobResumed )
			return result;
		
		try {
			CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(),
					startTime, sessionContext.getPolicySnapshot().getName(),
					(List) sessionContext.getProperty("SUMMARY_TASK_INFO"),
					status.toString());
		} catch( Exception e) {
			logger.warn("ScriptJobExecutor jobLogEnd failed: " + 
					e.getLocalizedMessage());
			logger.info("ScriptJobExecutor jobLogEnd failed caught exception stack trace: ", e);
		} finally {
			this.authService.deleteSession((SessionIdentifier) sessionContext
					.getProperty("userSessionId"));
		}
		
		try {
			// A notification failure does not propagate. It downgrades the result status to
			// PARTIAL, while the results value still holds the job status.
			sendJobNotification(status);
		} catch (Exception e) {
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message + e.getLocalizedMessage());
		}
		return result;
	}
	
	public void notify(JobEvent jobEvent) {
		return;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {

		// Marks the executor so the later afterExecution skips end logging, session deletion and
		// notification.
		this.jobResumed = true;
		// Login with joborder's run as user
		this.sessionContext = jobContext;
		SessionIdentifier sessionId = authService
				.loginAsUser(sessionContext.getRunAsUserContext());
		// The new session replaces any earlier "userSessionId", so it is the one kept in the
		// context.
		sessionContext.setProperty("userSessionId", sessionId);
		
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);

		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext context) {
		// nothing special to do
		return null;
	}

	@Override
	public JobOptions getJobOptions() {
		return null;
	}

}
