package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import static com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages.*;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This class is a chunk executor for performing steps based on steps that are returned by the implementation
 * of addSteps and addCleanupSteps. This class manages the execution flow of the job, running the steps
 * returned by addSteps and, on failure, those returned by addCleanupSteps.
 */
public abstract class StepChunkExecutor implements ChunkExecutor, ApplicationContextAware {

	/**
	 * Steps are run one per process call, in list order. Cleanup steps replace the list at most
	 * once after a failure.
	 */
	private static final Logger logger = LoggerFactory.getLogger(StepChunkExecutor.class);
	@Autowired
	private EnumMessageSource messageSource;
	private TaskContext tc;
	private NetAppTaskContext ntc;
	private NetAppJobContext njc;
	private List<NetAppJobStepImpl> steps;
	private ListIterator<NetAppJobStepImpl> currentStep;
	private ApplicationContext ac;
	private RecoveryStatusUpdater statusUpdater;
	/**
	 * This is the share of 100 percent added per processed step, fixed when the initial step list
	 * is built.
	 */
	private double progressRate = 0;
	private double cumulativeProgress = 0;
	private boolean isCleanup = false;
	/**
	 * Holds the name of the first step that failed. It is kept through cleanup for the task
	 * messages.
	 */
	private String failedStep = null;
	private boolean isSkipped = false;

	/**
	 * Abstract function to return an ordered array of step names to perform as part of this implementation of a
	 * job.
	 * @return The ordered array of step names to execute.
	 */
	public abstract List<String> addSteps(NetAppJobContext njc);

	/**
	 * Abstract function to return an optional ordered array of step names to perform as part of cleanup handling
	 * for this implementation of a job.
	 * @return The ordered array of step names to execute for cleanup.
	 */
	public abstract List<String> addCleanupSteps(NetAppJobContext njc);

	/**
	 * Abstract function for returning the message description that the job is starting.
	 * @return Job Start message.
	 */
	public abstract LogMessages getJobResultBeforeExecution();

	/**
	 * Abstract function for returning the message description that the job failed.
	 * @return Job Failed message.
	 */
	public abstract LogMessages getJobResultAfterFailedExecution();

	/**
	 * Abstract function for returning the message description that the job completed successfully.
	 * @return Job Successful message.
	 */
	public abstract LogMessages getJobResultAfterSuccessExecution();

	/**
	 * Abstract function for returning the message description that the job was stopped.
	 * @return Job Stopped message.
	 */
	public abstract LogMessages getJobResultAfterStoppedExecution();

	/**
	 * Abstract function for returning the message description that the job has failed and starting cleanup handling.
	 * @return Job Failed cleanup message.
	 */
	public abstract LogMessages getJobResultBeforeCleanup();

	/**
	 * Abstract function for returning the message description that the cleanup handling has completed successfully.
	 * @return Job Cleanup Successful message.
	 */
	public abstract LogMessages getJobResultAfterCleanup();

	/**
	 * Abstract function for returning the tasks to include upon job failure.
	 * @param jp Job parameter to add to.
	 * @return Failure tasks.
	 */
	public abstract JobTaskParameters getFailedTask(JobTaskParameters jp);

	/**
	 * Abstract function for returning the successful tasks to include upon job completion.
	 * @param jp Job parameter to add to.
	 * @return Successful tasks.
	 */
	public abstract JobTaskParameters getSuccessTask(JobTaskParameters jp);

	/**
	 * Abstract function for returning the actions to include upon job failure.
	 * @return Failure actions.
	 */
	public abstract Set<JobAction> getFailedActions();

	/**
	 * Abstract function for returning the actions to include upon job completion.
	 * @return Successful actions.
	 */
	public abstract Set<JobAction> getSuccessActions();

	/**
	 * Abstract function for returning an optional Post Processing state if required.
	 * @return Post Script State or blank.
	 */
	public abstract String getPostScriptState();

	/**
	 * Returns the failed step message if required, else null
	 * @return Failed step message or null
	 */
	public String getFailedStep() { return this.failedStep; }

	/**
	 * Returns the typed NetApp Task Context
	 * @return NetApp Task Context
	 */
	public NetAppTaskContext getNetAppTaskContext() { return this.ntc; }

	/**
	 * Returns the typed NetApp Job Context
	 * @return NetApp Job Context
	 */
	public NetAppJobContext getNetAppJobContext() { return this.njc; }

	/**
	 * Returns the Application Context used to look up the step beans.
	 * @return Application Context.
	 */
	public ApplicationContext getApplicationContext() { return this.ac; }

	/**
	 * Returns the base TaskContext.
	 * @return The base TaskContext.
	 */
	public TaskContext getTaskContext() { return this.tc; }

