/*
 * Spring component that builds a TaskDetailResource from a Task by copying ten task values and
 * attaching links derived from the task id.
 */
package com.melrotra.dp.xsb.api.endeavour.task.resource;

import com.melrotra.dp.xsb.api.endeavour.task.domain.Task;

import org.springframework.stereotype.Component;

@Component
public class TaskDetailResourceAssembler {

	/**
	 * A null task throws NullPointerException at the first getter.
	 */
	public TaskDetailResource toResource(Task task) {
		TaskDetailResource resource = new TaskDetailResource();
		// The id is read once because it feeds both the resource and the link building.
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

		// A new links object is built on each call, so two resources never share one.
		TaskResourceLinks links = new TaskResourceLinks();
		links.buildLinks(taskId);
		resource.setLinks(links);

		return resource;

	}

}
