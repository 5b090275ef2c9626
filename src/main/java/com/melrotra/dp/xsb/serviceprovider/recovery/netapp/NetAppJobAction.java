/*
 * Keeps a fixed registry of recovery job actions, each a private subclass that answers a set of
 * abstract getters, and turns any of them into the objects the job framework uses: getAction
 * builds a JobAction and getTask builds JobTaskParameters for the task to run. The registry is
 * filled once in the static initializer, keyed by each action's getName, and read by the static
 * accessors, most of which return a freshly built JobAction. Actions whose isContinueTask is true
 * yield no task from getTask. Resume is not registered and is reachable only through
 * getResumeAction.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class NetAppJobAction {
	/**
	 * Written only during class initialization and read afterwards; a second action with the same
	 * name would replace the first, because put overwrites the existing entry.
	 */
	private static final Map<String, NetAppJobAction> actions = new HashMap<String, NetAppJobAction>();
	

	static {
		// Each name registered here must match the string key used by the static accessors below,
		// or their lookup returns null.
		addAction(new Start());
		addAction(new EndIAVol());
		addAction(new CancelIAVol());
		addAction(new StartIAVol());
		addAction(new IRIAVol());
		addAction(new CancelRV());
		addAction(new StartRV());
		addAction(new CancelRF());
		addAction(new StartRF());
	}

	private static void addAction(NetAppJobAction action) {
		actions.put(action.getName(), action);
	}

	
	/**
	 * Unlike the other accessors, this returns the action itself rather than a JobAction, so
	 * callers can also call getTask on it.
	 */
	public static NetAppJobAction start() {
		return actions.get("start");
	}
	
	/**
	 * Each call builds a new JobAction through getAction; the key must be registered, because a
	 * missing key makes get return null and the chained getAction call throw NullPointerException.
	 */
	public static JobAction endIAVol() {
		return actions.get("end_ia_vol").getAction();
	}
	
	public static JobAction IRIAVol() {
		return actions.get("ir_ia_vol").getAction();
	}
	
	public static JobAction cancelIAVol() {
		return actions.get("cancel_ia_vol").getAction();
	}
	
	public static JobAction startIAVol() {
		return actions.get("start_ia_vol").getAction();
	}
	
	public static JobAction cancelRV() {
		return actions.get("cancel_rv").getAction();
	}
	
	public static JobAction startRV() {
		return actions.get("start_rv").getAction();
	}
	
	public static JobAction cancelRF() {
		return actions.get("cancel_rf").getAction();
	}
	
	public static JobAction startRF() {
		return actions.get("start_rf").getAction();
	}

	/**
	 * Returns null for any name not registered in the static block, including null itself, since
	 * no null key is ever put.
	 */
	public static NetAppJobAction getActionByName(String name) {
		return actions.get(name);
	}
	
	/**
	 * Builds a new, unregistered Resume on each call; its isContinueTask is true, so getTask on it
	 * returns null, and every getter except getWarnMessage and isContinueTask returns null.
	 */
	public static NetAppJobAction getResumeAction() {
		return new Resume();
	}
	
	/**
	 * Returns the registered end_ia_vol action when the context reports isIAV, otherwise null, so
	 * the result must be checked before use.
	 */
	public static NetAppJobAction  getAutoCleanupAction(NetAppJobContext njc) {
		if (njc.isIAV()) {
			return getActionByName("end_ia_vol");
		}
		return null;
	}

	
	public abstract String getName();
	
	public abstract String getTitle();
	
	public abstract JobAction.JobActionType getType();
	
	/**
	 * When true, getTask returns null instead of building task parameters.
	 */
	public abstract boolean isContinueTask(); 
	
	/**
	 * A message key, not text: getTask resolves it through the message source in the log locale to
	 * fill the task type.
	 */
	public abstract LogMessages getTaskName();
	
	/**
	 * Used as the task executor type in getTask.
	 */
	public abstract String getTaskType();
	
	public abstract String getWarnMessage();
	
	public abstract String getWarnType();

	
	/**
	 * Final, so every action is converted the same way; it copies the subclass getters into a new
	 * JobAction on each call, so titles looked up from the message source are read again each
	 * time.
	 */
	public final JobAction getAction() {
		JobAction action = new JobAction();
		action.setName(getName());
		action.setTitleTranslationKey(getTitle());
		action.setActionType(getType());
		action.setwarnMessage(getWarnMessage());
		action.setwarnType(getWarnType());
		return action;
	}
	
	/**
	 * Returns null for continue actions; otherwise it fills the session id, the localized task
	 * type, the executor type, the fixed task name basicOneStepJob and weight 1.
	 */
	public final JobTaskParameters getTask(EnumMessageSource messageSource, Long sessionId) {
		if (isContinueTask()) {
			return null;
		}
		Random r = new Random();
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(sessionId);
		// Resolves getTaskName in the log locale, so the stored task type is localized text rather
		// than the enum key.
		jp.setTaskType(messageSource.getMessage(XSBEnv.getLogLocale(), getTaskName()));
		jp.setTaskExecutorType(getTaskType());
		jp.setTaskName("basicOneStepJob");
		// The resource id is the session id, an underscore and a random int that may be negative:
		// session 42 with a draw of -17 gives 42_-17, and a null sessionId gives null_ followed by
		// the number.
		jp.setResourceId(sessionId+"_"+r.nextInt());
		jp.setWeight(1);
		return jp;
	}

	
	/**
	 * Registered as start, with type START, no title and no warn type; every other registered
	 * action has type RESUME, and this one produces the resolve task.
	 */
	private static class Start extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "start";
		}

		@Override
		public String getTitle() {
			return null;
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.START;
		}
		
		@Override
		public boolean isContinueTask() {
			return false;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RESOLVE;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_RESOLVE_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing";
		}
		
		@Override
		public String getWarnType() {
			return null;
		}
	}
	
	/**
	 * Has warn type Confirm_Text and is not a continue action, so getTask queues
	 * RECOVERY_NETAPP_IA_VOL_END_TASK; getAutoCleanupAction returns this action.
	 */
	private static class EndIAVol extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "end_ia_vol";
		}

		@Override
		public String getTitle() {
			return Util.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_END_IA_VOL);
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}
		
		@Override
		public boolean isContinueTask() {
			return false;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_VOL_END;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_IA_VOL_END_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing_end_ia_vol";
		}
		
		@Override
		public String getWarnType() {
			return "Confirm_Text";
		}
	}
	
	/**
	 * Not a continue action, so getTask yields the cancel task; it has no warn type.
	 */
	private static class CancelIAVol extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "cancel_ia_vol";
		}

		@Override
		public String getTitle() {
			return Util.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_CANCEL_IA_VOL);
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}
		
		@Override
		public boolean isContinueTask() {
			return false;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_VOL_CANCEL;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_IA_VOL_CANCEL_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing";
		}
		
		@Override
		public String getWarnType() {
			return null;
		}
	}
	
	/**
	 * A continue action: getTask returns null, so starting it creates no new task even though
	 * getTaskName and getTaskType are set.
	 */
	private static class StartIAVol extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "start_ia_vol";
		}

		@Override
		public String getTitle() {
			return Util.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_START_IA_VOL);
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}
		
		@Override
		public boolean isContinueTask() {
			return true;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_VOL_START;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_IA_VOL_RECOVERY_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing";
		}
		
		@Override
		public String getWarnType() {
			return null;
		}
	}
	
	/**
	 * The only registered action with warn type Info; it is not a continue action, so getTask
	 * queues the IR task.
	 */
	private static class IRIAVol extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "ir_ia_vol";
		}

		@Override
		public String getTitle() {
			return Util.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_IR_IA_VOL);
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}
		
		@Override
		public boolean isContinueTask() {
			return false;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_IA_VOL_IR;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_IA_VOL_IR_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing_ir_ia_vol";
		}
		
		@Override
		public String getWarnType() {
			return "Info";
		}
	}
	
	/**
	 * Not a continue action, so getTask yields the cancel task.
	 */
	private static class CancelRV extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "cancel_rv";
		}

		@Override
		public String getTitle() {
			return Util.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_CANCEL_RV);
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}
		
		@Override
		public boolean isContinueTask() {
			return false;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RV_CANCEL;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_RV_CANCEL_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing";
		}
		
		@Override
		public String getWarnType() {
			return null;
		}
	}
	
	/**
	 * A continue action like start_ia_vol, so getTask returns null.
	 */
	private static class StartRV extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "start_rv";
		}

		@Override
		public String getTitle() {
			return Util.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_START_RV);
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}
		
		@Override
		public boolean isContinueTask() {
			return true;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RV_START;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_RV_RECOVERY_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing";
		}
		
		@Override
		public String getWarnType() {
			return null;
		}
	}
	
	/**
	 * Not a continue action; RFCancelChunkExecutor offers this action again after a failed cancel.
	 */
	private static class CancelRF extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "cancel_rf";
		}

		@Override
		public String getTitle() {
			return Util.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_CANCEL_RF);
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}
		
		@Override
		public boolean isContinueTask() {
			return false;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RF_CANCEL;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_RF_CANCEL_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing";
		}
		
		@Override
		public String getWarnType() {
			return null;
		}
	}
	
	/**
	 * A continue action, so getTask returns null.
	 */
	private static class StartRF extends NetAppJobAction {
		
		@Override
		public String getName() {
			return "start_rf";
		}

		@Override
		public String getTitle() {
			return Util.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.JOBACTION_TITLE_START_RF);
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return JobAction.JobActionType.RESUME;
		}
		
		@Override
		public boolean isContinueTask() {
			return true;
		}
		
		@Override
		public LogMessages getTaskName() {
			return LogMessages.INFO_TASK_NAME_RF_START;
		}
		
		@Override
		public String getTaskType() {
			return "RECOVERY_NETAPP_RF_RECOVERY_TASK";
		}
		
		@Override
		public String getWarnMessage() {
			return "testing";
		}
		
		@Override
		public String getWarnType() {
			return null;
		}
	}
	/**
	 * Not placed in the registry and has a null name, so getActionByName never returns it; only
	 * getResumeAction creates it.
	 */
	private static class Resume extends NetAppJobAction {
		
		@Override
		public String getName() {
			return null;
		}

		@Override
		public String getTitle() {
			return null;
		}
		
		@Override
		public JobAction.JobActionType getType() {
			return null;
		}
		
		@Override
		public boolean isContinueTask() {
			return true;
		}
		
		@Override
		public LogMessages getTaskName() {
			return null;
		}
		
		@Override
		public String getTaskType() {
			return null;
		}
		
		@Override
		public String getWarnMessage() {
			return "testing";
		}
		
		@Override
		public String getWarnType() {
			return null;
		}
	}
	
}
