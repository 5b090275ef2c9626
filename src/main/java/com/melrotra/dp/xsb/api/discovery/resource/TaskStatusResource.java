/*
 * Wraps one TaskStatus as a linked resource, and each getter reads straight from that wrapped
 * status each time it is called. Nothing is copied at construction, so the resource shows whatever
 * the status holds when it is serialized.
 */
package com.melrotra.dp.xsb.api.discovery.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.discovery.task.Server;
import com.melrotra.dp.xsb.api.discovery.task.TaskSpec;
import com.melrotra.dp.xsb.api.discovery.task.TaskStatus;

import java.util.List;

/**
 * The status of one discovery task with its links.
 */
public class TaskStatusResource extends BaseResourceSupport {

  private final TaskStatus status;

  /**
   * A null status is accepted here and only fails with a NullPointerException on the first getter
   * call.
   */
  public TaskStatusResource(TaskStatus status) {
    this.status = status;
  }

  public String getId() {
    return status.getId();
  }

  public TaskSpec getSpec() {
    return status.getSpec();
  }

  public boolean isRunning() {
    return status.isRunning();
  }

  public int getPercentage() {
    return status.getPercentage();
  }

  public long getStartTime() {
    return status.getStartTime();
  }

  /**
   * This is a boxed Long, so it can be null, unlike the primitive start and processing times.
   */
  public Long getEndTime() {
    return status.getEndTime();
  }

  public long getProcessingTime() {
    return status.getProcessingTime();
  }

  /**
   * Hands back the status's own list, so changes made through it also change the TaskStatus.
   */
  public List<Server> getServers() {
    return status.getServers();
  }

}
