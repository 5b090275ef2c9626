/*
 * Runs a maintenance job session for the job framework. createJobTaskParameters (or
 * resumeExecution when a session resumes) stores the session context, logs in as the run-as user,
 * keeps that login under "userSessionId" and seeds an empty "SUMMARY_TASK_INFO" list;
 * createJobTaskParameters also returns the parameters of one task. afterExecution turns a cancel
 * request into a CANCELLED result, writes the end-of-job log, runs a directory-permission script
 * for the job id and checks how old the newest catalog backup is, then deletes the user login in a
 * finally block. The backup check raises one of two warning alerts, one when no catalog backup can
 * be found and one when the newest is too old.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import static com.melrotra.dp.xsb.serviceprovider.maintenance.MaintenanceProviderConstants.ONE_STEP_JOB;
import static com.melrotra.dp.xsb.serviceprovider.maintenance.MaintenanceProviderConstants.TASK_NAME_RESOLVE;
import static com.melrotra.dp.xsb.serviceprovider.maintenance.MaintenanceProviderConstants.TASK_TYPE_RESOLVE;

import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBAlert;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.HostUtils;
import com.melrotra.dp.xsb.commons.utility.ShellUtility;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobEvent;
import com.melrotra.dp.xsb.job.JobOptions;
import com.melrotra.dp.xsb.job.JobStats;
import com.melrotra.dp.xsb.job.JobStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.maintenance.messages.LogMessages;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the per-session fields below belong to one
 * job run and are not shared between jobs.
 */
