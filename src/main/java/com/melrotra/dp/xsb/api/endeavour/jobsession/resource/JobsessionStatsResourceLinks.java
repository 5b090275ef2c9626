package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class JobsessionStatsResourceLinks extends BaseResourceLinks {

  /**
   * For a positive jobId the self relation points to stats/{jobId} and the up relation to stats.
   * Otherwise only the self relation is set, pointing to stats.
   *
   * @param jobId
   */
  public void buildLinks(Long jobId) {
    Link self = null;
    Link up = null;
    String stats = "stats";
    // A null, zero or negative id gets the collection-level self link and no up relation.
    if (jobId == null || jobId <= 0) {
      self = WebMvcLinkBuilder.linkTo(JobsessionController.class).slash(stats).withSelfRel();
    } else {
      self =
          WebMvcLinkBuilder.linkTo(JobsessionController.class).slash(stats).slash(jobId.toString())
              .withSelfRel();

      up = WebMvcLinkBuilder.linkTo(JobsessionController.class).slash(stats).withRel("up");
    }

    setSelf(self);
    // up is null in the non-positive branch, so setUp receives null there.
    setUp(up);
  }

}
