/*
 * Callback contract taking a Queueable per log message and exposing a set of Long job IDs.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.Queueable;

import java.util.Set;

public interface JobLogListener {
    void onJobLogMessage(Queueable queueable);
    Set<Long> getJobIDList();
}
