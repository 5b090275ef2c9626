package com.melrotra.dp.xsb.serviceprovider.replication.impl.common;

/**
 * Declares no members, so only the implicit public no-argument constructor exists.
 */
public class ReplicationConstants {
}
