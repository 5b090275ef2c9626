package com.melrotra.dp.xsb.commons;

/**
 * Enumeration of supported XSB operations used in Auditing and logging
 *
 */

public enum XSBOperation {
    /**
     * Operations recorded in audit and log entries; UNKNOWN is the last constant.
     */
    AUTHENTICATE, ACCESS, BACKUP, CONFIG, CREATE, DELETE, END, EXECUTE, INDEX, LIST, READ, RESTORE, RUN, SCHEDULE, SECURITY, SERVICE, START, UPDATE, UNKNOWN;

}
