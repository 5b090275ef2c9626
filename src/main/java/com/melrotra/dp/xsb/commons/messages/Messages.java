/*
 * Lists the message identifiers as plain constants with no fields or methods of their own; each
 * constant carries only its name and ordinal, so any message text or formatting must be looked up
 * elsewhere using that key.
 */
package com.melrotra.dp.xsb.commons.messages;

/**
 * Messages that can be sent in emails to be displayed in the user console or in logs.
 */
public enum Messages {
    /**
     * Declaration order fixes each ordinal, so inserting a constant shifts the ordinal of every
     * constant after it.
     */
    ERROR_DEFAULT,
    START_POLICY_JOB,
    START_POLICY_JOB_WITHOUT_DATE,
    END_POLICY_JOB,
    END_POLICY_JOB_WITHOUT_DATE,
    POLICY_DESCRIPTION_LINE_ONE,
    POLICY_DESCRIPTION_LINE_TWO,
    POLICY_DESCRIPTION_LINE_THREE,
    PRODUCT_NAME,
    PRODUCT_VERSION,
    PRODUCT_NAME_AND_VERSION_FORMAT,
    START_POLICY_TASK,
    END_POLICY_TASK,
    LIST_POLICY_OPTIONS,
    START_POLICY_RESOLUTION,
    POLICY_NUMBER_OF_ELEMENTS,
    END_POLICY_RESOLUTION,
    CATALOG_TOTAL_JOB_STATS,
    SUMMARY_BORDER,
    SUMMARY_DESCRIPTION,
    SUMMARY_TOTAL_TASKS,    
    SUMMARY_FAILED_TASKS,
    SUMMARY_POLICY_RESOLUTION,
    SUMMARY_POLICY_TASK_STATUS,
    SUMMARY_JOB_STATUS,
    SUMMARY_PARTIAL_TASKS,
    SUMMARY_CANCELLED_TASKS,
    FAILED_OBJECTS,
    PARTIALLY_SUCCESSFUL_OBJECTS,
    START_MAINT_TASK,
    END_MAINT_TASK,
    START_TASK,
    END_TASK,
    JOB_TYPE,
    APPLICATION_TYPE;
}
