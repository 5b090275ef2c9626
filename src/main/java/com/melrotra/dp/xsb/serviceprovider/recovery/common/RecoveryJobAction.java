package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;

import java.util.Map;
import java.util.Random;

/**
 * An action of a recovery job (start, end, cancel, ...): the job action it offers a user, and the
 * task it starts when the user takes it.
 */
public abstract class RecoveryJobAction<T extends RecoveryJobContext> {

	/** Gives the job action of a name for one job's context. */
	public interface RecoveryJobActionGetter {
		JobAction get(JobsessionContext jc, String jobAction);
	}

	/** The name a user starts the action by; unique among a job's actions. */
	public abstract String getName();

	public abstract JobAction.JobActionType getType();

	/** True when the action goes on with the current task instead of starting one. */
	public abstract boolean isContinueTask();

	/** The task executor type of the action's task. */
	public abstract String getTaskType();

	public abstract String getWarnMessage(JobsessionContext jc);

	public abstract String getWarnType();

	public abstract String getTaskNameStr(JobsessionContext jc, T jobContext);

	public abstract String getTitleStr(JobsessionContext jc, T jobContext);

	public abstract Map<String, Object> getParameters(JobsessionContext jc, T jobContext);

	/** Sets on the job context what the action changes before its task runs. */
	public abstract void updateContext(JobsessionContext jc, T jobContext);

	public JobAction getAction(JobsessionContext jc, T jobContext) {
		JobAction action = new JobAction();
		action.setName(getName());
		action.setTitleTranslationKey(getTitleStr(jc, jobContext));
		action.setActionType(getType());
		action.setParameters(getParameters(jc, jobContext));
		action.setwarnMessage(getWarnMessage(jc));
		action.setwarnType(getWarnType());
		return action;
	}

	/** The action's one-step task in the session, or null for an action that starts none. */
	public JobTaskParameters getTask(JobsessionContext jc, T jobContext) {
		if (isContinueTask()) {
			return null;
		}
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(jc.getSessionId());
		jp.setTaskType(getTaskNameStr(jc, jobContext));
		jp.setTaskExecutorType(getTaskType());
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(jc.getSessionId() + "_" + new Random().nextInt());
		jp.setWeight(1);
		return jp;
	}
}
