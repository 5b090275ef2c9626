/*
 * Keeps asynchronous task objects in a concurrent map keyed by task id, so several threads can
 * look up, add and remove tasks.
 */
package com.melrotra.dp.xsb.api.commons.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskInMemoryRepository {

  private final Map<String, Object> asyncTasks = new ConcurrentHashMap<>();

  public Object getTask(String taskId) {
    // Returns null when nothing is stored under the id.
    return asyncTasks.get(taskId);
  }

  public void addTask(String taskId, Object task) {
    asyncTasks.put(taskId, task);
  }

  public void deleteTask(String taskId) {
    asyncTasks.remove(taskId);
  }

}
