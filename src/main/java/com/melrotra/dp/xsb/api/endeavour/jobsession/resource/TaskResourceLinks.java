/*
 * Holds the links of one task within a job session: self, up to the session's task list, and a
 * related link to the session itself. All of them are built from the job-session controller base
 * path, and null links are left out of the JSON.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskResourceLinks extends BaseResourceLinks {

	private static final String TASK_ENDPOINT = "task";
    private Link jobsession;

    /**
     * Both ids are appended as path segments in the order shown; the links stay unset until this
     * method is called.
     */
    public void createLinks(String jobsessionId, String taskId)
    {
        // self link '.../{jobsessionId}/task/{taskId}'
        Link self = WebMvcLinkBuilder.linkTo(JobsessionController.class).slash(jobsessionId).slash(TASK_ENDPOINT).slash(taskId).withSelfRel();
        setSelf(self);
        
        // up link '.../{jobsessionId}/task'
        Link up = WebMvcLinkBuilder.linkTo(JobsessionController.class).slash(jobsessionId).slash(TASK_ENDPOINT).withRel("up");
        setUp(up);
        
        // jobsession
        Link session = WebMvcLinkBuilder.linkTo(JobsessionController.class).slash(jobsessionId).withRel("related");
        setJobsession(session);
    }

	public Link getJobsession() {
		return jobsession;
	}

	public void setJobsession(Link jobsession) {
		this.jobsession = jobsession;
	}
}
