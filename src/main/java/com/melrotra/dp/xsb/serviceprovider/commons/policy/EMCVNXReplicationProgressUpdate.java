/*
 * Callback contract for reporting a named replication's start and its completion outcome.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

public interface EMCVNXReplicationProgressUpdate {
	public void replicationStarted(String name, boolean relevant);
	public void replicationCompleted(String name, boolean succeeded, EMCVNXReplicationDestinationInfo destInfo);

}
