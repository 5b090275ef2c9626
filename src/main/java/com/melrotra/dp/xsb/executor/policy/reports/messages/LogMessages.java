/*
 * Message keys passed to the message source for the reports executor's log lines.
 */
package com.melrotra.dp.xsb.executor.policy.reports.messages;

public enum LogMessages {
  START_RESOLUTION,
  ADD_REPORTS
}