@Component("maintenanceJobExecutor")
@Scope(value= ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class MaintenanceJobExecutor implements JobExecutor{

	private static final String MAINTENANCE = "Maintenance";
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceJobExecutor.class);
	/**
	 * Set by createJobTaskParameters or resumeExecution; afterExecution and the catalog check read
	 * it, so one of those two must run on this instance first.
	 */
	private JobsessionContext sessionContext;
	/**
	 * Set only in createJobTaskParameters, so on an instance that only went through
	 * resumeExecution it stays null when handed to the end-of-job log.
	 */
	private Long startTime;
	private static final String NOTIFICATION_TIME = "notificationTime";
	/**
	 * Kept in the session context under "catalogProvider" as well, so later checks in the same
	 * session reuse it instead of connecting again.
	 */
	private ProtectionCatalogProviderContext protectionCatalogProvider;

	@Autowired
	private NotificationDAO notificationDAO;

	@Autowired
	private JobsessionDAO jobsessionDAO;

	@Autowired
	private EndeavourJobDAO endeavourJobDAO;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private CatalogFactory catalogFactory;

	/**
	 * Jobs whose service id equals this, ignoring case, are the catalog backup jobs the check
	 * looks at.
	 */
	private static final String SERVICEID_CATALOG = "serviceprovider.protection.catalog";
	private static final String JOB_STATUS_ACTIVE = "ACTIVE";
	
	/**
	 * MessageFormat puts the job id in place of {0}; the sudo form is used outside Docker and the
	 * plain form inside it.
	 */
	private static final String SUDO_UPDATE_DIR_PERMISSIONS = "sudo /opt/SPP/tools/scripts/update_dir_permissions.sh  {0}";
	private static final String UPDATE_DIR_PERMISSIONS = "/opt/SPP/tools/scripts/update_dir_permissions.sh  {0}";
	
	@Autowired
	AuthService authService;


	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		sessionContext = jobContext;
		startTime = System.currentTimeMillis();
		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(), MAINTENANCE, null);
		
		// The login is stored on the context so afterExecution can delete it in its finally block.
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);
		
		// The job is described as a single task whose resource id is the session id as text and
		// whose weight is 0.
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(sessionContext.getSessionId());
		jp.setTaskType(TASK_NAME_RESOLVE);
		jp.setTaskName(ONE_STEP_JOB);
		jp.setResourceId(sessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType(TASK_TYPE_RESOLVE);
		// Starts empty; afterExecution reads this list back for the end-of-job log.
		jobContext.setProperty("SUMMARY_TASK_INFO",new ArrayList<SummaryTaskInfo>(0));
		return jp;
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext sessionContext) {
		return null;
	}

	@Override
	public JobOptions getJobOptions() {
		return null;
	}

	/**
	 * Repeats the setup of createJobTaskParameters for a resumed session, replacing any earlier
	 * "userSessionId" value, but does not set startTime.
	 */
	@Override
	public ExecutionResult resumeExecution(JobsessionContext sessionContext) {
		sessionContext.setProperty("SUMMARY_TASK_INFO",new ArrayList<SummaryTaskInfo>(0));
		this.sessionContext = sessionContext;
		SessionIdentifier sessionId = authService.loginAsUser(sessionContext.getRunAsUserContext());
		sessionContext.setProperty("userSessionId", sessionId);
		return null;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String stage, int taskCount) {
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@Override
	public ExecutionResult afterExecution( XSBStatus results) {

		// A pending cancel request overrides whatever status the framework passed in.
		if (JobAndTaskContextUtils.isJobCancelRequested(sessionContext)) {
			JobAndTaskContextUtils.setJobSessionResults(sessionContext, XSBStatus.CANCELLED);
			results = XSBStatus.CANCELLED;
		}
		
		ExecutionResult result = new ExecutionResult();
		// Null becomes UNKNOWN here so that the toString call in the end-of-job log cannot throw.
		results = results == null ? XSBStatus.UNKNOWN : results;
		result.setResults(results);
			try {
				CommonJobLogs.jobLogEnd(logger, sessionContext.getSessionId(), startTime, MAINTENANCE, (List<SummaryTaskInfo>) sessionContext.getProperty("SUMMARY_TASK_INFO"), results.toString());
				
				// A non-zero exit code is not treated as a failure; the script's error and output
				// are logged and the job goes on.
				int exitValue = -1;
				ShellUtility.ShellCommandResult commandResult = null;
				if(HostUtils.isDockerDeployment()) {
					commandResult = ShellUtility.command(MessageFormat.format(UPDATE_DIR_PERMISSIONS, sessionContext.getJobId()));
				}else {
					commandResult = ShellUtility.command(MessageFormat.format(SUDO_UPDATE_DIR_PERMISSIONS, sessionContext.getJobId()));
				}
				exitValue = commandResult.getExitCode();
				logger.info( "set sticky bit for maintenance job  ==>  result:" + exitValue);
				
				if(exitValue!=0) {
					logger.info( "set sticky bit for maintenance job  ==>  Error:" + commandResult.getError());
					logger.info( "set sticky bit for maintenance job  ==>  output:" + commandResult.getOutput());
				}
				
				// Runs after the script; it catches its own exceptions, so a failed check neither
				// stops the job nor reaches the catch below.
				lastCatalogProtectionBackupCheck();
			}
			catch (Exception e) {
				// Failures in the log or script step are written to the job log as a warning and
				// the result built above is still returned.
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.MAINTENANCEJOBEXECUTOR_JOBLOG_ENTRY.toString(), new Object[] { e.getLocalizedMessage() });
				logger.info("MaintenanceJobExecutor joblog entry failed caught exception stack trace: ", e);
			}finally {
				// Runs on success and on failure so the login made for this session is always
				// released.
				authService.deleteSession((SessionIdentifier) sessionContext.getProperty("userSessionId"));
			}

		// Checked a second time to catch a cancel requested while the steps above ran; status then
		// becomes FAILED while results become CANCELLED.
		if (JobAndTaskContextUtils.isJobCancelRequested(sessionContext)) {
			JobAndTaskContextUtils.setJobSessionResults(sessionContext, XSBStatus.CANCELLED);
			result.setStatus(XSBStatus.FAILED);
			result.setResults(XSBStatus.CANCELLED);
		}
		
		return result;
	}

	public final JobAction getJobActionCancel() {
		JobAction action = new JobAction();
		action.setName("cancel");
		action.setTitle(JobAction.CommonTitles.CANCEL);
		action.setActionType(JobAction.JobActionType.CANCEL);
		return action;
	}

	/**
	 * Hands the job a set holding only the cancel action.
	 */
	public void setJobActions(JobEvent jobEvent) {
		Set<JobAction> jobActions = new HashSet<JobAction>();
		JobAction cancelAction = getJobActionCancel();
		jobActions.add(cancelAction);
		jobEvent.getJob().updateActions(jobActions);
	}

	@Override
	public void notify(JobEvent jobNotification) {
		// Both the "CREATE" and "CREATED" events set the actions; any other event is ignored.
		if (jobNotification.getEvent().equals("CREATE")) {
			setJobActions(jobNotification);
		}
		if (jobNotification.getEvent().equals("CREATED")) {
			setJobActions(jobNotification);
		}
	}

	@Override
	public JobStatus inquiry(Long jobSessionId)  {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobSessionContext)  {
		return null;
	}

	/**
	 * Checks the time of the last catalog backup and raises an alert when
	 * there is none or when it is older than the configured duration.
	 */
	public void lastCatalogProtectionBackupCheck() 
	{
		CatalogBackupInfo catalogBackupInfo = null;
		Integer value = null;
		ArrayList<Date> catalogBackupDateList = new ArrayList<Date>();
		int catalogCnt =0;
		try 
		{
			List<EndeavourJobDTO> jobs = endeavourJobDAO.listAll();
			// Threshold in hours; a null value makes the comparison further down throw, which the
			// catch at the end of this method logs.
			value = (Integer) preferenceServiceFactory.getService().getValue("pref.protection.Last.catalog.backup.duration.hours");
			// With no jobs at all there can be no catalog backup job, so the no-SLA alert is
			// raised without connecting to the catalog.
			if (jobs.size() <= 0) {
				// No jobs defined, so no catalog backup job either
				createAlertForNoSlaForCatalolBakckup();
				return;
			}
			protectionCatalogProvider = (ProtectionCatalogProviderContext)sessionContext.getProperty("catalogProvider");
			if (protectionCatalogProvider == null) {
				protectionCatalogProvider   = new ProtectionCatalogProviderContext(
						(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null),
						sessionContext, messageSource);
				sessionContext.setProperty("catalogProvider", protectionCatalogProvider);
			}

			for (EndeavourJobDTO job : jobs) 
			{
				boolean checkStatus = false;
				// Jobs with a null service id are skipped.
				if (job.getServiceId() != null) {
					if (job.getServiceId().equalsIgnoreCase(SERVICEID_CATALOG)) {
						checkStatus = true;
					}
				}
				if (checkStatus) {              
					HashMap<Object, Object> attributes = new HashMap<Object, Object>();
					// Each catalog job's last backup is looked up under the key "SystemCatalog_"
					// followed by the job id.
					String backInfoPk ="SystemCatalog_"+job.getId().toString();
					catalogBackupInfo = (CatalogBackupInfo) protectionCatalogProvider.getLastRecoveryObjectForPolicy(new CatalogBackupInfo(), 
							backInfoPk, job.getId().toString());
					// A null result means that job has no recorded backup, and it adds no date.
					if (catalogBackupInfo != null) 
					{
						SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						// The protection time is used as milliseconds since the epoch.
						Date catalogDate = new Date(catalogBackupInfo.getProtectionInfo().getProtectionTime());
						logger.info("Last Catalog backup of policy : "+catalogBackupInfo.getPolicyName()+" Date : "+formatter.format(catalogDate));
						catalogBackupDateList.add(catalogDate);
					} 
	
				}
			}
			// Catalog jobs exist but none has a backup, which raises the same no-SLA alert as
			// having no jobs.
			if(catalogBackupDateList == null || catalogBackupDateList.size() <= 0)
			{
				createAlertForNoSlaForCatalolBakckup();
				return;
			}
			// Only the newest backup across all catalog jobs is compared with the threshold.
			Date lastCatalogBackupDate = Collections.max(catalogBackupDateList);
			Long currentTime = new Date().getTime();
			long diff = currentTime - lastCatalogBackupDate.getTime();
			// The year, day and hour parts are put back together into whole hours since the
			// backup: for 400 days and 5 hours, years=1, days=35, hours=5, then days=35+365=400
			// and hours=5+400*24=9605.
			long difference_In_Years = TimeUnit.MILLISECONDS.toDays(diff) / 365l;
			long difference_In_Days = TimeUnit.MILLISECONDS.toDays(diff) % 365l;
			long diffHours =  (diff / (60 * 60 * 1000)) % 24;

			if(difference_In_Years>0)
				difference_In_Days = difference_In_Days+difference_In_Years*365l;
			if(difference_In_Days>0)
				diffHours = diffHours+difference_In_Days*24l;
			// The comparison is inclusive: with a threshold of 24, a backup 26 hours old (days=1,
			// hours=2+24=26) raises the alert, and so does one exactly 24 hours old.
			if (diffHours >= value.intValue()) 
			{
				createAlertForCatalolBakckupFailed(value, lastCatalogBackupDate);
				catalogCnt++;
				return;
			}
		
			catalogCnt++;
			if(catalogCnt==0)
			{
				createAlertForNoSlaForCatalolBakckup();
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed, and no alert is raised for that run.
			logger.info("Exception occcurred while catalog backup tracking.");
			e.printStackTrace();
		}
	}

	/**
	 * Builds a unique WARN alert in the JOB category; any failure while building or adding it is
	 * logged and swallowed.
	 */
	private void createAlertForCatalolBakckupFailed(Integer value ,Date lastProtected) {
		try {
			logger.info("ALERT_CATALOG_BACKUP_FAILED");
			AlertDTO alert = new AlertDTO();
			alert.setId(null);
			alert.setUUID(null);
			alert.setName(XSBAlert.CATALOG_BACKUP_JOB_FAILED.name());
			alert.setCategory(XSBCategory.JOB.name());
			alert.setThreshold(0l);
			alert.setThresholdWarning(0l);
			alert.setThresholdError(0l);
			alert.setType(XSBMessageType.WARN.name());
			alert.setSubType(XSBSubtype.ALERT.name());
			alert.setNotificationTime(null);
			alert.setStatus(XSBStatus.ACTIVE.name());
			alert.setUnique(true);
			alert.setRetention(0l);
			String messageName = null;
			messageName="ALERT_CATALOG_BACKUP_FAILED";
			// The same array, threshold hours then last backup date, feeds the formatted message
			// and the stored message parameters, so their order must match the message's
			// placeholders.
			Object[] params = {value,lastProtected};
			alert.setMessage(LogUtil.getLogMessage(null,messageName, params));
			alert.setMessageName(messageName);
			alert.setMessageParams(new ArrayList<>(Arrays.asList(params)));
			notificationDAO.addAlert(alert,true);
		} catch (Exception e) {
			logger.info("Error Found While creating alert");
			e.printStackTrace();
		}

	}

	/**
	 * Looks for an existing alert with the same name, category, type, subtype and source, and
	 * passes addAlert a uniqueness flag of true when one is found (or the search fails) and false
	 * when none is.
	 */
	private void createAlertForNoSlaForCatalolBakckup() {
		boolean checkUnique = true;
		
		try{
			AlertSearchCriteria sC = new AlertSearchCriteria();
			List<SortCriteria> sList = new ArrayList<SortCriteria>();
			sC.setNames(Arrays.asList(new String[] { "NO_SLA_FOR_CATALOG_BACKUP"}));
			sC.setCategories(Arrays.asList(new String[] { XSBCategory.SEARCH.name()}));
			sC.setTypes(Arrays.asList(new String[] { XSBMessageType.WARN.name()}));
			sC.setSubTypes(Arrays.asList(new String[] { XSBSubtype.ALERT.name() }));
			sC.setSources(Arrays.asList(new String[] { "CATALOG_SEARCH"}));

			// add sort properties
			com.melrotra.dp.xsb.persistence.dto.SortCriteria o = new com.melrotra.dp.xsb.persistence.dto.SortCriteria(
					NOTIFICATION_TIME, SortCriteria.SortOrderType.DESCENDING);
			sList.add(o);
			sC.setSortCriteria(sList);
			// Only the newest match is fetched, sorted by notification time descending, because
			// the search only has to show that one exists.
			sC.setStartIndex(0);
			sC.setRequestCount(1);
			List<AlertDTO> alerts = notificationDAO.searchAlerts(sC);
			if (alerts.size() > 0) {
				checkUnique = true;
			}else {
				checkUnique = false;
			}
			
		}catch (Exception e) {
			// checkUnique stays true when the search fails
		}
		
		AlertDTO alert = new AlertDTO();
		alert.setId(null);
		alert.setUUID(null);
		alert.setName(XSBAlert.NO_SLA_FOR_CATALOG_BACKUP.name());
		alert.setCategory(XSBCategory.SEARCH.name());
		alert.setType(XSBMessageType.WARN.name());
		alert.setThreshold(0l);
		alert.setThresholdWarning(0l);
		alert.setThresholdError(0l);
		alert.setSubType(XSBSubtype.ALERT.name());
		alert.setDataSource("CATALOG_SEARCH");
		// Sets the notification time, the field the search above sorts on.
		alert.setNotificationTime(new Date());
		alert.setStatus(XSBStatus.ACTIVE.name());
		alert.setUnique(true);
		String messageName= "ALERT_NO_SLA_FOR_CATALOG_BACKUP";
		alert.setMessage(LogUtil.getLogMessage(null,messageName,new Object[] { } ));
		alert.setMessageName(messageName);
		alert.setMessageParams(new ArrayList<>(Arrays.asList()));
		try {
			notificationDAO.addAlert(alert,checkUnique);
		} catch (Exception e) {
			// failures to add the alert are ignored
		}

	}

}
