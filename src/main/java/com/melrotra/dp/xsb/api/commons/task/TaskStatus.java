/*
 * Lists the states a task can report, from unknown through success.
 */
package com.melrotra.dp.xsb.api.commons.task;

public enum TaskStatus {
  UNKNOWN,
  QUEUED,
  RUNNING,
  ERROR,
  PARTIAL,
  SUCCESS
}
