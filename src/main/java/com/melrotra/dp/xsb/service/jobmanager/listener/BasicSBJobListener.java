/*
 * Bridges Spring Batch job callbacks to a plugin task executor and the job catalog. beforeJob
 * picks the executor by the task executor type in the job parameters, runs its pre-execution hook
 * with a fresh task context, and passes on a stop or cancel that is already pending. It then puts
 * the executor in ExecutorContainer and records its key as "idExecutor" in the job execution
 * context. The step listener and afterJob both find the executor through that key. afterJob runs
 * the post-execution hook, may turn a completed job into a stopped or failed one, writes the
 * results to the catalog, and then drops the container entry and the key even if the hook fails.
 */
package com.melrotra.dp.xsb.service.jobmanager.listener;

import com.melrotra.dp.xsb.commons.XSBPluginNotFoundException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorFactory;
import com.melrotra.dp.xsb.job.repository.JobCatalogManager;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.TaskDTO;
import com.melrotra.dp.xsb.service.jobmanager.context.TaskContextImpl;
import com.melrotra.dp.xsb.service.jobmanager.sb.ExecutorContainer;
import com.melrotra.dp.xsb.service.jobmanager.sb.JobmanUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BasicSBJobListener implements JobExecutionListener {
    private static final Logger logger = LoggerFactory.getLogger(BasicSBJobListener.class);

    /**
     * These collaborators are injected through the autowired setters below. All three are read in
     * beforeJob, and the catalog manager is also read in afterJob.
     */
    private TaskExecutorFactory taskExecutorFactory;
    private EndeavourJobListener xsbJobListener;
    private JobCatalogManager catalogManager;

    /**
     * Only a missing plugin is turned into IllegalStateException. Any other runtime exception from
     * the factory, the hook or the catalog passes through unchanged, and no key is left behind.
     */
    public void beforeJob(JobExecution jobExecution) {
        // Initialize job

        JobTaskParameters params = JobmanUtil.toJobTaskParameters(jobExecution.getJobParameters());
        ExecutionContext executionContext = jobExecution.getExecutionContext();

        String executorType = params.getTaskExecutorType();

        try {
            // If no plugin matches the executor type, the catch below fails the job. No "idExecutor"
            // is stored, so afterJob and the step listener then do nothing for this job.
            TaskExecutor executor = taskExecutorFactory.getTaskExecutor(executorType);

            TaskContextImpl taskcontext = new TaskContextImpl();
            taskcontext.setJobsessionContext(xsbJobListener.getJobsessionContext(params.getJobsessionId()));
            taskcontext.setParameters(params);
            taskcontext.setJobCatalogManager(catalogManager);

            // The hook runs before the session status is checked, so the executor only sees a stop
            // or cancel after its own setup.
            ExecutionResult results = executor.beforeExecution(taskcontext);
            // The job may be in stopping phase while it's starting (depending on the timing)
            Long sessionId = JobmanUtil.findJobsessionId(jobExecution);
            JobsessionDTO session = catalogManager.readJobsession(sessionId);
            // Statuses are compared by enum name. A session cannot be both STOPPING and
            // CANCELLING, so at most one of the two calls runs.
            if (session.getStatus().equals(XSBStatus.STOPPING.name()))
                executor.stop(null);
            if (session.getStatus().equals(XSBStatus.CANCELLING.name()))
                executor.cancel(null);

            String xsbTaskExecutorId = params.getResourceId();
            // Unlike the step listener, which retries with random UUIDs, this uses the resource id
            // from the parameters as the container key.
            ExecutorContainer.storeExecutor(xsbTaskExecutorId, executor);

            // The step listener reads this key from the job context, and afterJob reads it from
            // the same place.
            executionContext.put("idExecutor", xsbTaskExecutorId);

            TaskDTO dto = new TaskDTO();

            dto.setSessionId(sessionId);
            dto.setTaskId(JobmanUtil.findTaskId(jobExecution));
            dto.setResults(results.getResults());
            dto.setProperties(results.getProperties());
            dto.setActions(results.getActions());
            dto.setPercent(results.getPercent());

            catalogManager.taskUpdated(dto);

        } catch (XSBPluginNotFoundException e) {
            logger.error("Error occurred at the stage before job execution.", e);
            throw new IllegalStateException("No task executor found for type " + executorType, e);
        }
    }

    /**
     * The Spring Batch status becomes origStatus. It may be replaced by an abnormal task status
     * before it is given to the executor, and the executor's answer may then override the job's
     * own status.
     */
    public void afterJob(JobExecution jobExecution) {
        ExecutionContext executionContext = jobExecution.getExecutionContext();
        if (executionContext.containsKey("idExecutor")) {
            String executorID = executionContext.getString("idExecutor");

            try {
                XSBStatus origStatus = JobmanUtil.toXsbStatus(jobExecution);

                @SuppressWarnings("unchecked")
                TaskExecutor executor = (TaskExecutor) ExecutorContainer.getExecutor(executorID);

                XSBStatus s = origStatus;

                // Only a completed job is checked. Each CANCELLED or STOPPED task overwrites s, so
                // the last one in list order wins. For example, tasks CANCELLED, STOPPED give
                // STOPPED, while STOPPED, CANCELLED give CANCELLED.
                if (origStatus == XSBStatus.COMPLETED) {
                    List<TaskDTO> tasks = catalogManager.listTasks(JobmanUtil.findJobsessionId(jobExecution));
                    // Check if jobsession contains abnormal task.
                    for (TaskDTO t : tasks) {
                        if (XSBStatus.CANCELLED.name().equals(t.getStatus())) {
                            s = XSBStatus.CANCELLED;
                            continue;
                        } else if (XSBStatus.STOPPED.name().equals(t.getStatus())) {
                            s = XSBStatus.STOPPED;
                        }
                    }
                }
                ExecutionResult results = executor.afterExecution(s);
                // Update job status by the executor status after SB job is completed
                XSBStatus newStatus = results.getStatus();
                // The status is rewritten only when the job was COMPLETED and the executor reports
                // something else. For example, CANCELLED gives exit status "CANCELLED" with
                // BatchStatus FAILED, STOPPED gives BatchStatus STOPPED, and any other value gives
                // FAILED.
                if (origStatus == XSBStatus.COMPLETED && newStatus != null && newStatus != XSBStatus.COMPLETED) {
                    jobExecution.setExitStatus(new ExitStatus(newStatus.name()));
                    if (newStatus == XSBStatus.STOPPED)
                        jobExecution.setStatus(BatchStatus.STOPPED);
                    else if (newStatus == XSBStatus.CANCELLED)
                        jobExecution.setStatus(BatchStatus.FAILED);
                    else
                        jobExecution.setStatus(BatchStatus.FAILED);
                }
                TaskDTO dto = new TaskDTO();

                dto.setSessionId(JobmanUtil.findJobsessionId(jobExecution));
                dto.setTaskId(JobmanUtil.findTaskId(jobExecution));
                dto.setResults(results.getResults());
                dto.setProperties(results.getProperties());
                dto.setActions(results.getActions());
                dto.setPercent(results.getPercent());
                // A null executor status leaves the task status unset. Otherwise it is written
                // even when the job status above was kept.
                if (newStatus != null) {
                    dto.setStatus(newStatus.name());
                }

                catalogManager.taskUpdated(dto);
            } finally {
                // This runs even if afterExecution or the catalog update throws, so a repeated
                // afterJob on the same execution finds no key.
                ExecutorContainer.removeExecutor(executorID);
                executionContext.remove("idExecutor");
            }
        }
    }

    /**
     * @return the taskExecutorFactory
     */
    public TaskExecutorFactory getTaskExecutorFactory() {
        return taskExecutorFactory;
    }

    /**
     * @param taskExecutorFactory the taskExecutorFactory to set
     */
    @Autowired
    public void setTaskExecutorFactory(TaskExecutorFactory taskExecutorFactory) {
        this.taskExecutorFactory = taskExecutorFactory;
    }

    /**
     * @return the xsbJobListener
     */
    public EndeavourJobListener getXsbJobListener() {
        return xsbJobListener;
    }

    /**
     * @param xsbJobListener the xsbJobListener to set
     */
    @Autowired
    public void setXsbJobListener(EndeavourJobListener xsbJobListener) {
        this.xsbJobListener = xsbJobListener;
    }

    /**
     * @return the catalogManager
     */
    public JobCatalogManager getCatalogManager() {
        return catalogManager;
    }

    /**
     * @param catalogManager the catalogManager to set
     */
    @Autowired
    public void setCatalogManager(JobCatalogManager catalogManager) {
        this.catalogManager = catalogManager;
    }

}
