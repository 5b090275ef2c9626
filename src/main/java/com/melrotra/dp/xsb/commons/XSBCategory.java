/*
 * Enumerates twenty category constants, with UNKNOWN declared last and so holding the highest
 * ordinal.
 */
package com.melrotra.dp.xsb.commons;

public enum XSBCategory {
    ALERT, ACCOUNT, APPLICATION, AUTH, CATALOG, CONFIG, EVENT, INTERNAL, JOB, NONSERVICE, POLICY, REPORT, SCHEDULE, SEARCH, SECURITY, SERVER, SERVICE, STORAGE, SYSTEM, UNKNOWN
}
