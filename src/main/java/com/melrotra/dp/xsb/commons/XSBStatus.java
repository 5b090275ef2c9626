package com.melrotra.dp.xsb.commons;

/**
 * Enumeration of supported status and subStatus for Job/task/processes etc
 *
 */

public enum XSBStatus {

    /**
     * Near-duplicates such as FAIL and FAILED, or PAUSE and PAUSED, are distinct constants.
     */
    ABORTED, ACTIVE, CANCELLED, CANCELLING, COMPLETED, CREATED, ENDED, FAIL, FAILED, HELD, IDLE, INACTIVE, NOTRUN, OK, PARTIAL, PARTIALSUCCESS, PAUSE, PAUSED, PAUSING, PENDING, RESUMING, RESTART,
    RESTARTING, RESTARTED, RUNNING, SKIPPED, STARTED, STARTING, STOPPED, STOPPING, SUCCESS, SUSPENDED, SUSPENDING, UPDATED, WAITING, UNKNOWN;

}
