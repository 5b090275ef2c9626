/*
 * Runs a task as a list of step beans, one step per chunk. beforeExecution turns the names from
 * addSteps into beans, unless the job resumes another task; next hands the steps out one at a time
 * through a list iterator, and process runs each, inserts the extra steps a step asks for and, on
 * failure, swaps the list once for the cleanup steps. consume then picks the next task, or else
 * writes the final job result and actions, and afterExecution writes the task's closing message.
 * Status and failure state are shared with other tasks through the job context rjc and the task
 * context rtc.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import static com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages.FORMAT_STEP_EXCEPTION_MGS;
import static com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages.INFO_TASK_RESULT_FINISHED;
import static com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages.INFO_TASK_RESULT_FORMAT_CLEANUPSTEPINPROGRESS;
import static com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages.INFO_TASK_RESULT_FORMAT_STEPFAILED;
import static com.melrotra.dp.xsb.serviceprovider.recovery.common.messages.LogMessages.INFO_TASK_RESULT_FORMAT_STEPINPROGRESS;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppTaskContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Runs a task of a recovery job as a list of step beans, one step a chunk, reporting each step and
 * the progress. When a step fails the job, the cleanup steps run; at the end the task hands on to
 * the next task, or offers the job actions of a success or a failure.
 */
