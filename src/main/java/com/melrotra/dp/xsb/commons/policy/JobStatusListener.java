/*
 * Callback contract notified with a Queueable on status changes, also exposing a set of Long job
 * IDs and a Locale.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.Queueable;

import java.util.Locale;
import java.util.Set;

public interface  JobStatusListener {
    void onStatusChanged(Queueable queueable);
    Set<Long> getJobListForTaskEvents();
    Locale getLocale();
}
