/*
 * Operations for finding and deleting Spring Batch job instances and their executions by numeric
 * id.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import java.util.List;

public interface SbDatabaseManager {
    void deleteSbJobInstance(Long jobInstanceId);
    Long getJobInstanceOfJobExecution(Long jobExecutionId);

    List<Long> getJobExecutionsOfJobInstance(Long jobInstanceId);
    List<Long> getStepExecutionsOfJobExecution(Long jobExecutionId);
}
