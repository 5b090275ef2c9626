/*
 * Runs a NetApp file catalog job through the job framework's lifecycle. createJobTaskParameters
 * records the session and start time and returns a single resolve task. beforeExecution or
 * resumeExecution then builds the base, incremental and snapshot catalog provider contexts and
 * publishes them on the session context. afterExecution applies deferred indexes, closes both file
 * catalog sessions, condenses the base catalog, logs totals and may send a notification. Each
 * instance keeps per-job state in its fields (session context, start time, provider contexts,
 * postcondense flag), so afterExecution needs beforeExecution or resumeExecution to have run first
 * on the same instance.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.NetappFileCatalogProvider;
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
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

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
 * The bean name must equal JOB_EXECUTOR_BEAN_NAME, which the instance factory looks up. Prototype
 * scope gives each lookup a new instance, so the per-job fields are not shared between jobs.
 */
@Component("spNetappfileJobExecutor")
@Scope("prototype")
public class NetappfileJobExecutor implements JobExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(NetappfileJobExecutor.class);
	
	/**
	 * Set by createJobTaskParameters, beforeExecution and resumeExecution; sendJobNotification
	 * returns without sending while it is still null.
	 */
	private JobsessionContext sessionContext;
	/**
	 * Epoch milliseconds passed to jobLogEnd. resumeExecution resets it, so the logged duration
	 * after a resume counts from the resume.
	 */
	private Long startTime;
	/**
	 * These mode strings are compared case-insensitively with the two indexing-type properties.
	 * Inline is applied in setCatIndexes at setup, and foreground or background in afterExecution.
	 * A property matching none of the three leaves that catalog's indexes unset.
	 */
	private static final String INLINE = "inline";
	private static final String FOREGROUND = "foreground";
	private static final String BACKGROUND = "background";
	private Integer catalogMaxTasks = 0;
	
	//For notification 
	@Autowired
	@Value("${job.notification.status}")
	String notificationEnableStatus;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	NotificationServiceFactory notificationServiceFactory;
	
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	@Value("${netapp.file.indexes.base.type}")
	private String baseIndexingType;
	@Autowired
	@Value("${netapp.file.indexes.inc.type}")
	private String incIndexingType;
	@Autowired
	@Value("#{'${netapp.file.indexes.base}'.split(',')}")
	private List<String> baseIndexes;
	@Autowired
	@Value("#{'${netapp.file.indexes.inc}'.split(',')}")
	private List<String> incIndexes;
	@Autowired
	@Value("${netapp.file.filesystem.name}")
	private String fileSystemName;
	@Autowired
	@Value("${netapp.file.filesystem.errorlimit}")
	private int fileSystemErrorLimit;
	@Autowired
	@Value("${netapp.file.snapdiff.maxtasks}")
	private int maxTasks; 
	
	@Autowired
	private Association association;
	
	/**
	 * Rebuilt on every begin or resume by initSessionAndCatProviders and shared with tasks through
	 * session properties.
	 */
	private NetappFileCatalogProviderContext catBaseProv;
	private NetappFileCatalogProviderContext catIncProv;
	private NetappCatalogProviderContext catSnapCreatedProv;

	/**
	 * Built lazily on the first getJobOptions call and reused afterwards.
	 */
	private JobOptions jobOptions;
	
	// This default is overwritten by the policy option when it is present.
	private boolean postCondense;

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		
		CommonJobLogs.jobLogStart(
				logger, 
				messageSource,
				jobContext.getSessionId(),
				jobContext.getPolicySnapshot().getName());

		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		
		JobTaskParameters jp = new JobTaskParameters();
		// The resource ID is the session ID as text, and weight 0 sets this resolve task apart
		// from the weight-1 discover tasks it leads to.
		jp.setJobsessionId(jobContext.getSessionId());
		jp.setTaskType(NetappfileServiceProviderConstants.TASK_NAME_RESOLVE);
		jp.setTaskName(NetappfileServiceProviderConstants.ONE_STEP_JOB);
		jp.setResourceId(jobContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType(NetappfileServiceProviderConstants.TASK_TYPE_RESOLVE);
		return jp;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		sessionContext = jobContext;
		initSessionAndCatProviders();
		
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		Map<String, Object> policyOptions = (Map<String, Object>) policy.getSpec().get(NetappfileServiceProviderConstants.POLICY_SPEC_OPTION);
		
		try {
			CommonJobLogs.jobLogListPolicyOptions(logger, sessionContext.getSessionId(), policyOptions);
		} catch (Exception ex) {
			logger.warn("NetappfileJobExecutor jobLogListPolicyOptions failed: " + ex.getLocalizedMessage());
			logger.info("NetappfileJobExecutor jobLogListPolicyOptions failed caught exception stack trace: ", ex);
		}
		
		// An absent option keeps the field's current value, false unless set earlier on this
		// instance. A present value must be a Boolean, or the cast throws ClassCastException.
		postCondense = policyOptions.get(NetappfileServiceProviderConstants.SPEC_OPTION_POSTCONDENSE) == null? postCondense:(Boolean)policyOptions.get(
				NetappfileServiceProviderConstants.SPEC_OPTION_POSTCONDENSE);
		//Pre-condense only when the policy option asks for it
		boolean preCondense = policyOptions.get(NetappfileServiceProviderConstants.SPEC_OPTION_PRECONDENSE) == null ? false
				: (Boolean) policyOptions.get(NetappfileServiceProviderConstants.SPEC_OPTION_PRECONDENSE);
		// Pre-condense runs on the base catalog only, after its session was created and before any
		// task runs.
		if(preCondense)
			catBaseProv.catalogCondense(true);
		
		setCatIndexes();
		
		ExecutionResult result = new ExecutionResult();
		// The result carries the Started string rather than an XSBStatus.
		result.setResults(NetappfileServiceProviderConstants.POLICY_STATUS_STARTED);
		return result;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		// Unlike beforeExecution, this path reads no policy options, so no pre-condense runs and
		// postCondense keeps whatever value the field already holds.
		initSessionAndCatProviders();
		
		setCatIndexes();
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	/**
	 * Checks run in this order: a missing session, then the policy's notification settings, then
	 * the notificationEnableStatus property. For example, with the property "failed", status
	 * FAILED sends a mail and COMPLETED does not. Exceptions from sending propagate to the caller.
	 */
	public void sendJobNotification(XSBStatus status){
		
		if(null == sessionContext) {
			return;
		}
		
		EndeavourPolicyDTO policy = sessionContext.getPolicySnapshot();
		String policyName = policy.getName();
		Long jobsessionId = sessionContext.getSessionId();
		
		NotificationRequest mail = new NotificationRequest();
		
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status.name());
		
		//Check if notification was configured for requested email request and valid job status
		if(!PolicyUtil.isNotificationConfigured(policy.getSpec(), mail)) {
			return;
		}
		
		//Subject format: Job status of Netapp File job policy <policy name> (ID:<jobsession ID>):<status>
		mail.setSubject("Job status of Netapp File job policy " + policyName + " (ID:" + jobsessionId + ")" + ":" + status);
		
		// The body names a template for the mail, and the attachment refers to the job log by
		// session ID.
		List<MessageContent> bList = new ArrayList<MessageContent>();
		MessageContent bodyItem = new MessageContent(MessageContent.MessageContentName.NETAPPFILE.name(), MessageContent.MessageContentType.TEMPLATE.name(), MessageContent.MessageContentInfo.DEFAULT.name()); 
		bList.add(bodyItem);
		mail.setBody(bList);
		
		List<MessageContent> aList = new ArrayList<MessageContent>();
		MessageContent attachmentItem = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(), jobsessionId.toString());
		aList.add(attachmentItem);
		mail.setAttachment(aList);
		
		// Send email only if notification is set as "failed" and the status is not SUCCESS
		NotificationService notificationService = notificationServiceFactory.getService();
		// Mail goes out only when the property equals "failed" exactly (case-sensitive) and the
		// status name is not COMPLETED. Any other property value suppresses every mail, even when
		// the policy configures notification.
		if( notificationEnableStatus.equals("failed") && !status.name().equals("COMPLETED") ){
			notificationService.sendNotification(mail);
		}
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status becomes UNKNOWN so the comparison, toString and notification below never
		// see null.
		status = status == null ? XSBStatus.UNKNOWN : status;
		
		// The first setIndexes flag is true for foreground and false for background, and the
		// second is true only for the incremental catalog, matching the inline calls in
		// setCatIndexes.
		if(baseIndexingType.equalsIgnoreCase(BACKGROUND)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FILE_BASE_BACKGROUND_INDEX));
			catBaseProv.setIndexes(false, false, baseIndexes.toArray(new String[baseIndexes.size()]));
		}
		if(baseIndexingType.equalsIgnoreCase(FOREGROUND)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FILE_BASE_FOREGROUND_INDEX));
			catBaseProv.setIndexes(true, false, baseIndexes.toArray(new String[baseIndexes.size()]));
		}
		if(incIndexingType.equalsIgnoreCase(BACKGROUND)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FILE_INC_BACKGROUND_INDEX));
			catIncProv.setIndexes(false, true, incIndexes.toArray(new String[incIndexes.size()]));
		}
		if(incIndexingType.equalsIgnoreCase(FOREGROUND)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FILE_INC_FOREGROUND_INDEX));
			catIncProv.setIndexes(true, true, incIndexes.toArray(new String[incIndexes.size()]));
		}
		
		// Both file catalog sessions are deleted before the base catalog is condensed.
		catBaseProv.deleteSession();
		catIncProv.deleteSession();
		
		// For example, FAILED with postcondense false skips condensing, while COMPLETED condenses
		// whatever the option says.
		if (status == XSBStatus.COMPLETED) {
			//Completed jobs are always post-condensed
			catBaseProv.catalogCondense(false);
		} else {
			if(postCondense)
				catBaseProv.catalogCondense(false);
		}
			
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);
		
		// Both totals come from the session properties reset in initSessionAndCatProviders. A
		// logging failure is only logged and leaves the result unchanged.
		try {
			CommonJobLogs.jobLogTotalCatalogStats(
					logger, 
					sessionContext.getSessionId(),
					(JobCatalogStats) sessionContext.getProperty("JOB_CATALOG_STATS"));
			
			CommonJobLogs.jobLogEnd(
					logger, 
					sessionContext.getSessionId(),
					startTime,
					sessionContext.getPolicySnapshot().getName(),
					(List) sessionContext.getProperty("SUMMARY_TASK_INFO"),
					status.toString());
		} catch (Exception ex) {
			logger.warn("NetappfileJobExecutor logging failed: " + ex.getLocalizedMessage());
			logger.info("NetappfileJobExecutor logging failed caught exception stack trace: ", ex);
		}
		
		// A notification failure sets the result status to PARTIAL, while results still holds the
		// job's own status.
		try {
			sendJobNotification(status);
		}catch(Exception e) {
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message+e.getLocalizedMessage());
		}
		return result;
		}

	public int getMaxThreads() {
		return maxTasks;
	}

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
		if(jobOptions == null) {
			jobOptions = new JobOptions();
			jobOptions.setLaunchMode(JobOptions.LaunchMode.SINGLEINSTANCE);
			jobOptions.setMaxThreads(maxTasks);
		}
		return jobOptions;
	}

	/**
	 * Returns no tasks; the discover tasks are created by NetappfileResolveChunkExecutor.consume
	 * instead.
	 */
	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		return null;
	}

	/**
	 * Fresh summary and stats objects replace any earlier ones, so a resumed session restarts its
	 * totals. The base session is created with false and the incremental one with true. The
	 * snapshot context gets no message source and no session. All three are stored under constant
	 * keys for the task executors to fetch.
	 */
	private void initSessionAndCatProviders() {
		
		sessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));
		sessionContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		
		catBaseProv = new NetappFileCatalogProviderContext((NetappFileCatalogProvider)catalogFactory.getCatalog("netappfile", null).connect(null), sessionContext, messageSource, association);
		catBaseProv.createSession(false);
		
		catIncProv = new NetappFileCatalogProviderContext((NetappFileCatalogProvider)catalogFactory.getCatalog("netappfile", null).connect(null), sessionContext, messageSource, association);
		catIncProv.createSession(true);
		
		catSnapCreatedProv = new NetappCatalogProviderContext((NetappCatalogProvider)catalogFactory.getCatalog("netapp", null).connect(null), sessionContext, association);
		
		sessionContext.setProperty(NetappfileServiceProviderConstants.BASE_CATALOG_PROVIDER, catBaseProv);
		sessionContext.setProperty(NetappfileServiceProviderConstants.INC_CATALOG_PROVIDER, catIncProv);
		sessionContext.setProperty(NetappfileServiceProviderConstants.SNAP_CREATED_CATALOG_PROVIDER, catSnapCreatedProv);
		
		setCatIndexes();
		
	}
	
	/**
	 * Acts only on the inline mode. It sets the indexes and also passes the file system name and
	 * error limit to the matching provider.
	 */
	private void setCatIndexes() {
		
		if(baseIndexingType.equalsIgnoreCase(INLINE)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FILE_BASE_INLINE_INDEX));
			catBaseProv.setIndexes(true, false, baseIndexes.toArray(new String[baseIndexes.size()]));
			catBaseProv.setFileSystemLimits(fileSystemName, fileSystemErrorLimit);
		}
		if(incIndexingType.equalsIgnoreCase(INLINE)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FILE_INC_INLINE_INDEX));
			catIncProv.setIndexes(true, true, incIndexes.toArray(new String[incIndexes.size()]));
			catIncProv.setFileSystemLimits(fileSystemName, fileSystemErrorLimit);
		}
		
	}
}
