/*
 * Runs maintenance cleanup of VMware protection policies as a chunked task: next hands out one
 * policy at a time, process cleans it up, and afterExecution turns the failures into an overall
 * status. The policy list and cleanup provider are loaded lazily on the first next call that finds
 * no cancel request, so process relies on next having run first. Failures are collected per policy
 * name and compared with totalPolicies at the end, and CLEANUP_TASK_STATUS in the task context is
 * both read after each cleanup and set at the end.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.maintenance;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.melrotra.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("vmProtectionMaintenanceChunkExecutor")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

  private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);
  @Autowired
  private PolicyUtils policyUtils;
  @Autowired
  private EnumMessageSource messageSource;

  @Autowired
  private ProtectionCleanupFactory protectionCleanupFactory;

  private List<Policies.Policy> policies;
  private TaskContext taskContext;
  private ProtectionCleanup protectionCleanup;

  /**
   * Keyed by policy name, so two failures under one name count once; the value is the exception
   * message, or an empty string when cleanup reported a non-COMPLETED status.
   */
  private final Map<String, String> failedPolicies = new HashMap<>();
  private int totalPolicies = 0;
  private boolean policiesObtained = false;

  @Override
  public void beforeExecution(TaskContext taskContext) {
    this.taskContext = taskContext;
  }

  @Override
  public Object next() {
    // A cancel request returns null, the same value as an exhausted list; if it comes before the
    // first fetch, no policies are ever loaded.
    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
      return null;
    }

    if (!policiesObtained) {
      getPolicesForCleanup();
      policiesObtained = true;
    }

    Policies.Policy policy = null;

    if (policies != null && policies.size() != 0) {
      // Removes the head, so each policy is handed out once and null follows once the list is
      // empty.
      policy = policies.remove(0);
    }

    return policy;
  }

  @Override
  public Object process(Object inputItem) {
    Policies.Policy policy = (Policies.Policy) inputItem;

    try {
      protectionCleanup.cleanupPolicy(policy, taskContext);

      XSBStatus cleanupTaskStatus = (XSBStatus) taskContext
              .getProperty("CLEANUP_TASK_STATUS");
      // A missing status counts as success; any status other than COMPLETED marks the policy
      // failed.
      if (cleanupTaskStatus != null
              && !cleanupTaskStatus.equals(XSBStatus.COMPLETED)) {
        failedPolicies.put(policy.getName(), "");
      }
    } catch (Exception ex) {
      String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
              LogMessages.CLEANUP_FAILED, new Object[] { policy.getName(),
                      ex.getMessage() });
      logger.error(msg);
      logger.info(msg, ex);
      failedPolicies.put(policy.getName(), ex.getMessage());
    }
    return null;
  }

  @Override
  public List<JobTaskParameters> consume(Object processedObject) {
    return null;
  }

  @Override
  public void afterExecution(XSBStatus status) {
    // With 4 policies, 4 failures set FAILED, 1 to 3 set PARTIAL, and none leaves
    // CLEANUP_TASK_STATUS as the cleanups last set it. The status argument is not consulted.
    if (failedPolicies.size() != 0) {
      if (failedPolicies.size() == totalPolicies) {
        taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
      } else {
        taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
      }
    }
  }

  private void getPolicesForCleanup() {

    policies = policyUtils.getAllPolicies("com.melrotra.dp.xsb.serviceprovider.protection.vmware",
            taskContext.getJobsessionContext().getRunAsUserContext());

    // Get provider
    protectionCleanup = protectionCleanupFactory.getProtectionCleanup();

    if (policies != null && policies.size() != 0) {
      LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
              LogMessages.NUMBER_POLICIES_TO_CLEANUP, new Object[] {
                      "Protection Vmware", Integer.valueOf(policies.size()) }));
    } else {
      LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(),
              LogMessages.NO_POLICIES_TO_CLEANUP));

    }

    // Lets afterExecution tell whether every policy failed; a null list counts as 0.
    totalPolicies = policies == null ? 0 : policies.size();
  }
}
