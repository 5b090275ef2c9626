/*
 * Lists the field keys of a job log marker entry: identifiers, log attributes, message name and
 * language, a parameter count, then numbered PARAM_n entries each paired with a PARAMT_n entry.
 */
package com.melrotra.dp.xsb.commons;

/**
 * New Enum for entries in job log marker field
 *
 */

public enum XSBLogMarker {
	JOBID, TASKID, EVENT, JOBSESSIONID, THREADID,
    POLICYID, LOGCLASS, LOGLEVEL, LOGSOURCE, LOGTYPE, CUSTOM_MESSAGE_NAME,
    SEQNUM, MESSAGELANG, SOURCE, RESOURCEID,MESSAGENAME, PARAM_NUM,
    /**
     * PARAM_n and PARAMT_n alternate for n from 1 to 20. values() and ordinal() follow this
     * declared order, so inserting a constant shifts the ordinals of all later ones.
     */
    PARAM_1, PARAMT_1, PARAM_2, PARAMT_2, PARAM_3, PARAMT_3, PARAM_4,
    PARAMT_4, PARAM_5, PARAMT_5, PARAM_6, PARAMT_6, PARAM_7, PARAMT_7,
    PARAM_8, PARAMT_8, PARAM_9, PARAMT_9, PARAM_10, PARAMT_10, PARAM_11,
    PARAMT_11, PARAM_12, PARAMT_12, PARAM_13, PARAMT_13, PARAM_14,
    PARAMT_14, PARAM_15, PARAMT_15, PARAM_16, PARAMT_16, PARAM_17,
    PARAMT_17, PARAM_18, PARAMT_18, PARAM_19, PARAMT_19, PARAM_20,
    PARAMT_20;
}