	/**
	 * Returns the Recovery Status Updater Context.
	 * @return Recovery Status Updater Context.
	 */
	public RecoveryStatusUpdater getRecoveryStatusUpdater() {
		return this.statusUpdater;
	}

	@Override
	public final void beforeExecution(TaskContext tc) {
		this.tc = tc;
		this.ntc = NetAppTaskContext.getContext(this.tc);
		this.njc = NetAppJobContext.getContext(this.tc);
		this.steps = new ArrayList<NetAppJobStepImpl>();
		this.statusUpdater = new RecoveryStatusUpdater(this.tc);
		Long resumeTaskId = this.njc.getResumeTaskId();
		// Steps are built only for a fresh run, or when the resume targets this task. Otherwise
		// currentStep stays null, so next returns null and afterExecution writes no result.
		if (resumeTaskId == null || resumeTaskId.equals(this.ntc.getTaskId())) {
			createSteps(this.addSteps(this.njc), this.steps);
			this.currentStep = this.steps.listIterator();
			// The rate comes from the initial list only. Steps added later, either extra or
			// cleanup, each still add the same amount. For example, 4 steps give 25 each.
			calculateProgressRate();
			Util.setJobResult(this.tc.getJobsessionContext(), this.njc.getMessageSource(), getJobResultBeforeExecution());
			this.njc.setResuming(false);
			this.ntc.resetStatus();
			this.njc.setPostScriptState(getPostScriptState());
		}
		else { this.isSkipped = true; }
	}

	/**
	 * Creates the steps from the names provided in the list from lookup in the application context that is provided
	 * by the implementation of ApplicationContextAware.
	 * @param names Collection of names which represents the steps to create
	 * @param steps Collection to add the created steps to.
	 */
	private void createSteps(List<String> names, List<NetAppJobStepImpl> steps) {
		for (String name : names) {
			steps.add(getApplicationContext().getBean(name, NetAppJobStepImpl.class));
		}
	}

	/**
	 * Add steps that are dynamically created based on a past step so they are performed before the next step in the list.
	 * @param names Steps to add and execute next
	 */
	public void addExtraSteps(List<String> names) {
		if (names == null || names.isEmpty()){
			return;
		}
		List<NetAppJobStepImpl> extraSteps = new ArrayList<NetAppJobStepImpl>(names.size());
		createSteps(names, extraSteps);
		// Extra steps are inserted right after the step that just ran. The iterator must be
		// recreated because an ArrayList iterator throws ConcurrentModificationException after the
		// list is changed structurally.
		int i = this.currentStep.nextIndex();
		this.steps.addAll(i, extraSteps);
		// reset iterator position
		this.currentStep = this.steps.listIterator(i);
	}

	@Override
	public final Object next() {
		// The stop request is checked before each step. Both task and job are marked STOPPED, and
		// null ends the step sequence.
		if (this.njc.isStopping()) {
			this.ntc.setStatus(XSBStatus.STOPPED);
			this.njc.setStatus(XSBStatus.STOPPED);
			return null;
		}
		return (this.currentStep != null && this.currentStep.hasNext()) ? this.currentStep.next() : null;
	}

	/**
	 * Calculates the progress rate (the percentage that each step represents)
	 */
	private void calculateProgressRate() {
		// With 3 steps each adds about 33.33. An empty list uses 0 to avoid dividing by zero,
		// which would give Infinity.
		this.progressRate = (this.steps.size() > 0) ? 100.0/this.steps.size() : 0;
	}

	/**
	 * Updates the progress by the progress rate.
	 */
	private void updateProgress() {
		this.cumulativeProgress += this.progressRate;
		// The cast truncates, so 66.67 is reported as 66.
		this.statusUpdater.setPercentDone((int)this.cumulativeProgress);
		this.statusUpdater.sendStatusUpdate();
	}

