/*
 * Spring component that maps a Task onto a plain TaskResource, copying the same ten values and
 * building links from the id.
 */
package com.melrotra.dp.xsb.api.endeavour.task.resource;

import com.melrotra.dp.xsb.api.endeavour.task.domain.Task;

import org.springframework.stereotype.Component;

@Component
public class TaskResourceAssembler {

	/**
	 * A null task throws NullPointerException at the first getter.
	 */
	public TaskResource toResource(Task task) {
		TaskResource resource = new TaskResource();
		// Kept in a local because it is used both for the resource and for the links.
		String taskId = task.getId();
		resource.setTaskId(taskId);
		resource.setName(task.getName());
		resource.setStatus(task.getStatus());
		resource.setType(task.getType());
		resource.setSource(task.getSource());
		resource.setResult(task.getResult());
		resource.setCustom(task.getCustom());
		resource.setCustomStatus(task.getCustomStatus());
		resource.setInitialTime(task.getInitialTime());
		resource.setCompleteTime(task.getCompleteTime());

		// Each call gets its own links object keyed by this task id.
		TaskResourceLinks links = new TaskResourceLinks();
		links.buildLinks(taskId);
		resource.setLinks(links);

		return resource;

	}

}
