/*
 * Read-only view of a snapshot: name, instance and version UUIDs, and provider object.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp;

import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;

public interface NetAppSnapshot
{
    String getName();
	String getInstanceUuid();
    String getVersionUuid();
    NetappSnapshot getSnapshot();
}
