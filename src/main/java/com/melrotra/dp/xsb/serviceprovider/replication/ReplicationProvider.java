/*
 * Declares the operations on one replica: creating, reading, updating and deleting it, the
 * initialize, prepare, start and done steps, and aborting a transfer.
 */
package com.melrotra.dp.xsb.serviceprovider.replication;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;

public interface ReplicationProvider {

	ReplicationInfo createReplica();

	ReplicationInfo getReplica();

	void deleteReplicata();

	ReplicationInfo updateReplicataInfo(ReplicationInfo replicationInfo);

	ReplicationInfo updateReplica();

	/**
	 * Both flags come from the caller, and each implementation decides how they change the abort.
	 */
	void abortTransfer(boolean srcIsAlive, boolean isFullTransfer);

	void setMessages(EnumMessageSource msg);

	ReplicationInfo initializeReplica();

	ReplicationInfo doneReplication();

	ReplicationInfo prepareReplica();

	ReplicationInfo startReplica();

}
