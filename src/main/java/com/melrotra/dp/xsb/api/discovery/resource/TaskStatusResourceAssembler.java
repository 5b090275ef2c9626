/*
 * Turns task statuses into client resources: each status is wrapped and gets freshly built links
 * to the task collection, to itself, to its changed view and to delete. The list form applies the
 * same conversion to each element and keeps their order.
 */
package com.melrotra.dp.xsb.api.discovery.resource;

import com.melrotra.dp.xsb.api.discovery.task.TaskStatus;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TaskStatusResourceAssembler {

  public TaskStatusResource toResource(TaskStatus taskStatus) {
    TaskStatusResource resource = new TaskStatusResource(taskStatus);

    TaskStatusResourceLinks links = new TaskStatusResourceLinks();
    links.buildLinks(taskStatus.getId());
    resource.setLinks(links);
    return resource;
  }


  public List<TaskStatusResource> toResource(List<TaskStatus> array) {
    // Sized to the input list, so a list of 3 statuses yields 3 resources in the same order.
    List<TaskStatusResource> resources = new ArrayList<>(array.size());
    for (TaskStatus status : array) {
      resources.add(this.toResource(status));
    }
    return resources;
  }

}
