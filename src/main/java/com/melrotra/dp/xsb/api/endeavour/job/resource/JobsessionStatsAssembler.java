/*
 * Fetches session statistics for a single job from JobsessionDAO and copies them into a
 * JobsessionStatsResource. The search criteria name exactly one job ID.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatsDTO;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobsessionStatsAssembler {

    @Autowired
    private JobsessionDAO sessionDAO;

    public JobsessionStatsResource toResource(String jobId) {
        JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
        sC.setJobOnly();
        sC.setJobs(Arrays.asList(jobId));
        // The result is used without a null check, so the DAO must return an object.
        JobsessionStatsDTO s = sessionDAO.getStats(sC);
        JobsessionStatsResource sum = new JobsessionStatsResource();
        sum.setName(s.getName());
        // A null ID leaves the resource ID null.
        if (s.getId() != null)
            sum.setId(s.getId().toString());
        sum.setType(s.getType());
        // Resource counters start at 0, so each sum equals the DAO value: 0 + 5 runs gives
        // totalRuns 5.
        sum.setTotalRuns(sum.getTotalRuns() + s.getRuns());
        sum.setWaitingCount(sum.getWaitingCount() + s.getWaiting());
        sum.setPendingCount(sum.getPendingCount() + s.getPending());
        sum.setRunningCount(sum.getRunningCount() + s.getRunning());
        sum.setStoppedCount(sum.getStoppedCount() + s.getStopped());
        sum.setAbortedCount(sum.getAbortedCount() + s.getAborted());
        sum.setFailedCount(sum.getFailedCount() + s.getFailed());
        sum.setPartialCount(sum.getPartialCount() + s.getPartial());
        sum.setCompletedCount(sum.getCompletedCount() + s.getCompleted());
        sum.setOtherCount(sum.getOtherCount() + s.getOther());
        sum.setStart(s.getStart());
        sum.setEnd(s.getEnd());
        return sum;

    }
}
