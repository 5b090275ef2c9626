/*
 * Maps one JobsessionStatsDTO onto a new JobsessionStatsResource by straight copy of identity,
 * per-status counts, runs and time bounds, then attaches links built from the DTO's id.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.persistence.dto.JobsessionStatsDTO;

import org.springframework.stereotype.Component;

@Component
public class JobsessionStatsResourceAssembler {
  public JobsessionStatsResource toResource(JobsessionStatsDTO jobsessionStatsDTO) {
    JobsessionStatsResource jobsessionStatsResource = new JobsessionStatsResource();

    // The DTO id must be non-null here, because toString is called on it directly.
    jobsessionStatsResource.setId(jobsessionStatsDTO.getId().toString());

    jobsessionStatsResource.setName(jobsessionStatsDTO.getName());

    jobsessionStatsResource.setType(jobsessionStatsDTO.getType());

    // Cancelled and cancelling counts are not copied, and the grand totals and success percent are
    // not computed, so those stay at zero.
    jobsessionStatsResource.setWaitingCount(jobsessionStatsDTO.getWaiting());

    jobsessionStatsResource.setRunningCount(jobsessionStatsDTO.getRunning());

    jobsessionStatsResource.setStoppedCount(jobsessionStatsDTO.getStopped());

    jobsessionStatsResource.setAbortedCount(jobsessionStatsDTO.getAborted());

    jobsessionStatsResource.setFailedCount(jobsessionStatsDTO.getFailed());

    jobsessionStatsResource.setPartialCount(jobsessionStatsDTO.getPartial());

    jobsessionStatsResource.setCompletedCount(jobsessionStatsDTO.getCompleted());

    jobsessionStatsResource.setPendingCount(jobsessionStatsDTO.getPending());

    jobsessionStatsResource.setOtherCount(jobsessionStatsDTO.getOther());

    jobsessionStatsResource.setTotalRuns(jobsessionStatsDTO.getRuns());

    jobsessionStatsResource.setStart(jobsessionStatsDTO.getStart());

    jobsessionStatsResource.setEnd(jobsessionStatsDTO.getEnd());

    JobsessionStatsResourceLinks links = new JobsessionStatsResourceLinks();
    // A positive id gives a self link to stats/{id} and an up link to stats; a null or
    // non-positive id gives only a self link to stats.
    links.buildLinks(jobsessionStatsDTO.getId());
    jobsessionStatsResource.setLinks(links);

    return jobsessionStatsResource;
  }

}
