/*
 * Writes the standard job-log lines around a policy job: a start banner with product name and
 * version, fixed policy description lines, job and option lines, per-task start and end lines, and
 * a closing summary with task counts, per-task results and elapsed time. Every method writes
 * through LogUtil.jobLog with the caller's logger. The only shared state is a static message
 * source, configured once in the static initializer and used for product name and version lookups.
 * Callers open with a jobLogStart variant and close with jobLogEnd or jobLogEndExecutor, but
 * nothing here enforces that order.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.messages.Messages;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.commons.utility.TimeConversionUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;

public final class CommonJobLogs
{
	/**
	 * Resolves Messages keys in the log locale; the static block below configures it before any
	 * method can run.
	 */
	private static EnumResourceBundleMessageSource pkgMsgSrc = new EnumResourceBundleMessageSource();
	static
	{
		// Bundles are looked up through the loader that loaded this class.
		pkgMsgSrc.setBundleClassLoader(CommonJobLogs.class.getClassLoader());
		pkgMsgSrc.setBasenames(new Class[] {Messages.class});
	}
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private CommonJobLogs()
	{
	}
	
	/**
	 * Banner without a sub-policy name, followed by the three fixed description lines.
	 */
	public static void jobLogStart(Logger logger,
			EnumMessageSource msgSource, Long sessionId, String policyName)
	{
		jobLogCopyRightInfo(logger, sessionId, policyName, null);
		jobLogPolicyDescription(logger, msgSource);
	}
	
	/**
	 * Same as above, but the policy name gets an "(ID:n)" suffix, e.g. "Daily" with id 7 becomes
	 * "Daily (ID:7)".
	 */
	public static void jobLogStart(Logger logger,
			EnumMessageSource msgSource, Long sessionId, String policyName, Long id)
	{
		jobLogCopyRightInfo(logger, sessionId, policyName, id, null);
		jobLogPolicyDescription(logger, msgSource);
	}
	
	public static void jobLogPolicyDescription(Logger logger,EnumMessageSource msgSource)
	{
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.POLICY_DESCRIPTION_LINE_ONE.toString());
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.POLICY_DESCRIPTION_LINE_TWO.toString());
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.POLICY_DESCRIPTION_LINE_THREE.toString());
	}
	
	/**
	 * The version comes from the release JSON file when it exists and from the PRODUCT_VERSION
	 * message when it does not. From the file it is "version-build", e.g. version "10.1" and build
	 * "25" give "10.1-25". If the file exists but cannot be read or parsed, or lacks either key,
	 * pv stays null and is logged as such.
	 */
	public static void jobLogCopyRightInfo(Logger logger, Long sessionId, String policyName, String subPolicyName)
	{
		String pn = pkgMsgSrc.getMessage(XSBEnv.getLogLocale(),Messages.PRODUCT_NAME);
		String pv = null;
		BufferedReader bReader = null;
		File releaseFile = new File("/opt/ECX/release.json");
		if (releaseFile.exists()) {
			JSONParser parser = new JSONParser();
			Object obj = null;
			try {
				bReader = new BufferedReader(new FileReader(releaseFile.toString()));
				// Read and parse errors are only logged, and obj stays null, so the banner is
				// still written.
				obj = parser.parse(bReader);
			} catch (IOException | ParseException e) {
				logger.error(e.toString());
			}
			JSONObject jsonObject = (JSONObject) obj;
			if (jsonObject != null && jsonObject.get("build") != null && jsonObject.get("version") != null) {
				pv = (String) jsonObject.get("version") + "-" + (String) jsonObject.get("build");
			}
			// Closed in its own try, so a close failure is logged rather than thrown.
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
					logger.error(e.toString());
				}
			}
		} else {
			pv = pkgMsgSrc.getMessage(XSBEnv.getLogLocale(),Messages.PRODUCT_VERSION);
		}
		// If subpolicy then log policy and subpolicy names
		if(subPolicyName != null) {
			// The sub-policy name comes first and the parent policy name second.
			LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.START_POLICY_JOB_NAME_PRODUCT_NAME_AND_VERSION_FORMAT, subPolicyName, policyName, sessionId, pn, pv);
		} else {
			LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, LogMessages.START_POLICY_JOB_PRODUCT_NAME_AND_VERSION_FORMAT, policyName, sessionId, pn, pv);
		}
	}
	
	public static void jobLogCopyRightInfo(Logger logger, Long sessionId, String name, Long id, String subPolicyName)
	{
		// String.valueOf turns a null id into the text "null" rather than failing.
		jobLogCopyRightInfo(logger, sessionId, name + " (ID:" + String.valueOf(id) + ")", subPolicyName);
	}
	
	/**
	 * Same summary, with no job id.
	 */
	public static void jobLogEnd(Logger logger, Long sessionId, long startTime,
			String policyName, List<SummaryTaskInfo> sumTaskInfo, String result)
	{
		jobLogEndExecutor(logger, sessionId, startTime, policyName, sumTaskInfo, result, null);
	}
	
	/**
	 * Each entry adds to the total. FAILED, PARTIAL and CANCELLED are also counted on their own,
	 * and other results only add to the total. Example: results FAILED, PARTIAL, SUCCESS give
	 * total 3, failed 1, partial 1, cancelled 0, so the cancelled line is skipped. A null list
	 * logs zero counts and no per-task lines.
	 */
	public static void jobLogEndExecutor(Logger logger, Long sessionId, long startTime,
			String policyName, List<SummaryTaskInfo> sumTaskInfo, String result, String jobId)
	{
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.SUMMARY_DESCRIPTION.toString(), policyName, sessionId);
		int totalTasks = 0;
		int failedTasks = 0;
		int partialTasks =0;
		int cancelledTasks = 0;
		if(sumTaskInfo!=null)
		{
			for(SummaryTaskInfo sti : sumTaskInfo)
			{
				totalTasks++;
				if(sti.getExecutionResult() == XSBStatus.FAILED)
				{
					failedTasks++;
				}
				else if(sti.getExecutionResult() == XSBStatus.PARTIAL)
				{
					partialTasks++;
				}
				else if(sti.getExecutionResult() == XSBStatus.CANCELLED)
				{
					cancelledTasks++;
				}
			}
		}
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.SUMMARY_TOTAL_TASKS.toString(), totalTasks);
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.SUMMARY_FAILED_TASKS.toString(), failedTasks);
		// Total and failed are always logged; partial and cancelled only when non-zero.
		if (partialTasks > 0)
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.SUMMARY_PARTIAL_TASKS.toString(), partialTasks);
		if (cancelledTasks > 0)
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.SUMMARY_CANCELLED_TASKS.toString(), cancelledTasks);
		
		if(sumTaskInfo!=null)
		{
			// Sorts the caller's list in place by ascending task id, so the caller also sees the
			// new order.
			Collections.sort(sumTaskInfo, new Comparator<SummaryTaskInfo>()
			{
				@Override
				public int compare(SummaryTaskInfo o1, SummaryTaskInfo o2)
				{
					if(o1.getTaskId() == o2.getTaskId())
					{
						return 0;
					}
					else if(o1.getTaskId() < o2.getTaskId())
					{
						return -1;
					}
					return 1;
				}
			});
			for(SummaryTaskInfo sti : sumTaskInfo)
			{
				// Entries without a node name get the policy-resolution line; the others get a
				// task-status line that names the node.
				if(sti.getNodeName() == null)
				{
					LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.SUMMARY_POLICY_RESOLUTION.toString(),
							sti.getTaskId(), sti.getTaskType(), sti.getExecutionResult().toString());
				}
				else
				{
					LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.SUMMARY_POLICY_TASK_STATUS.toString(),
							sti.getTaskId(), sti.getTaskType(), sti.getNodeName(), sti.getExecutionResult().toString());
				}
				List<SummaryTaskInfo.AdditionalInfo> infos = sti.getAdditionalInfo();
				// For each additional info, the keys of its non-empty partial and failed maps are
				// joined with commas, e.g. keys a and b give "a,b".
				for (SummaryTaskInfo.AdditionalInfo info: infos) {
					if (info.getPartiallySuccessfulObjects().size() > 0) {
						LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.PARTIALLY_SUCCESSFUL_OBJECTS.toString(), info.getType(),  StringUtils.join(info.getPartiallySuccessfulObjects().keySet().toArray(), ","));
					}
					if (info.getFailedObjects().size() > 0) {
						LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.FAILED_OBJECTS.toString(), info.getType(), StringUtils.join(info.getFailedObjects().keySet().toArray(), ","));
					}
				}
			}
		}
		// startTime must be in epoch milliseconds, so that subtracting it from currentTimeMillis
		// gives the job's run time.
		String completionTime = TimeConversionUtil.convertTime(System.currentTimeMillis() - startTime);
		LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, Messages.END_POLICY_JOB_WITHOUT_DATE, policyName, completionTime, result, sessionId);
	}

	public static void jobLogListPolicyOptions(Logger logger, Long sessionId, Map<String, Object> map, String jobDisplayName, String applicationType)
	{
		jobLogJobAndApplicationType(logger, jobDisplayName, applicationType);
		jobLogListPolicyOptions(logger, sessionId, map);
	}
	
	public static void jobLogJobAndApplicationType(Logger logger, String jobDisplayName, String applicationType)
	{
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, Messages.JOB_TYPE, jobDisplayName);
		
		// Application type is logged only when it is non-null and not blank.
		if((applicationType  != null) && (!(applicationType.trim().isEmpty()))) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, Messages.APPLICATION_TYPE, applicationType);
		}
	}
	
	/**
	 * Builds "k1 = v1  k2 = v2  " in the map's iteration order, e.g. {retention=7} gives
	 * "retention = 7  ". Nothing is logged for a null or empty map.
	 */
	public static void jobLogListPolicyOptions(Logger logger, Long sessionId, Map<String, Object> options)
	{
		if ((options != null) && (!options.isEmpty()))
		{
			StringBuilder allOptions = new StringBuilder();
	
			for (Map.Entry<String, Object> entry : options.entrySet())
			{
			  allOptions.append(entry.getKey() + " = " + entry.getValue() + "  ");
			}
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, Messages.LIST_POLICY_OPTIONS, allOptions);
		}
	}
	
	public static void jobLogStartPolicyResolution(Logger logger, Long sessionId, Long taskId, int numberOfNodes)
	{
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.START_POLICY_RESOLUTION.toString(), taskId);
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.POLICY_NUMBER_OF_ELEMENTS.toString(), numberOfNodes);
	}
	
	public static void jobLogEndPolicyResolution(Logger logger, Long sessionId, SummaryTaskInfo sumTaskInfo)
	{
		// Uses the elapsed time already recorded on the task info.
		String timeCompletion = TimeConversionUtil.convertTime(sumTaskInfo.getElapsedTime());
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.END_POLICY_RESOLUTION.toString(),
			timeCompletion, sumTaskInfo.getExecutionResult().toString(), sumTaskInfo.getTaskId());
	}
	public static void jobLogTotalCatalogStats(Logger logger, Long sessionId, JobCatalogStats jobCatalogStats)
	{
		// API and persist times are formatted the same way as task durations.
		String apiTotalTime = TimeConversionUtil.convertTime(jobCatalogStats.getApiTotalTime());
		String persisTotalTime = TimeConversionUtil.convertTime(jobCatalogStats.getPersistTotalTime());
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, Messages.CATALOG_TOTAL_JOB_STATS,
				jobCatalogStats.getObjectTotalCount(), apiTotalTime, persisTotalTime);
	}

	/**
	 * Always reads the message bundle; it does not consult the release file.
	 */
	public final static String getVersion(){
		return pkgMsgSrc.getMessage(XSBEnv.getLogLocale(), Messages.PRODUCT_VERSION);
	}
	
	/**
	 * Maintenance tasks log at INFO, while ordinary tasks log at DETAIL.
	 */
	public static void jobLogStartMaintTask(Logger logger, String taskType, Long taskId)
	{
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, Messages.START_MAINT_TASK, taskType, taskId);
	}
	
	public static void jobLogEndMaintTask(Logger logger, SummaryTaskInfo sumTaskInfo)
	{
		String timeCompletion = TimeConversionUtil.convertTime(sumTaskInfo.getElapsedTime());
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, Messages.END_MAINT_TASK,
			sumTaskInfo.getTaskType(), timeCompletion, sumTaskInfo.getExecutionResult().toString(), sumTaskInfo.getTaskId());
	}
	
	public static void jobLogStartTask(Logger logger, SummaryTaskInfo sti)
	{
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.START_TASK, sti.getTaskType(), sti.getTaskId());
	}
		
	/**
	 * Elapsed time is taken from the task info, not measured here.
	 */
	public static void jobLogEndTask(Logger logger, SummaryTaskInfo sti)
	{
		String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, Messages.END_TASK,
				sti.getTaskType(), timeCompletion, sti.getExecutionResult().toString(), sti.getTaskId());
	}
}
