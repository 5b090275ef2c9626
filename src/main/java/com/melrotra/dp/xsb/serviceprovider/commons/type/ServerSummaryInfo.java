package com.melrotra.dp.xsb.serviceprovider.commons.type;

/**
 * The summary of one server within a task's SummaryResults, keyed there by server.
 */
public class ServerSummaryInfo {
}
