package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;

import java.util.Map;
import java.util.Set;

/**
 * A bridge executing jobs and monitoring their status.
 * The target context is xsb batch adapter.
 *
 */
public interface SBJobManager
{

	/**
	 * Starts a job that will perform the task as specified in the parameters.
	 * @param jobName	name of the job to start
	 * @param sbjpMap	job parameters
	 * @return Id used by client to get subsequent status information about the task/job
	 */
	Long start(String jobName, Map<String, Object> sbjpMap);

	/**
	 * Stop the execution of task requested through the start API
	 * 
	 * @param requestNumber	Id specifying the task produced by a previous start
	 */
	void stop(Long requestNumber, Map<String, Object> stepExecParameter); 

	/**
	 * Restart the execution of a task stopped with stop API
	 * 
	 * @param requestNumber	Id specifying the task produced by a previous start
	 */
	void resume(Long requestNumber, Map<String, Object> parameter);
	
	/**
	 * Cancel the execution of a task
	 * 
	 * @param requestNumber	Id specifying the task produced by a previous start
	 */
	void cancel(Long requestNumber, Map<String, Object> parameter);

	
	/**
	 * Runs the named job as a custom action against the task identified by requestNumber.
	 */
	void customAction(String JobName, Long requestNumber, Map<String, Object> parameter);
	
	
	/**
	 * Retrieves the status of a job by its Id
	 * @param requestNumber	Id specifying the task produced by a previous start
	 * @return XSBStatus of the task/job
	 */
	XSBStatus getXsbStatus(Long requestNumber);

	/**
	 * These hooks take no arguments and return nothing, so callers see their effect only through
	 * status queries such as getXsbStatus.
	 */
	void autoRunQueuedTasks();
	void autoRunQueuedRestartTasks();
	void autoStopJobs();
	void autoCancelJobs();
	void autoDetectTaskEnd();
	/**
	 * Receives follow-up tasks; BasicTasklet and BasicWriter call it once for each task an
	 * executor returns.
	 */
	void addTask(JobTaskParameters t);
	void requestProcessTaskEnd(WaitTaskEndRequest wer);

	void delete(Long requestNumber);
	Set<String> getActiveJobs();
	
	Integer getActiveJobCount();
	Integer getResumableJobCount();
}
