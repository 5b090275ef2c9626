/*
 * Assembles a job's status map from links, last run time, last successful run time, a fixed empty
 * error message, current status, session counts from JobsessionStatsAssembler and any extra job
 * statistics. The JobResource must already be built, since its last run time and status are read
 * from it. The last successful run time costs a Converter lookup only when the job has a last run
 * time.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.api.endeavour.job.domain.Jobsession;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dto.JobStatistics;

import java.util.Arrays;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Builds a JobStatusResource for a job.
 */
@Component
public class JobStatusAssembler {

    @Autowired
    private Converter converter;

    @Autowired
    JobsessionStatsAssembler statsAssembler;

    /**
     * Fixed keys of the result, each written via name(), so the keys are spelled exactly as these
     * constants.
     */
    public enum RESPONSEKEYS {
        lastRunTime, lastErrorMessage, lastSuccessfulRunTime, stats, currentStatus, links
    }

    /**
     * jobRes must be non-null; a null jobStats leaves only the fixed keys.
     */
    public JobStatusResource toResource(String jobId, JobResource jobRes, JobStatistics jobStats) {
        JobStatusResource result = new JobStatusResource();
        result.put(RESPONSEKEYS.links.name(), this.createLinks(jobId));

        result.put(RESPONSEKEYS.lastRunTime.name(), jobRes.getLastRunTime());

        // Preset to null so the key is present even when no completed session is found.
        result.put(RESPONSEKEYS.lastSuccessfulRunTime.name(), null);

        if (jobRes.getLastRunTime() != null) {
            //last successful run time
            Jobsession session = converter.getLastJobsessionWithStatus(jobId, Arrays.asList(XSBStatus.COMPLETED.name()));

            // The start time of the latest COMPLETED session is reported as the last successful
            // run time.
            if (session != null) {
                result.put(RESPONSEKEYS.lastSuccessfulRunTime.name(), session.getStart());
            }
        }

        //last error message: presently left as an empty string
        result.put(RESPONSEKEYS.lastErrorMessage.name(), "");

        //current status
        result.put(RESPONSEKEYS.currentStatus.name(), jobRes.getStatus());

        //sessions
        JobsessionStatsResource statsRes = statsAssembler.toResource(jobId);
        result.put(RESPONSEKEYS.stats.name(), statsRes);

        // Add data set specific statistics to result
        if (jobStats != null) {
            // Job-specific statistics are added last, after the fixed keys.
            Map<String, Object> statistics = jobStats.getStatistics();
            if (statistics != null) {
                result.putAll(statistics);
            }
        }

        return result;
    }

    private LinkHash createLinks(String jobId) {
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(JobController.class);
        // Both links carry the relation name rel, and their roles come from the keys self and up:
        // for job 42 the self link ends in /42/status and the up link in /42.
        Link self = linkBuilder.slash(jobId).slash("status").withRel("rel");
        Link up = linkBuilder.slash(jobId).withRel("rel");
        LinkHash linkHash = new LinkHash();
        linkHash.add("self", self);
        linkHash.add("up", up);
        return linkHash;
    }

}