public abstract class StepChunkExecutor<T extends RecoveryJobContext> implements ChunkExecutor, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(StepChunkExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;

	private TaskContext tc;
	private NetAppTaskContext rtc;
	private T rjc;
	/**
	 * The list being run; after a failure it is replaced by the cleanup list.
	 */
	private List<RecoveryJobStep<T>> steps;
	/**
	 * Iterator over steps. It stays null for a skipped task and is set to null when a step fails,
	 * which ends the list.
	 */
	private ListIterator<RecoveryJobStep<T>> currentStep;
	private ApplicationContext ac;
	private RecoveryStatusUpdater statusUpdater;
	/**
	 * Percent per step: 100 / step count, so 4 steps give 25 each.
	 */
	private double progressRate = 0;
	private double cumulativeProgress = 0;
	/**
	 * Set once the cleanup list has been swapped in, so cleanup starts at most once.
	 */
	private boolean isCleanup = false;
	/**
	 * Name of the first step that failed the job; cleanup failures do not replace it.
	 */
	private String failedStep = null;
	/**
	 * Set only from a RecoveryJobException; a plain exception leaves it as it was, possibly null.
	 */
	private RecoveryJobException.Reason failedReason;
	/**
	 * True when a resumed job resumes another task, so this task runs no steps and afterExecution
	 * writes nothing.
	 */
	private boolean isSkipped = false;

	public abstract List<String> addSteps();

	public abstract List<String> addCleanupSteps();

	public abstract String getJobResultBeforeExecutionStr();

	public abstract String getJobResultAfterFailedExecutionStr();

	public abstract String getJobResultAfterSuccessExecutionStr();

	public abstract String getJobResultAfterStoppedExecutionStr();

	public abstract String getJobResultBeforeCleanupStr();

	public abstract String getJobResultAfterCleanupStr();

	public abstract JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason);

	public abstract JobTaskParameters getSuccessTask(JobTaskParameters jp);

	public abstract Set<JobAction> getFailedActions(RecoveryJobException.Reason reason);

	public abstract Set<JobAction> getSuccessActions();

	public abstract String getPostScriptState();

	public T getRecoveryJobContext() {
		return rjc;
	}

	public TaskContext getTaskContext() {
		return tc;
	}

	public JobsessionContext getJobsessionContext() {
		return tc.getJobsessionContext();
	}

	public ApplicationContext getApplicationContext() {
		return ac;
	}

	public RecoveryStatusUpdater getRecoveryStatusUpdater() {
		return statusUpdater;
	}

	public String getFailedStep() {
		return failedStep;
	}

	private void setJobResult(String result) {
		// A null result leaves the job session's result untouched.
		if (result != null) {
			ExecutionResult er = new ExecutionResult();
			er.setResults(result);
			tc.getJobsessionContext().update(er);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void beforeExecution(TaskContext tc) {
		this.tc = tc;
		this.rtc = NetAppTaskContext.getContext(tc);
		this.rjc = (T) RecoveryJobContext.getContext(tc);
		this.steps = new ArrayList<RecoveryJobStep<T>>();
		this.statusUpdater = new RecoveryStatusUpdater(tc);
		Long resumeTaskId = rjc.getResumeTaskId();
		// A resumed job runs its steps only in the task it resumes.
		if (resumeTaskId == null || resumeTaskId.equals(rtc.getTaskId())) {
			try {
				createSteps(addSteps(), steps);
			} catch (BeansException e) {
				// A step the task names that the program lacks fails the task and the job.
				rtc.setStatus(XSBStatus.FAILED);
				rjc.setStatus(XSBStatus.FAILED);
				throw e;
			}
			currentStep = steps.listIterator();
			// An empty list gets a rate of 0 rather than a division by zero.
			progressRate = steps.isEmpty() ? 0 : 100.0 / steps.size();
			setJobResult(getJobResultBeforeExecutionStr());
			// Clears the resuming flag and the previous task status, so statuses set by this run
			// start fresh.
			rjc.setResuming(false);
			rjc.resetCurrentTaskStatus();
			rtc.resetStatus();
			rjc.setPostScriptState(getPostScriptState());
		} else {
			isSkipped = true;
		}
	}

	private void createSteps(List<String> names, List<RecoveryJobStep<T>> list) {
		// Keeps the order of the names; an unknown name throws NoSuchBeanDefinitionException from
		// getStep.
		for (String name : names) {
			list.add(getStep(name));
		}
	}

	/**
	 * The step bean of that name. The steps of the recoveries share one program context, so a step
	 * whose name a step of another recovery holds is registered under its recovery's prefix
	 * ("RECOVERY_VMWARE_loadCatalogDataStep") and found by it.
	 */
	@SuppressWarnings("unchecked")
	private RecoveryJobStep<T> getStep(String name) {
		// The exact name is tried first, and only if that bean is a step; otherwise the first step
		// bean whose name ends in "_" plus the name is used.
		if (ac.containsBean(name) && ac.isTypeMatch(name, RecoveryJobStep.class)) {
			return (RecoveryJobStep<T>) ac.getBean(name, RecoveryJobStep.class);
		}
		for (String beanName : ac.getBeanNamesForType(RecoveryJobStep.class)) {
			if (beanName.endsWith("_" + name)) {
				return (RecoveryJobStep<T>) ac.getBean(beanName, RecoveryJobStep.class);
			}
		}
		throw new NoSuchBeanDefinitionException(name);
	}

	/** Runs the named steps next, after the current one. */
	public void addExtraSteps(List<String> names) {
		if (names == null || names.isEmpty()) {
			return;
		}
		List<RecoveryJobStep<T>> extraSteps = new ArrayList<RecoveryJobStep<T>>(names.size());
		createSteps(names, extraSteps);
		// nextIndex is the position just after the running step. With [A, B, C] while A runs
		// (index 1) and extras [X, Y], the list becomes [A, X, Y, B, C] and next returns X. A new
		// iterator is made because the old one is invalid after the insert.
		int i = currentStep.nextIndex();
		steps.addAll(i, extraSteps);
		currentStep = steps.listIterator(i);
	}

	@Override
	public final Object next() {
		// Checked before every step, so a stop takes effect between steps.
		if (rjc.isStopping()) {
			rtc.setStatus(XSBStatus.STOPPED);
			rjc.setStatus(XSBStatus.STOPPED);
			return null;
		}
		// A null iterator ends the task: the task was skipped, or a step failed and no cleanup
		// list was set.
		return (currentStep != null && currentStep.hasNext()) ? currentStep.next() : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object process(Object item) {
		RecoveryJobStep<T> step = (RecoveryJobStep<T>) item;
		String stepName = step.getStepName(getJobsessionContext(), rjc);
		// Progress counts before the step runs and is truncated to an int; 4 progress steps report
		// 25, 50, 75 and 100.
		if (step.isProgress()) {
			cumulativeProgress += progressRate;
			statusUpdater.setPercentDone((int) cumulativeProgress);
			statusUpdater.sendStatusUpdate();
		}
		// Once a step has failed, each message names both that failed step and the cleanup step in
		// progress.
		String taskMsg = failedStep != null
				? messageSource.getMessage(XSBEnv.getLogLocale(), INFO_TASK_RESULT_FORMAT_CLEANUPSTEPINPROGRESS, new Object[] { failedStep, stepName })
				: messageSource.getMessage(XSBEnv.getLogLocale(), INFO_TASK_RESULT_FORMAT_STEPINPROGRESS, new Object[] { stepName });
		Util.setTaskResult(tc, messageSource, taskMsg);
		try {
			step.run(getJobsessionContext(), rjc, statusUpdater);
			// Extra steps are added only after the step ran without an exception.
			addExtraSteps(step.addExtraSteps());
		} catch (RecoveryJobException e) {
			rtc.setStatus(e.getTaskStatus());
			rjc.setStatus(e.getJobStatus());
			// Only a RecoveryJobException that leaves the job failed records the step and reason,
			// and only the first time; one that does not fail the job still ends the list below.
			if (rjc.isFailed() && failedStep == null) {
				failedStep = stepName;
				failedReason = e.getReason();
			}
			currentStep = null;
		} catch (Exception e) {
			LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), FORMAT_STEP_EXCEPTION_MGS,
					new Object[] { e.getClass().getSimpleName(), e.getMessage() }));
			logger.error("Step " + stepName + " failed", e);
			rtc.setStatus(XSBStatus.FAILED);
			rjc.setStatus(XSBStatus.FAILED);
			if (failedStep == null) {
				failedStep = stepName;
			}
			currentStep = null;
		}
		// Cleanup starts only when the list ended because the job failed, and only once; a failure
		// during cleanup ends the task without another cleanup.
		if (currentStep == null && rjc.isFailed() && !isCleanup) {
			List<String> names = addCleanupSteps();
			if (names != null && !names.isEmpty()) {
				setJobResult(getJobResultBeforeCleanupStr());
				steps = new ArrayList<RecoveryJobStep<T>>();
				createSteps(names, steps);
				currentStep = steps.listIterator();
				isCleanup = true;
			}
		}
		// Returns an object only when no step remains, null while steps are left.
		return (currentStep == null || !currentStep.hasNext()) ? new Object() : null;
	}

	@Override
	public final List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		JobTaskParameters jp = new JobTaskParameters();
		if (!rjc.isFailed()) {
			// A task status a step stored in the job context overrides this task's status.
			if (rjc.getCurrentTaskStatus() != null) {
				rtc.setStatus(rjc.getCurrentTaskStatus());
			}
			jp = getSuccessTask(jp);
			// With no next task this task is the last: it writes the success result and the job
			// actions. Otherwise the result is kept in the job context as the after-result.
			if (jp == null) {
				setJobResult(getJobResultAfterSuccessExecutionStr());
				rjc.setJobActions(getSuccessActions());
			} else {
				rjc.setAfterResult(getJobResultAfterSuccessExecutionStr());
			}
			if (rtc.getStatus() == null) {
				rtc.setStatus(XSBStatus.COMPLETED);
			}
		} else {
			// The failed result depends on whether cleanup ran; again it is written now only when
			// there is no next task.
			jp = getFailedTask(jp, failedReason);
			String result = isCleanup ? getJobResultAfterCleanupStr() : getJobResultAfterFailedExecutionStr();
			if (jp == null) {
				setJobResult(result);
				rjc.setJobActions(getFailedActions(failedReason));
			} else {
				rjc.setAfterResult(result);
			}
		}
		// A stopping job hands on to no task. The next task gets this session id, the task name
		// "basicOneStepJob", a resource id of the session id, "_" and a random int (session 42
		// gives "42_" plus that int) and weight 1.
		if (jp != null && !rjc.isStopping()) {
			jp.setJobsessionId(tc.getSessionId());
			jp.setTaskName("basicOneStepJob");
			jp.setResourceId(tc.getSessionId() + "_" + new Random().nextInt());
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
	}

	@Override
	public final void afterExecution(XSBStatus status) {
		if (!isSkipped) {
			// A stopped job gets the stopped result.
			if (rjc.isStopping()) {
				setJobResult(getJobResultAfterStoppedExecutionStr());
			}
			String taskMsg = failedStep != null
					? messageSource.getMessage(XSBEnv.getLogLocale(), INFO_TASK_RESULT_FORMAT_STEPFAILED, new Object[] { failedStep })
					: messageSource.getMessage(XSBEnv.getLogLocale(), INFO_TASK_RESULT_FINISHED);
			Util.setTaskResult(tc, messageSource, taskMsg);
			// Also stored in the task context, where RecoveryTaskExecutor.afterExecution takes it
			// as the task's result.
			rtc.setResult(taskMsg);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.ac = applicationContext;
	}
}
