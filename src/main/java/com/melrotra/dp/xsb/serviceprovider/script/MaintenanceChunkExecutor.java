/*
 * Cleans up every policy fetched for the script policy type under the job's run-as user, one
 * policy per chunk item, and reports the overall outcome in the task context. beforeExecution
 * loads the list and its size. next pops policies off the front until the list is empty or the job
 * is cancelled. process cleans each policy and records failures by name. afterExecution turns the
 * failure count into a cleanup status property. The failure map and total are instance state
 * shared by these calls, so they must run in that order on one instance; prototype scope gives a
 * fresh instance per lookup.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceChunkHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("scriptMaintenanceExecutor")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {
  private static final Logger logger = LoggerFactory
      .getLogger(MaintenanceChunkExecutor.class);

  @Autowired
  private EnumMessageSource messageSource;
  @Autowired
  private MaintenanceChunkHelper maintenanceChunkHelper;

  private List<Policies.Policy> policies;
  private TaskContext taskContext;
  // ** Store the failed policies
  private final Map<String, String> failedPolicies = new HashMap<>();
  /**
   * Stays 0 when no policies are found; afterExecution compares the failure count against it.
   */
  private int totalPolicies = 0;

  @Override
  public void beforeExecution(TaskContext context) {
    taskContext = context;
    policies =
        maintenanceChunkHelper.getPolicies(
            ScriptServiceProviderConstants.POLICY_TYPE, "Script", taskContext
                .getJobsessionContext().getRunAsUserContext());
    // With no policies the total keeps its default of 0, and next returns null on its first call.
    if (policies.size() == 0) {
      return;
    }
    totalPolicies = policies.size();
  }

  @Override
  public Object next() {
    // ** Check for cancellation
    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
      JobAndTaskContextUtils.setJobSessionResults(taskContext,
          XSBStatus.CANCELLED);
      JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
      return null;
    }

    Policies.Policy policy = null;
    if (policies.size() != 0) {
      // Removing from the front hands out policies in list order and shrinks the list, so the list
      // itself serves as the cursor; this changes the list returned by the helper.
      policy = policies.remove(0);
    }
    return policy;
  }

  @Override
  public Object process(Object item) {
    Policies.Policy policy = (Policies.Policy) item;
    try {
      maintenanceChunkHelper.cleanup(policy, null, taskContext);
      // ** Get the cleanup_task_status
      XSBStatus status = (XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS");
      if (status != null && !status.equals(XSBStatus.COMPLETED))
          failedPolicies.put(policy.getName(), "");
    } catch (Exception e) {
      String message =
          "Failed to cleanup the policy : name("
              + policy.getName() + ") reason(" + e.getMessage() + ").";
      logger.error(message);
      logger.info(message, e);
      // The failure is recorded rather than rethrown, so the remaining policies still get cleaned.
      failedPolicies.put(policy.getName(), e.getMessage());
    }
    return null;
  }

  @Override
  public List<JobTaskParameters> consume(Object item) {
    return null;
  }

  @Override
  public void afterExecution(XSBStatus status) {
    // ** Check for request to cancel
    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
      JobAndTaskContextUtils.setJobSessionResults(taskContext,
          XSBStatus.CANCELLED);
      JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
    }
    // With no failures the property is left as cleanup last set it. Example: 3 policies with 3
    // failures gives FAILED, while 3 policies with 1 failure gives PARTIAL.
    if (failedPolicies.size() != 0) {
        // ** Set the property
        // ** If all cleanup fails
        if (failedPolicies.size() == totalPolicies) {
            taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
        }
        else {
            taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
        }
    }
  }
}
