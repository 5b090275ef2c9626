/*
 * Wraps a Stats value in a JobStatsResource and attaches links built by LinkUtility from
 * JobController's base path and its stats sub-path.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.api.endeavour.job.domain.Stats;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class JobSchemaAssembler {
    public JobStatsResource toResource(Stats stats) {
        JobStatsResource resource = new JobStatsResource(stats);
        resource.setLinks(this.createLinks());
        return resource;
    }

    /**
     * Links are rebuilt on every call and null is passed as LinkUtility's third argument.
     */
    private BaseResourceLinks createLinks() {
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(JobController.class);
        return LinkUtility.createResourceLinks(builder, builder.slash("stats"), null);
    }
}
