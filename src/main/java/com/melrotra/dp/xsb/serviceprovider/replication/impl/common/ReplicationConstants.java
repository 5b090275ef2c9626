package com.melrotra.dp.xsb.serviceprovider.replication.impl.common;

/**
 * Bean names of the replication providers.
 */
public class ReplicationConstants {

	public static final String REPLICATION_EMCVNX_REPLICATION = "emcVnxReplication";
}