	@Override
	public final Object process(Object item) {
		NetAppJobStepImpl step = (NetAppJobStepImpl)item;
		// Progress is advanced before the step runs, so the percentage counts steps started.
		this.updateProgress();
		String TaskMsg = "";
		// Once a step has failed, the in-progress message names both the failed step and the
		// cleanup step now running.
		if (this.failedStep != null ) {
			TaskMsg = this.messageSource.getMessage(XSBEnv.getLogLocale(), INFO_TASK_RESULT_FORMAT_CLEANUPSTEPINPROGRESS, new Object[]{ this.failedStep, step.getStep()});
		} else {
			TaskMsg = this.messageSource.getMessage(XSBEnv.getLogLocale(), INFO_TASK_RESULT_FORMAT_STEPINPROGRESS, new Object[]{ step.getStep()});
		}
		
		Util.setTaskResult(this.tc, this.njc.getMessageSource(), TaskMsg);
		try {
			step.run(this.njc, this.statusUpdater);
			// Extra steps are added only when the step completed without throwing.
			this.addExtraSteps(step.addExtraSteps());
		} catch (NetAppJobException e) {
			// Any NetAppJobException stops the remaining steps. failedStep and cleanup follow only
			// when the resulting job status counts as failed.
			this.ntc.setStatus(e.getTaskStatus());
			this.njc.setStatus(e.getJobStatus());
			// Only the first failure is kept, so a failing cleanup step does not overwrite it.
			if (this.njc.isFailed() && this.failedStep == null) { this.failedStep = step.getStep(); }
			this.currentStep = null;
		} catch (Exception e) {
			LogUtil.jobLogError(logger, this.messageSource.getMessage(XSBEnv.getLogLocale(),
					FORMAT_STEP_EXCEPTION_MGS, new Object[]{e.getClass().getSimpleName(), e.getMessage()}));
			e.printStackTrace();
			this.ntc.setStatus(XSBStatus.FAILED);
			this.njc.setStatus(XSBStatus.FAILED);
			if (this.failedStep == null) { this.failedStep = step.getStep(); }
			this.currentStep = null;
		}
		// isCleanup limits cleanup to a single round, so a failing cleanup step never restarts
		// cleanup. Cleanup replaces the step list, which drops any unrun steps. With no cleanup
		// names, currentStep stays null.
		if (this.currentStep == null && this.njc.isFailed() && !this.isCleanup) {
			List<String> stepNames = this.addCleanupSteps(this.njc);
			if (stepNames != null && !stepNames.isEmpty() ) {
				this.steps = new ArrayList<NetAppJobStepImpl>();
				createSteps(stepNames, this.steps);
				this.currentStep = this.steps.listIterator();
				this.isCleanup = true;
			}
		}
		// Returns a marker object once no step remains, and null while steps are still pending.
		return (this.currentStep == null || !this.currentStep.hasNext()) ? new Object() : null;
	}

	@Override
	public final List<JobTaskParameters> consume(Object item) {
		List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		JobTaskParameters jp = new JobTaskParameters();

		if (!this.njc.isFailed()) {
			// When no follow-on task is returned, the job result and actions are set here.
			// Otherwise they are left for the queued task.
			jp = getSuccessTask(jp);
			if (jp == null) {
				Util.setJobResult(this.tc.getJobsessionContext(), this.njc.getMessageSource(), getJobResultAfterSuccessExecution());
				this.njc.setJobActions(getSuccessActions());
			}
			// COMPLETED is set only if no step already set a task status.
			if (this.ntc.getStatus() == null) { this.ntc.setStatus(XSBStatus.COMPLETED); }
		}
		else {
			jp = getFailedTask(jp);
			if (jp == null) {
				if (this.isCleanup) {
					Util.setJobResult(this.tc.getJobsessionContext(), this.njc.getMessageSource(), getJobResultAfterCleanup());
				}
				else {
					Util.setJobResult(this.tc.getJobsessionContext(), this.njc.getMessageSource(), getJobResultAfterFailedExecution());
				}

				this.njc.setJobActions(getFailedActions());
			}
		}
		// No follow-on task is queued while the job is stopping.
		if (jp != null && !this.njc.isStopping()) {
			Random r = new Random();
			jp.setJobsessionId(this.tc.getSessionId());
			jp.setTaskName("basicOneStepJob");
			// The resource id is the session id plus a random int, which can be negative, for
			// example "42_-17".
			jp.setResourceId(this.tc.getSessionId() + "_" + r.nextInt());
			jp.setWeight(1);
			jobParams.add(jp);
		}
		return jobParams;
	}

	@Override
	public final void afterExecution(XSBStatus status) {
		// A skipped task leaves the job and task results untouched.
		if(!this.isSkipped) {
			if (this.njc.isStopping()) {
				Util.setJobResult(this.tc.getJobsessionContext(), this.njc.getMessageSource(), getJobResultAfterStoppedExecution());
			}
			String TaskMsg = "";
			if (this.failedStep != null) {
				TaskMsg = this.messageSource.getMessage(XSBEnv.getLogLocale(), INFO_TASK_RESULT_FORMAT_STEPFAILED, new Object[]{ this.failedStep });
			} else {
				TaskMsg = this.messageSource.getMessage(XSBEnv.getLogLocale(), INFO_TASK_RESULT_FINISHED);
			}
			Util.setTaskResult(this.tc, this.njc.getMessageSource(), TaskMsg);
			this.ntc.setResult(TaskMsg);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.ac = applicationContext;
	}
}
