/*
 * Builds the stats resource for one job. The job's stats come from the injected Converter by list
 * option and job id, and they are added onto a fresh resource whose counts start at zero, which
 * amounts to copying them. Links are built under the controller path together with the request
 * params.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.ListOption;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatsDTO;

import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class JobsessionStatsSummaryJobResourceAssembler {

  @Autowired
  private Converter converter;

  /**
   * Builds the stats resource of a single job: id, name, type, status counts, start and end,
   * with links based on stats/jobid.
   */
  public JobsessionStatsResource toResource(ListOption option, Map<String, Object> params,
      Locale locale, String jobId) {
    // The returned DTO must be non-null, and so must each of its counts, because they are unboxed
    // in the additions below.
    JobsessionStatsDTO s = converter.getStatsByJob(option, jobId);

    JobsessionStatsResource sum = new JobsessionStatsResource();
    sum.setName(s.getName());
    // Unlike JobsessionStatsResourceAssembler, this tolerates a missing id and leaves the resource
    // id null.
    if (s.getId() != null) {
      sum.setId(s.getId().toString());
    }
    sum.setType(s.getType());

    // Cancelled and cancelling counts are not added, and no grand totals or success percent are
    // derived, so those read zero.
    sum.setTotalRuns(sum.getTotalRuns() + s.getRuns());
    sum.setWaitingCount(sum.getWaitingCount() + s.getWaiting());
    sum.setRunningCount(sum.getRunningCount() + s.getRunning());
    sum.setStoppedCount(sum.getStoppedCount() + s.getStopped());
    sum.setAbortedCount(sum.getAbortedCount() + s.getAborted());
    sum.setFailedCount(sum.getFailedCount() + s.getFailed());
    sum.setPartialCount(sum.getPartialCount() + s.getPartial());
    sum.setCompletedCount(sum.getCompletedCount() + s.getCompleted());
    sum.setPendingCount(sum.getPendingCount() + s.getPending());
    sum.setOtherCount(sum.getOtherCount() + s.getOther());
    sum.setStart(s.getStart());
    sum.setEnd(s.getEnd());

    LinkBuilder parentBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class);
    // The path segment is the literal stats/jobid, not the jobId argument.
    LinkBuilder linkBuilder = parentBuilder.slash("/stats/jobid");
    sum.setLinks(LinkUtility.createResourceLinks(parentBuilder, linkBuilder, params));

    return sum;
  }

  public Converter getConverter() {
    return converter;
  }

  /**
   * Lets a caller replace the injected Converter.
   */
  public void setConverter(Converter converter) {
    this.converter = converter;
  }
}
