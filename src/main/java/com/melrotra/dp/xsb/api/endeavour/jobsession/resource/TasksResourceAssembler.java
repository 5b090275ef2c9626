/*
 * Assembles task lists for a job session. toResource loads the session, fetches a page of its
 * tasks through the Converter and converts them with per-task links, then adds list links, a page
 * number and the total. processTasks and toTaskResourceList share processTaskResourceLinks, which
 * gives each task links under its session's task path.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.ListOption;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class TasksResourceAssembler {

    @Autowired private Converter converter;
    
    public TasksResource toResource(ListOption option,String jobsessionId, Map<String, Object> params,Map<String,String> statusName, Locale locale) 
    {
        // The session is loaded first because its DTO is needed both to fetch the task page and to
        // build each task's links.
        JobsessionDTO job = converter.getJobsessionDTO(jobsessionId);
        TasksResource resource = new TasksResource();
        SearchResultPage<JobsessionDTO>page = converter.getJobsessionsTasks(option,job);
        List<TaskResource> list = processTasks(page,job,params,statusName,locale);
		resource.setTasks(list);
        LinkBuilder parentBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class).slash(jobsessionId);
        LinkBuilder linkBuilder=parentBuilder.slash("/task");
        resource.setLinks(LinkUtility.createResourceLinksWithTotal(
        		parentBuilder,
        		linkBuilder,
        		option.getDataCount(),
        		option.getSkipCount(),
        		page.getTotal(),
        		params));
        // Page numbering follows the session lists: skip 10 with 5 per page gives page 3, and a
        // data count of 0 throws ArithmeticException.
        resource.setPage(option.getSkipCount()/option.getDataCount() + 1);
        resource.setTotal(page.getTotal());
        return resource;
    }
    
    public List<TaskResource> processTasks(SearchResultPage<JobsessionDTO> page, JobsessionDTO job,Map<String, Object> params,Map<String,String> statusName,Locale locale)
    {
        List<TaskResource> resources = converter.toTaskResources(page,statusName,locale);
        processTaskResourceLinks(resources, job, params);
        return resources;
    }
    
    public List<TaskResource> toTaskResourceList(ListOption option, JobsessionDTO job, Map<String, Object> params,Map<String,String> statusName, Locale locale)
    {
        // Here the Converter fetches and converts in one step from the list option, so only the
        // list is returned, with no page total.
        List<TaskResource> resources = converter.toTaskResources(option,job,statusName,locale);
        processTaskResourceLinks(resources, job, params);
        return resources;
    	
    }

    private void processTaskResourceLinks(List<TaskResource> resources, JobsessionDTO job, Map<String, Object> params)
    {
        for (TaskResource resource : resources)
        {
            // Each task's parent link points at its session and its own link at the session's task
            // path plus the task id, using the session id from the DTO.
            LinkBuilder parentBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class).slash(job.getSessionId());
            LinkBuilder linkBuilder=parentBuilder.slash("/task").slash(resource.getTaskId());
            resource.setLinks(LinkUtility.createResourceLinks(parentBuilder,linkBuilder,params));
        }
    }
}
