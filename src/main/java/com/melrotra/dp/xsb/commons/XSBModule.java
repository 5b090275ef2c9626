package com.melrotra.dp.xsb.commons;

/**
 * Enumeration of XSB Modules used for Auditing and logging
 *
 */

public enum XSBModule {
    /**
     * LUCENE follows UNKNOWN, so UNKNOWN is not the last ordinal.
     */
    AUTH, EVENTMAN, JOBMAN, JOBMON, LICENSE, LOG, NODECONFIG, POLICY, PRODCONFIG, RECOVER, REPORT, ROLE, SCHEDULE, SEARCH, SECURITY, SYSDIAG, USER, UNKNOWN, LUCENE;

}
