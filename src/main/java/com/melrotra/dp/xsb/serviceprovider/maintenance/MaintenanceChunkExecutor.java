/*
 * Spring prototype chunk executor that turns each configured maintenance task executor into one
 * child task. beforeExecution must run first, because it stores the task context, creates the
 * summary record and parses the executor list that consume and afterExecution rely on. next yields
 * a single item and then null, so process and consume run once. consume returns the child task
 * parameters, and afterExecution records the final status and adds the summary to the job session
 * context.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.maintenance.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("maintenanceChunkExecutor")
@Scope(value = "prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

  private static final Logger logger = LoggerFactory
      .getLogger(MaintenanceChunkExecutor.class);

  /**
   * Set by the first call to next, so the chunk holds exactly one item.
   */
  private boolean processed;
  private TaskContext taskContext;
  private SummaryTaskInfo sti;

  public MaintenanceChunkExecutor() {
    this.processed = false;
    // Starts empty, so consume returns no tasks if beforeExecution never parsed the configuration.
    this.taskExecutors = new ArrayList<TaskExecutorInfo>();
  }

  // this parameter is injected via Spring, i.e. it is set to the value of the
  // maintenance.taskexecutors property
  @Autowired
  @Value("${maintenance.taskexecutors}")
  private String taskExecutorsConfig;

  // this is the list of tasks parsed from the taskExecutorsConfig
  private List<TaskExecutorInfo> taskExecutors;

  public void beforeExecution(TaskContext context) {
    this.taskContext = context;
    this.sti = new SummaryTaskInfo(this.taskContext.getTaskId(),
        this.taskContext.getParameters().getTaskType());

    taskExecutors = TaskExecutorInfo
        .parseTaskExecutorsInfo(taskExecutorsConfig);

    CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), taskExecutors.size());
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#next()
   */
  public Object next() {
    if (!this.processed) {
      this.processed = true;
      return new Object();
    } else {
      return null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.melrotra.dp.xsb.job.executor.ChunkExecutor#process(java.lang.
   * Object)
   */
  public Object process(Object item) {
    return item;
  }

  public List<JobTaskParameters> consume(Object item) {

    List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();

    // With no configured executors, an empty list is returned and no child tasks are created;
    // cancellation is not checked on this path.
    if (this.taskExecutors == null || this.taskExecutors.size() == 0) {
      // no maintenance tasks configured, so drop out
      return jobParams;
    }

    // On a cancel request no child tasks are created: the summary is marked STOPPED, the session
    // CANCELLED and this task FAILED.
    if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)){
      LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.CANCEL_REQUEST_RECIEVED.toString(),new Object[0]);
      this.sti.setExecutionResult(XSBStatus.STOPPED);
      JobAndTaskContextUtils.setJobSessionResults(this.taskContext, XSBStatus.CANCELLED);
      JobAndTaskContextUtils.setTaskStatus(this.taskContext, XSBStatus.FAILED);
      return jobParams;
    }

    // One-based position in the configured list, used for default task types and resource ids.
    int index = 1;

    for (TaskExecutorInfo executorInfo : this.taskExecutors) {

      long jobSessionId = this.taskContext.getSessionId();

      JobTaskParameters jp = new JobTaskParameters();
      jp.setJobsessionId(jobSessionId);

      String taskType = executorInfo.getDescription();

      // Example: a third executor with no description gets the task type Maintenance3.
      if (taskType == null || taskType.length() == 0)
        taskType = "Maintenance" + index;

      jp.setTaskType(taskType);
      jp.setTaskName("basicOneStepJob");
      // Example: session 42 and index 2 give resource id 42_2, distinct for each child within the
      // session.
      jp.setResourceId(jobSessionId + "_" + index);
      jp.setWeight(1);
      jp.setTaskExecutorType(executorInfo.getTaskExecutorName());

      jobParams.add(jp);
      index++;
    }

    return jobParams;
  }

  public void afterExecution(XSBStatus status) {

    // The session and task statuses set here stay in place; the summary result is then set again
    // from the status passed in, or to UNKNOWN when that is null.
    if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)){
      this.sti.setExecutionResult(XSBStatus.STOPPED);
      JobAndTaskContextUtils.setJobSessionResults(this.taskContext, XSBStatus.CANCELLED);
      JobAndTaskContextUtils.setTaskStatus(this.taskContext, XSBStatus.FAILED);
    }

    this.sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);

    // A failure to attach the summary is only logged, so the end-of-resolution log below still
    // runs.
    try {
      this.taskContext.getJobsessionContext().addPropertyToList(
          "SUMMARY_TASK_INFO", this.sti);
    } catch (Exception e) {
      LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
          LogMessages.NETAPPTASKEXECUTOR_SUMMARYTASKINFO_UPDATE.toString(),
          new Object[] { e.getLocalizedMessage() });
    }

    CommonJobLogs.jobLogEndPolicyResolution(logger, this.taskContext.getSessionId(), this.sti);
  }

}
