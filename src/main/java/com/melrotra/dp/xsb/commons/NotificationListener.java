package com.melrotra.dp.xsb.commons;

import java.util.Locale;
import java.util.Set;

/**
 * Both callbacks receive a Queueable, a marker interface with no methods of its own.
 */
public interface NotificationListener {
    void onStatusChanged(Queueable queueable);
    void onNotificationReceived(Queueable queueable);

    /**
     * This list includes jobids on which we need to listen for task level events
     * in addition to job level events
     */
    Set<Long> getJobListForTaskEvents();
    Locale getLocale();
}
