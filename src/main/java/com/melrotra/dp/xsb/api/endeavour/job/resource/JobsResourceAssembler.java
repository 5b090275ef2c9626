/*
 * Builds one page of the job listing. Each DTO on the current page becomes a JobResource through
 * JobResourceAssembler with the shared Authorize bean. The page also carries the total count,
 * paging links with create and stats relations, and a page number derived from the skip and data
 * counts.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.job.controller.JobController;
import com.melrotra.dp.xsb.api.endeavour.job.domain.ListJobOption;
import com.melrotra.dp.xsb.api.endeavour.job.rbac.Authorize;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class JobsResourceAssembler {

    @Autowired
    private JobResourceAssembler jobResourceAssembler;

    /**
     * One injected Authorize is used for every job on the page.
     */
    @Autowired
    private Authorize authorize;

    public JobsResource toResource(SearchResultPage<EndeavourJobDTO> jobs, ListJobOption option, Map<String, Object> params, Map<String, String> statusNameMap) {
        JobsResource resource = new JobsResource();
        // Sized to the current page, which may be smaller than the total.
        List<JobResource> resources = new ArrayList<>(jobs.getCurrentPage().size());
        for (EndeavourJobDTO job : jobs.getCurrentPage()) {
            resources.add(jobResourceAssembler.toResource(job, option, statusNameMap, authorize));
        }
        resource.setJobs(resources);
        resource.setTotal(jobs.getTotal());
        resource.setLinks(this.createLinks(option, jobs, params));

        // Page numbers are 1-based: skip 40 with data count 20 gives 40/20+1 = 3. A skip at or
        // past a non-zero total, or a data count below 1, gives page 1, and the second check also
        // avoids dividing by zero.
        if ((option.getSkipCount() >= jobs.getTotal()) && (jobs.getTotal() > 0))
            resource.setPage(1);
        else if (option.getDataCount() < 1)
            resource.setPage(1);
        else
            resource.setPage((option.getSkipCount() / option.getDataCount()) + 1);

        return resource;
    }

    private LinkHash createLinks(ListJobOption option, SearchResultPage<EndeavourJobDTO> jobs, Map<String, Object> params) {
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(JobController.class);
        // Paging links use the same data count, skip count and total as the page number, and
        // params are handed to LinkUtility too.
        BaseResourceLinks basicLinks = LinkUtility.createResourceLinksWithTotal(linkBuilder, linkBuilder, option.getDataCount(), option.getSkipCount(), jobs.getTotal(), params);
        Link create = linkBuilder.withRel("create");
        basicLinks.setCreate(create);

        // The stats link points at the stats sub-path served by JobStatsAssembler's links.
        Link stats = linkBuilder.slash("stats").withRel("stats");
        LinkHash linkHash = new LinkHash(basicLinks);
        linkHash.add("stats", stats);
        return linkHash;
    }
}
