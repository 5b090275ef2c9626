/*
 * Builds the statistics resource for one job session, or for one task within it. It fetches
 * matching rows through the injected Converter, takes ids and statistics from the first row, and
 * adds self and parent links whose paths depend on whether a task id was given. An empty result
 * raises XSBRecordDoesNotExistException.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.ListOption;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * The Jobsession statistics resource assembler. Assists in translating Jobsession statistics entities to Jobsession statistics resources.
 */
@Component
public class JobsessionStatisticsResourceAssembler extends BasePageResourceAssembler {

	/**
	 * Injected by Spring; the setter below lets it be replaced.
	 */
	@Autowired
	private Converter converter;

	public JobsessionStatisticsResource toResource(ListOption option, Map<String, Object> params, Locale locale, String jobsessionId, String taskId) {

		// Run query
		SearchResultPage<JobsessionDTO> page = converter.getJobSessionStats(jobsessionId, taskId);

		// Get jobsessions
		List<JobsessionDTO> jobsessions = page.getCurrentPage();

		// If no hit based on given filter criteria throw not found exception
		if (jobsessions.size() < 1)
			throw new XSBRecordDoesNotExistException();

		// Else return items
		JobsessionStatisticsResource resource = new JobsessionStatisticsResource();

		// Only the first row is read. A task id below 1, such as 0, is stored as null so that it
		// is left out of the resource.
		if (jobsessions.size() > 0) {
			resource.setJobId(jobsessions.get(0).getJobId());
			resource.setJobsessionId(jobsessions.get(0).getSessionId());
			resource.setTaskId(jobsessions.get(0).getTaskId());
			// substitute null for query results that contain a taskId below 1
			if (resource.getTaskId() < 1L) {
				resource.setTaskId(null);
			}
			resource.setStatistics(jobsessions.get(0).getStatistics());
		} else {
			resource.setJobsessionId(Long.valueOf(jobsessionId));
			if (taskId != null) {
				resource.setTaskId(Long.valueOf(taskId));
			} else {
				resource.setTaskId(null);
			}
		}
				
		LinkBuilder linkBuilder = null;
				
		// With a task id, the parent is ".../statistics/<sessionId>" and the self link is
		// ".../statistics/<sessionId>/taskid/<taskId>". Without one, the parent is the controller
		// base and the self link is ".../statistics/<sessionId>". Both paths use the raw string
		// arguments, not the row's ids.
		if (taskId != null) {
			WebMvcLinkBuilder link = WebMvcLinkBuilder.linkTo(JobsessionController.class);
			LinkBuilder parentBuilder = link.slash("/statistics").slash(jobsessionId);
			linkBuilder = parentBuilder.slash("taskid").slash(taskId);
			resource.setLinks(LinkUtility.createResourceLinks(parentBuilder, linkBuilder, params));
		} else {
			LinkBuilder parentBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class);
			linkBuilder = parentBuilder.slash("/statistics").slash(jobsessionId);
			resource.setLinks(LinkUtility.createResourceLinks(parentBuilder, linkBuilder, params));			
		}


		return resource;
	}

	public Converter getConverter() {
		return converter;
	}

	public void setConverter(Converter converter) {
		this.converter = converter;
	}

}
