/*
 * Builds a schema resource for one named action of a job. The job's raw action list is converted
 * into JobAction objects, and the first action whose name matches ignoring case supplies the
 * parameters; self and up links are then attached. Returns null when the job has no actions or
 * none of them matches.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class ActionSchemaAssembler {

	public ActionSchemaResource toResource(EndeavourJobDTO job,
			String actionName) {
		ActionSchemaResource res = null;
		if (job.getActions() != null) {
			List<JobAction> actionList = getJobActionObjects(job.getActions());
			Link baseAction = WebMvcLinkBuilder
					.linkTo(JobsessionController.class).slash(job.getId())
					.withRel("action");
			for (JobAction act : actionList) {
				// actionName must not be null. A null action name only fails the match, and the
				// first match returns at once.
				if (actionName.equalsIgnoreCase(act.getName())) {

					res = new ActionSchemaResource();
					res.setParameter(act.getParameters());

					LinkHash linkHash = new LinkHash();

					// add self link
					linkHash.add("self")
							.withHref(WebMvcLinkBuilder
									.linkTo(JobsessionController.class)
									.slash(job.getId())
									.slash("schema?actionname=" + actionName)
									.toString());
					// add base link
					linkHash.add("up", baseAction);
					res.setLinks(linkHash);
					return res;
				}
			}
		}
		return res;
	}

	private List<JobAction> getJobActionObjects(Object actions) {
		List<JobAction> actionList = new ArrayList<JobAction>();
		// Only an ArrayList is read; any other value, including other List types, yields an empty
		// list.
		if (actions instanceof ArrayList<?>) {
			List<?> lists = (ArrayList<?>) actions;
			for (Object action : lists) {
				String result = "";
				try {
					// Writing each element to JSON and reading it back turns a generic element,
					// such as a map, into a JobAction. An element that fails either step is
					// printed and skipped.
					result = new ObjectMapper().writeValueAsString(action);
					JobAction temp = new ObjectMapper().readValue(result,
							JobAction.class);
					actionList.add(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return actionList;
	}

}
