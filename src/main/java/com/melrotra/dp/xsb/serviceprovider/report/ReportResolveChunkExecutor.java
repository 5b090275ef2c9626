/*
 * Turns a report policy into one execute task per report, in a single chunk. beforeExecution
 * stores the task context and session id, which consume depends on. next hands out one placeholder
 * and then null, and process passes it through. consume reads the policy snapshot's "source" list
 * and the REPORT_TASK_INFO property to build the task parameters.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * {@link ChunkExecutor} that resolves a REPORT policy into one execute task
 * per report.
 */
@Component("spReportResolveChunk")
@Scope("prototype")
public class ReportResolveChunkExecutor implements ChunkExecutor
{

    private Long jobsessionId;
    private TaskContext taskContext;

    /**
     * Because the bean is prototype-scoped, this flag starts false for each new instance, giving
     * one chunk per run.
     */
    private boolean processed = false;

    @Override
    public void beforeExecution (TaskContext executionContext) {
        jobsessionId = executionContext.getSessionId();
        taskContext = executionContext;
    }

    @Override
    public Object next() {
        if (processed == false) {
            // This is to process just one chunk. The actual value we return is not relevant
            // as it is not processed in the process method of this executor.
            processed = true;
            return new Object();
        }
        return null;
    }

    @Override
    public Object process (Object chunk) {
        // Just return the chunk
        return chunk;
    }

    @Override
    public List<JobTaskParameters> consume (Object chunks) {
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        Map<String, Object> policySpec = policyDTO.getSpec();
        // Each entry is read back as a map below, which generic type erasure allows.
        List<ReportTaskExecutor.PolicySpecReportSource> sources = (List<ReportTaskExecutor.PolicySpecReportSource>) policySpec.get("source");
        List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
        // If this property is absent, the getReportsCount call below throws NullPointerException.
        ReportTaskInfo reportTaskInfo = (ReportTaskInfo)taskContext.getProperty("REPORT_TASK_INFO");
        // The task count comes from the report info, not from the source list, so indexes past the
        // list's end get the plain task type.
        for (int i=0; i<reportTaskInfo.getReportsCount(); i++) {
            String taskType = "Execute (Report)";
            // For example, index 0 with source name "Daily" gives "Execute (Report):Daily"; a null
            // or empty name keeps "Execute (Report)".
            if (i<sources.size()) {
                Map<String,Object> report = (Map<String,Object>)sources.get(i);
                String sourceName = (String)report.get("name");
                if (sourceName != null && sourceName.length() > 0) {
                    taskType += ":" + sourceName;
                }
            }
            JobTaskParameters jp = new JobTaskParameters();
            jp.setJobsessionId(jobsessionId);
            jp.setTaskType(taskType);
            jp.setTaskName("basicOneStepJob");
            // Session 42 and index 1 give "42_1", so each resource id is unique within the
            // session.
            jp.setResourceId (jobsessionId + "_" + i);
            jp.setWeight(1);
            // ReportIndex links each task to its position in the policy's source list.
            jp.setParameter("ReportIndex", new Integer (i));
            jp.setTaskExecutorType("REPORT_EXECUTE_TASK");
            jobParams.add(jp);
        }
        return jobParams;
    }

    @Override
    public void afterExecution (XSBStatus jobCompletionStatus) {
    }

}
