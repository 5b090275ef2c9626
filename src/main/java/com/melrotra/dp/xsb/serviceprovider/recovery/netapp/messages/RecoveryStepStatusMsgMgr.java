/*
 * Reports a recovery step's progress and failures, both to the job log and, when a status updater
 * is given, as a status entry keyed by the step's name that is pushed at once with
 * sendStatusUpdate. Each text is looked up in the message source in the log locale, and the step
 * name is resolved once, when the object is built. A step is opened by a Begin or progress call
 * and closed by an End or Fail call, or by an error posted to the status. The finally methods,
 * meant for finally blocks, post a failure for a step left open. Error and warning texts can be
 * wrapped with the details of a NetApp or other exception.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecoveryStepStatusMsgMgr 
{
	
	private static final Logger logger = LoggerFactory.getLogger(RecoveryStepStatusMsgMgr.class);
	
	/**
	 * Thresholds of SetStepPercentageMessage(String, int): any percentage of 100 or more is shown
	 * as completed, and any of -100 or less as failed.
	 */
	public static final int PERCENT_COMPLETE = 100;
	/**
	 * Exactly -1 is shown as in progress rather than as a number; other values between -100 and
	 * 100 are shown as the percentage itself.
	 */
	public static final int PERCENT_INPROGRESS = -1;
	public static final int PERCENT_FAILED = -100;

	private RecoveryStatusUpdater statusUpdater; 
	private EnumMessageSource messageSource; 
	private LogMessages StepID;
	private String StepName;
	/**
	 * True while the step is open. The Begin methods and LogStepProgressMessage set it; the End
	 * and Fail methods and an error posted to the status clear it; the finally methods read it to
	 * decide whether a failure still has to be posted.
	 */
	private boolean isNeedsEndMsg;
	/**
	 * Appended after every status text that PostErrorMessage posts to the updater; looked up once
	 * per instance.
	 */
	private String SeeLogForDetails;
	
	public enum RecoveryStepSleepInterval {STEP_SLEEP_SECONDS,STEP_SLEEP_MINUTES};
	public enum RecoveryMessageLevel {MSG_ERROR,MSG_WARNING}
	
	/**
	 * The step name is the text of StepMsgID in the log locale. The next constructor also passes
	 * format arguments for that text, and the last uses the given name as is, with StepID left
	 * null.
	 */
	public RecoveryStepStatusMsgMgr(LogMessages StepMsgID, RecoveryStatusUpdater recoverystatusUpdater, EnumMessageSource MessageSource)
	{
		this.StepID = StepMsgID;
		this.statusUpdater = recoverystatusUpdater;
		this.messageSource = MessageSource;
		this.isNeedsEndMsg = false;
		SeeLogForDetails = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SEE_LOG_DETAILS);
		StepName = messageSource.getMessage(XSBEnv.getLogLocale(), StepMsgID);
	}
	public RecoveryStepStatusMsgMgr(LogMessages StepMsgID, RecoveryStatusUpdater recoverystatusUpdater, EnumMessageSource MessageSource, Object... args)
	{
		this.StepID = StepMsgID;
		this.statusUpdater = recoverystatusUpdater;
		this.messageSource = MessageSource;
		this.isNeedsEndMsg = false;
		SeeLogForDetails = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SEE_LOG_DETAILS);
		StepName = messageSource.getMessage(XSBEnv.getLogLocale(), StepMsgID, args);
	}
	public RecoveryStepStatusMsgMgr(String StepName, RecoveryStatusUpdater recoverystatusUpdater, EnumMessageSource MessageSource)
	{
		this.StepID = null;
		this.statusUpdater = recoverystatusUpdater;
		this.messageSource = MessageSource;
		this.isNeedsEndMsg = false;
		SeeLogForDetails = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SEE_LOG_DETAILS);
		this.StepName = StepName;
	}

	
	public EnumMessageSource getMessageSource()
	{
		return messageSource;
	}

	public RecoveryStatusUpdater getRecoveryStatusUpdater()
	{
		return statusUpdater;
	}

	public String getStepName()
	{
		return StepName;
	}
	
	/**
	 * Resolves the status text from msgcode, or from strMsgcode when msgcode is null, so callers
	 * pass exactly one of them. With bLogException and an exception, the text is wrapped in a
	 * format that adds the exception's details. bLog writes it to the job log at msgLevel; bStatus
	 * posts it to the updater under the step name, followed by the see-log text.
	 */
	public void PostErrorMessage(RecoveryMessageLevel msgLevel, boolean bStatus, boolean bLog, boolean bLogException, Exception errorException, LogMessages msgcode, String strMsgcode, Object... args)
	{
		String status = "Unknown Status."; 
		try
		{
			if(msgcode != null)
			{
				status = messageSource.getMessage(XSBEnv.getLogLocale(), msgcode, args);
			}
			else
			{
				status = messageSource.getMessage(XSBEnv.getLogLocale(), strMsgcode, args);
			}
			
			// Only the BubbledUp wrappers pass bLogException as true; the plain Post wrappers
			// accept an exception but leave it out of the text.
			if(bLogException && errorException != null)
			{
				String tmpStatus = status;

				// Tested before NetAppException, so a create-session failure gets its own format
				// with only the NetApp message, while another NetAppException also passes
				// getNetAppName into its format.
				if(errorException instanceof NetAppCreateSessionException)
				{
					NetAppCreateSessionException errorNetAppCreateSession = (NetAppCreateSessionException) errorException;
					
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_NETAPP_CREATESESSION_EXCEPTION_MGS, tmpStatus, errorNetAppCreateSession.getNetAppMessage());
				}
				else if(errorException instanceof NetAppException)
				{
					NetAppException errorNetApp = (NetAppException) errorException;
					
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_NETAPP_EXCEPTION_MGS, tmpStatus, errorNetApp.getNetAppName(), errorNetApp.getNetAppMessage());
				}
				else
				{
					// Any other exception is described by its class name and its message.
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FORMAT_GENERAL_EXCEPTION_MGS, tmpStatus, errorException.getClass().getName(), errorException.getMessage());
				}

			}
		}
		catch(Exception e)
		{
			// A failed lookup or format falls back to the fixed text, and the code that was not
			// found is logged at the message's level. Logging and posting below still go ahead
			// with the fallback text.
			status = "Unknown Status."; 
			try
			{
				switch (msgLevel) 
				{
					case MSG_WARNING: LogUtil.jobLogWarn(logger, StepName + " - Status string for code (" + (msgcode != null ? msgcode.toString() : strMsgcode) + ") not found.");
									break;
					default:	LogUtil.jobLogError(logger, StepName + " - Status string for code (" + (msgcode != null ? msgcode.toString() : strMsgcode) + ") not found.");
				    			break;
				}

			}
			catch(Exception e2)
			{
				// Reached only if writing the not-found log line itself throws.
				LogUtil.jobLogError(logger, StepName + " - Status string for message not found. Unknown Status.");
			}
		}
		
		if(bLog)
		{
			switch (msgLevel) 
			{
			  case MSG_WARNING: 
				  	LogUtil.jobLogWarn(logger, StepName + ": " + (status != null ? status : "Unknown Status."));
					break;
			  default:	
				  	LogUtil.jobLogError(logger, StepName + ": " + (status != null ? status : "Unknown Status."));
			    	break;		  
			}
		}
		if(bStatus && statusUpdater != null)
		{
			String FullStatusMsg = status + " " + SeeLogForDetails;
			statusUpdater.setStatus(StepName, FullStatusMsg);
			statusUpdater.sendStatusUpdate();
			// An error posted to the status counts as the step's end, so a later finally call does
			// not overwrite it with the generic failure text; a warning leaves the step open.
			if(msgLevel == RecoveryMessageLevel.MSG_ERROR)
				isNeedsEndMsg = false;
		}
	}
	/**
	 * Sets the job's overall result text rather than a step status, and sends it; without an
	 * updater the looked-up text is dropped.
	 */
	public void PostJobResultMessage(LogMessages msgcode)
	{
		String results = messageSource.getMessage(XSBEnv.getLogLocale(), msgcode);
		if(statusUpdater != null)
		{
			statusUpdater.setResults(results);
			statusUpdater.sendStatusUpdate();
		}
	}

	public void PostErrorMessage(boolean bStatus, boolean bLog, Exception errorException, LogMessages msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, false, errorException, msgcode, null, args);
	}
	public void PostErrorMessage(boolean bStatus, boolean bLog, Exception errorException, String msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, false, errorException, null, msgcode, args);
	}
	public void PostWarningMessage(boolean bStatus, boolean bLog, Exception errorException, LogMessages msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_WARNING, bStatus, bLog, false, errorException, msgcode, null, args);
	}

	
	public void PostBubbledUpExceptionErrorMessage(boolean bStatus, boolean bLog, Exception errorException, LogMessages msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, true, errorException, msgcode, null, args);
	}

	public void PostBubbledUpExceptionErrorMessage(boolean bStatus, boolean bLog, Exception errorException, String msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_ERROR, bStatus, bLog, true, errorException, null, msgcode, args);
	}

	public void PostBubbledUpExceptionWarningMessage(boolean bStatus, boolean bLog, Exception errorException, LogMessages msgcode, Object... args)
	{
		PostErrorMessage(RecoveryMessageLevel.MSG_WARNING, bStatus, bLog, true, errorException, msgcode, null, args);
	}
	
	/**
	 * Opens the step: the in-progress text is logged and posted, and a later End, Fail or finally
	 * call is expected to close it.
	 */
	public void BeginStepStatusMessage()
	{
		isNeedsEndMsg = true;
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
		LogUtil.jobLog(logger, StepName + ": " + status);
		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
	}

	public void BeginStepStatusMessageWithCount(int count)
	{
		isNeedsEndMsg = true;
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS_WITH_COUNT, count);
		LogUtil.jobLog(logger, StepName + ": " + status);
		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
	}

	/**
	 * Posts the caller's own text as is, with no lookup, and marks the step open as well.
	 */
	public void LogStepProgressMessage(String Status)
	{
		isNeedsEndMsg = true;
		LogUtil.jobLog(logger, StepName + ": " + Status);
		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, Status);
			statusUpdater.sendStatusUpdate();
		}
	}
	/**
	 * Unlike the other status methods, this writes nothing to the job log and leaves the open flag
	 * unchanged. With a SubStep, the entry is keyed by the SubStep with every dot turned into an
	 * underscore, so "copy.vm1" becomes "copy_vm1"; without one, it is keyed by the step name.
	 * Traced: 150 posts the completed text, -100 the failed text, -1 the in-progress text, and 40
	 * or -50 the percentage text for that number.
	 */
	public void SetStepPercentageMessage(String SubStep, int percentage)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_PROGRESS_PERCENTAGE, percentage);
			
		if(statusUpdater != null)
		{
			if(SubStep != null)
			{
				String SubStepNoDots = SubStep;
				SubStepNoDots = SubStepNoDots.replace(".", "_");
				
				if(percentage >= PERCENT_COMPLETE)
				{
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
					statusUpdater.setStatus(SubStepNoDots, status);
				}
				else
				{
					if(percentage <= PERCENT_FAILED)
					{
						status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
						statusUpdater.setStatus(SubStepNoDots, status);
					}
					else
					{
						if(percentage == PERCENT_INPROGRESS)
						{
							status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
							statusUpdater.setStatus(SubStepNoDots, status);
						}
						else
							statusUpdater.setStatus(SubStepNoDots, status);
					}
				}

				statusUpdater.sendStatusUpdate();
			}
			else
			{
				if(percentage >= PERCENT_COMPLETE)
				{
					status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
					statusUpdater.setStatus(StepName, status);
				}
				else
				{
					if(percentage <= PERCENT_FAILED)
					{
						status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
						statusUpdater.setStatus(StepName, status);
					}
					else
					{
						if(percentage == PERCENT_INPROGRESS)
						{
							status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_IN_PROGRESS);
							statusUpdater.setStatus(StepName, status);
						}
						else
							statusUpdater.setStatus(StepName, status);
					}
				}
				
				statusUpdater.sendStatusUpdate();
			}
		}
	}

	/**
	 * Always posts the percentage text, even for 100 or -1, and only under the step name.
	 */
	public void SetStepPercentageMessage(int percentage)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_PROGRESS_PERCENTAGE, percentage);
		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
	}

	/**
	 * STEP_SLEEP_MINUTES picks the minutes text, and STEP_SLEEP_SECONDS falls to the default
	 * seconds text. time goes into the message unchanged, so it must already be in the chosen
	 * unit.
	 */
	public void SetStepSleepForMessage(long time, RecoveryStepSleepInterval recoveryStepSleepInterval)
	{
		String status;

		switch (recoveryStepSleepInterval) 
		{
			case STEP_SLEEP_MINUTES:	status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_SLEEPFOR_MINUTES, time);
										break;
			default:
				status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_SLEEPFOR_SECONDS, time);
				break;
		}

		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
	}

	/**
	 * retry is the number put into the rescan-storage text.
	 */
	public void SetStepRescanStorargeMessage(int retry)
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_PROGRESS_RESCANSTORAGE, retry);

		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
	}
	
	/**
	 * Closes the step as completed with count in the text, logging it at info level.
	 */
	public void EndStepStatusMessageWithCount(int count)
	{
		LogMessages logMessage = LogMessages.INFO_STEP_COMPLETED_WITH_COUNT;
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), logMessage, count);
		LogUtil.jobLog(logger, StepName + ": " + status);
		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
		isNeedsEndMsg = false;
	}
	
	/**
	 * Closes the step as failed with count in the text, logging it as an error.
	 */
	public void FailStepStatusMessageWithCount(int count)
	{
		LogMessages logMessage = LogMessages.ERROR_STEP_FAILED_WITH_COUNT;
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), logMessage, count);
		LogUtil.jobLogError(logger, StepName + ": " + status);
		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
		isNeedsEndMsg = false;
	}

	public boolean IsNeedsEndMessage()
	{
		return isNeedsEndMsg;
	}
	/**
	 * Like finallyStepStatusMessage, but the failure it posts carries count. Any exception,
	 * including one from the lookup or the updater, is swallowed, so a finally block never throws
	 * from here.
	 */
	public void finallyStepStatusMessageWithCount(int count)
	{
		try
		{
			if(IsNeedsEndMessage())
			{
				FailStepStatusMessageWithCount(count);
			}
		}
		catch (Exception e){}
	}


	/**
	 * Closes the step as completed and clears the open flag, so a later finally call posts
	 * nothing.
	 */
	public void EndStepStatusMessage()
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_STEP_COMPLETED);
		LogUtil.jobLog(logger, StepName + ": " + status);
		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
		isNeedsEndMsg = false;
	}

	public void FailStepStatusMessage()
	{
		String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_STEP_FAILED);
		LogUtil.jobLogError(logger, StepName + ": " + status);
		if(statusUpdater != null)
		{
			statusUpdater.setStatus(StepName, status);
			statusUpdater.sendStatusUpdate();
		}
		isNeedsEndMsg = false;
	}

	/**
	 * Posts a failure only if the step is still open; any exception is discarded.
	 */
	public void finallyStepStatusMessage()
	{
		try
		{
			if(IsNeedsEndMessage())
			{
				FailStepStatusMessage();
			}
		}
		catch (Exception e){}
	}

}
