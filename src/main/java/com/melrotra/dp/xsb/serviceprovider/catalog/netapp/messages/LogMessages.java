/*
 * Defines constants naming log message kinds for task status, catalog statistics, cancel and stop
 * requests, cleanup and email failures, filer version updates, task limits and autorun; the
 * constants carry no text or fields.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages;

/**
 * Declaration order sets each constant's ordinal, so inserting or reordering constants shifts
 * ordinal values, while name() keeps returning the identifier as written.
 */
public enum LogMessages {


    STATUS_IN_PROGRESS,
    STATUS_COMPLETED_WITH_COUNT,
    STATUS_IN_PROGRESS_WITH_COUNT,

    CATALOG_STATS,
    CATALOG_TOTAL_STATS,
    CATALOG_TOTAL_OBJECT_STATS_FORMAT,
    CATALOG_TOTAL_OBJECT_STATS,
    CATALOG_CONDENSE_INSTANCE,

    TASK_CANCEL_REQUESTED,
    TASK_CANCELLING,

    TASK_STOP_REQUESTED,
    TASK_STOPPING,


    EMAIL_NOTIFICATION_FAILED,
    TASK_CLEANUP_STOP_REQUESTED,
    CLEANUP_FAILED,

    FILER_VERSION_UPDATE,
    FILER_VERSION_UPDATE_FAILED,
    UPDATE_ALL_FILER_VERSION_FAILED,

    SET_TASKS_LIMIT,

    AUTORUN_DEFAULT_MESSAGE

    ;
}
