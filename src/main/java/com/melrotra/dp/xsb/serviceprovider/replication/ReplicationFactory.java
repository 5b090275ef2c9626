/*
 * Returns the replication provider that works on a given replication record.
 */
package com.melrotra.dp.xsb.serviceprovider.replication;

import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;

public interface ReplicationFactory {

	ReplicationProvider getProvider(ReplicationInfo originalReplication);

}
