/*
 * Copies one JobsessionTrendDTO onto a new JobsessionTrendResource and attaches links built from
 * its start and end.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTrendDTO;

import org.springframework.stereotype.Component;

@Component
public class JobsessionTrendResourceAssembler {
  public JobsessionTrendResource toResource(JobsessionTrendDTO jobsessionTrendDTO) {
    JobsessionTrendResource jobsessionTrendResource = new JobsessionTrendResource();

    jobsessionTrendResource.setName(jobsessionTrendDTO.getName());
    jobsessionTrendResource.setStart(jobsessionTrendDTO.getStart());
    jobsessionTrendResource.setEnd(jobsessionTrendDTO.getEnd());
    jobsessionTrendResource.setSegmentNum(jobsessionTrendDTO.getSegmentNum());
    jobsessionTrendResource.setIncrementNum(jobsessionTrendDTO.getIncrementNum());
    jobsessionTrendResource.setTotalCount(jobsessionTrendDTO.getTotalCount());
    jobsessionTrendResource.setStats(jobsessionTrendDTO.getStats());
    // JobsessionTrendResourceLinks adds up to four related links (jobs, successfuljobs,
    // failedjobs, warningjobs), each made of the controller URL and a URL-encoded filter on
    // endTimeRange [start,end]. A link whose construction throws is left out, and a null start or
    // end appears as null in the filter.
    JobsessionTrendResourceLinks links = new JobsessionTrendResourceLinks();
    LinkHash linkHash = links.buildLinks(jobsessionTrendDTO.getStart(), jobsessionTrendDTO.getEnd());
    jobsessionTrendResource.setLinks(linkHash);
    return jobsessionTrendResource;
  }
}
