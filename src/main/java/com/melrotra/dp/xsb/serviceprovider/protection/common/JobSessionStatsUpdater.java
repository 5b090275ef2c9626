/*
 * Accumulates per-resource-type success, failure and skip counts for a job session and publishes
 * them to the task and the job session context. init takes the TaskStatusUpdater, pulls its
 * ExecutionResult and that result's property map, and adopts the list stored under "statistics" or
 * a fresh empty one. updateJobSessionStats then merges a batch of item outcomes into that list and
 * pushes it back out. The bean is prototype-scoped, so each instance holds one task's state, and
 * init must run before any update.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("jobSessionStatsUpdater")
@Scope(value = "prototype")
public class JobSessionStatsUpdater {

    private static final Logger logger = LoggerFactory
            .getLogger(JobSessionStatsUpdater.class);

    /**
     * These fields are set only by init and stay null until it runs, so updateJobSessionStats
     * depends on that call.
     */
    TaskStatusUpdater statusUpdater;
    List<JobSessionResourceStatistics> jobSessionStatistics;
    ExecutionResult results;
    Map<String, Object> properties;

    public void init(TaskStatusUpdater statusUpdater) {
        this.statusUpdater = statusUpdater;
        results = statusUpdater.getExecutionResult();
        properties = results.getProperties();
        Object statsObj = properties.get("statistics");
        List<JobSessionResourceStatistics> statistics = null;
        if (statsObj != null) {
            // Unchecked cast: whatever sits under "statistics" is assumed to be this list type,
            // and a fresh list only enters the property map when updateJobSessionStats writes it
            // back.
            statistics = (List<JobSessionResourceStatistics>) statsObj;
        } else {
            statistics = new ArrayList<JobSessionResourceStatistics>();
        }
        jobSessionStatistics = statistics;
    }

    public void updateJobSessionStats(Map<String, JobStatsParam> jobStatsParamMap) {
        JobsessionContext jobSessionContext = statusUpdater.getTaskContext().getJobsessionContext();
        for (JobSessionResourceStatistics jobSessionResourceStats : jobSessionStatistics) {

            List<String> names = jobSessionResourceStats.getNames();
            // An entry is counted into a record only if its key is not already in names and its
            // resource type equals the record's; a record with null names takes nothing. Example:
            // names [a], success 1, batch {a: success, b: failed, same type} gives names [a, b]
            // and failed +1.
            jobStatsParamMap.entrySet().stream()
                    .filter(e -> names != null && !(names.contains(e.getKey())))
                    .filter(e -> ((jobSessionResourceStats.getResourceType() != null && jobSessionResourceStats.getResourceType().equals(e.getValue().getResourceType()))))
                    .forEach(e -> {
                        JobStatsParam jobStatsParam = e.getValue();
                        jobSessionResourceStats.getNames().add(e.getKey());
                        // Failed takes precedence over success, then skipped; an entry with no
                        // flag set is still added to names but counted nowhere.
                        if (jobStatsParam.isFailed()) {
                            jobSessionResourceStats.setFailed(jobSessionResourceStats.getFailed() + 1);
                        } else if (jobStatsParam.isSuccess()) {
                            jobSessionResourceStats.setSuccess(jobSessionResourceStats.getSuccess() + 1);
                        } else if (jobStatsParam.isSkipped()) {
                            jobSessionResourceStats.setSkipped(jobSessionResourceStats.getSkipped() + 1);
                        }
                    });
        }
        properties.put("statistics", jobSessionStatistics);
        statusUpdater.setStatus("statistics", jobSessionStatistics);
        results.setProperties(properties);
        jobSessionContext.update(results);

        logger.info("job Context/ value of session context is " + jobSessionContext.getProperties().get("JOB_STATISTICS"));

    }
}
