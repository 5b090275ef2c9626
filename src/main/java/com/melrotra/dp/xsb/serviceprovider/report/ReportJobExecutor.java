/*
 * Runs one report policy job. createJobTaskParameters records the session context and start time,
 * logs in as the policy's run-as user, stores that session under "userSessionId" and returns a
 * single "Resolve" task for the "REPORT_RESOLVE_TASK" executor. beforeExecution seeds the summary
 * list and logs the policy options. afterExecution logs the job end, deletes the user session,
 * then emails the status with any report output files attached. Later methods read the fields set
 * in createJobTaskParameters rather than their arguments, so that method must run first on the
 * same instance.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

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
import com.melrotra.dp.xsb.serviceprovider.report.messages.LogMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

@Component("reportJobExecutor")
@Scope("prototype")
public class ReportJobExecutor implements JobExecutor {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(ReportJobExecutor.class);

	/** The session context. */
	private JobsessionContext sessionContext;

    /** The start time. */
    private Long startTime;

    private static final String MAIL_SUBJECT = "Job status of Report job policy";

	/** The report design home to check for attachment. */
	@Autowired
	@Value("${reports.adhocDesignHome}")
	private String reportsAdhocDesignHome;

	@Autowired
	NotificationServiceFactory notificationServiceFactory;

	/** The message source. */
	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * Opens a user session in createJobTaskParameters and resumeExecution, and closes it in
	 * afterExecution.
	 */
	@Autowired
    private AuthService authService;

	/**
	 * Creates job task parameters with resolve type task.
	 * 
	 * @param context
	 *            the context
	 * @return the job task parameters
	 */
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext context) {
		// Kept in fields because beforeExecution, afterExecution, resumeExecution and the
		// notification code all read this context and start time rather than their own arguments.
		sessionContext = context;
		startTime = System.currentTimeMillis();
	    CommonJobLogs.jobLogStart(logger, messageSource, context.getSessionId(), context.getPolicySnapshot().getName());
	    SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
	    // Stored in the job session context so afterExecution can find and delete this login
	    // session.
	    sessionContext.setProperty("userSessionId", sessionId);
        JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(context.getSessionId());
        // The job has exactly one task, whose resource id is the job session id as text, for
        // example "42".
        jp.setTaskType("Resolve");
        jp.setTaskName("basicOneStepJob");
        jp.setResourceId(context.getSessionId().toString());
        jp.setWeight(0);
        jp.setTaskExecutorType("REPORT_RESOLVE_TASK");
		
		return jp;
	}

	/**
	 * Creates the job tasks.
	 * 
	 * @param actionName
	 *            the action name
	 * @param existingTaskCount
	 *            the existing task count
	 * @return the list
	 */
	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		// Returns no further tasks; the single resolve task from createJobTaskParameters is the
		// whole job.
		return null;
	}

	/**
	 * Report job before execution.
	 * 
	 * @param context
	 *            the context
	 * @return the execution result
	 */
	@Override
	public ExecutionResult beforeExecution(JobsessionContext context) {
	    // Seeds an empty list that afterExecution reads back and passes to jobLogEnd.
	    context.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));

	    // log policy options
	    try {
	        // Reads the "option" map from the stored session context, not the context argument.
	        // Any failure, including a missing or wrongly typed entry, is only logged and does not
	        // stop the job.
	        CommonJobLogs.jobLogListPolicyOptions(logger, context.getSessionId(), (Map<String, Object>)this.sessionContext.getPolicySnapshot().getSpec().get("option"));
	    } catch (Exception e) {
	        logger.warn("ReportJobExecutor jobLogListPolicyOptions failed: " + e.getLocalizedMessage());
            logger.info("ReportJobExecutor jobLogListPolicyOptions failed caught exception stack trace: ", e);
	    }

		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
	}

	/**
	 * Gets the job session context.
	 * 
	 * @return the job session context
	 */
	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	/**
	 * Report job after execution.
	 * 
	 * @param taskStatus
	 *            the task status
	 * @return the execution result
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus taskStatus) {
		// The result stays "Completed" with no status unless sending the notification fails.
		ExecutionResult result = new ExecutionResult();
		result.setResults("Completed");

		try {
	         CommonJobLogs.jobLogEnd(
                        logger,
                        sessionContext.getSessionId(),
                        startTime,
                        sessionContext.getPolicySnapshot().getName(),
                        (List) sessionContext.getProperty("SUMMARY_TASK_INFO"),
                        taskStatus.toString()
                );
        } catch (Exception e) {
            logger.warn("ReportJobExecutor jobLogEnd failed: " + e.getLocalizedMessage());
            logger.info("ReportJobExecutor jobLogEnd failed caught exception stack trace: ", e);
        } finally {
            // In finally, so the login session is deleted even when end-of-job logging throws, and
            // before the notification is sent.
            authService.deleteSession((SessionIdentifier) sessionContext.getProperty("userSessionId"));
        }

		// A notification failure never escapes this method; it downgrades the result to PARTIAL.
		// The HttpClientErrorException catch must stay ahead of the general Exception catch, or
		// Java rejects it as unreachable.
		try {
			sendJobNotification(taskStatus);
		} catch (HttpClientErrorException e) {
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message + "SMTP server registration error found." );
		} catch (Exception e) {
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message+e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * Gets the job statistics.
	 * 
	 * @param jobContext
	 *            the job context
	 * @return the job statistics
	 */
	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	/**
	 * Gets the job options.
	 * 
	 * @return the job options
	 */
	@Override
	public JobOptions getJobOptions() {
		return null;
	}

	public static JobExecutor createJobExecutor() {
		return new ReportJobExecutor();
	}

	/**
	 * Inquiry.
	 * 
	 * @param jobId
	 *            the job id
	 * @return the job status
	 */
	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
	    // Logs in again from the stored session context, ignoring jobContext, and replaces
	    // "userSessionId" so afterExecution deletes the new session.
	    SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
        sessionContext.setProperty("userSessionId", sessionId);
	    return null;
	}

	/**
	 * Sends the report job status as an email notification.
	 * 
	 * @param taskStatus
	 *            the job status
	 */
	private void sendJobNotification(XSBStatus taskStatus) {
        // A null context means createJobTaskParameters never ran on this instance, so there is
        // nothing to report.
        if (sessionContext == null) {
            logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REPORT_NOTIFICATION_SKIPPED));
            return;
        }
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		List<Map<String, Object>> source = (List<Map<String, Object>>) policy.getSpec().get("source");
		// The report name comes from the first "source" entry. An empty list throws here, and
		// afterExecution turns that into a PARTIAL result.
		String reportName = (String) source.get(0).get("name");
		String policyName = policy.getName();
		Long jobsessionId = sessionContext.getSessionId();

        NotificationRequest mail = new NotificationRequest();
        mail.setJobsessionId(jobsessionId);
        mail.setPolicyName(policyName);
        mail.setStatus(taskStatus.name());

        // Returns without sending unless PolicyUtil finds notification configured for the policy
        // spec and this request.
        if (!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
            return;
        }
        // For policy "Weekly", report "Usage" and session 42, the subject reads "Job status of
        // Report job policy Weekly (Name: Usage ID:42): COMPLETED".
        mail.setSubject(MAIL_SUBJECT + " " + policyName + " (Name: " + reportName + " ID:" + jobsessionId + "): " + taskStatus);

        List<MessageContent> bodyList = new ArrayList<MessageContent>(); // from template
        // The body names the REPORT template with DEFAULT info instead of carrying text.
        MessageContent bodyContent = new MessageContent(MessageContent.MessageContentName.REPORT.name(),
                MessageContent.MessageContentType.TEMPLATE.name(),
                MessageContent.MessageContentInfo.DEFAULT.name());
        bodyList.add(bodyContent);
        mail.setBody(bodyList);

		List<MessageContent> attachmentList = reportAttachment(jobsessionId.toString());
		mail.setAttachment(attachmentList);
		NotificationService notificationService = notificationServiceFactory.getService();
		notificationService.sendNotification(mail);
	}

	/**
	 * Report job - Method to send the report as attachment
	 *
	 * @param jobsessionId
	 *            the jobsession Id
	 * @return the MessageContents list of the attachments
	 */
	private List<MessageContent> reportAttachment(String jobsessionId) {

		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		// For session 42 this is <reportsAdhocDesignHome>/output/42.
		File attachmentsDir = new File(reportsAdhocDesignHome + File.separator + "output"
				+ File.separator + jobsessionId);
		// listFiles gives null when the directory is missing or unreadable, which yields an empty
		// attachment list. Otherwise each entry is attached as a FILE by name and path, with no
		// filter on entry type.
		File[] attachmentFiles = attachmentsDir.listFiles();
		if (attachmentFiles != null) {
			for (File file : attachmentFiles) {
				String fileName = file.getName();
				MessageContent msgContent = new MessageContent(fileName, MessageContent.MessageContentType.FILE.name(),
						file.getPath());
				attachmentList.add(msgContent);
			}
		}
		return attachmentList;
	}

	/**
	 * Job events are ignored.
	 */
	@Override
	public void notify(JobEvent jobEvent) {
		// Do nothing
	}

}
