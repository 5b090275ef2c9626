/*
 * Wraps one provider snapshot record, returning its name and its instance and version UUIDs
 * straight from that record and exposing the record itself.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppSnapshot;

public class NetAppSnapshotImpl implements NetAppSnapshot
{
    @SuppressWarnings("unused")
	private NetAppImpl        netapp;
    @SuppressWarnings("unused")
	private String            vserver;
    /**
     * All getters read only this field; if it is null, every getter except getSnapshot throws.
     */
    private NetappSnapshot    snapshot;

    public NetAppSnapshotImpl(NetAppImpl netapp, String vserver, NetappSnapshot snapshot)
    {
        this.netapp = netapp;
        this.vserver = vserver;
        this.snapshot = snapshot;
    }

    @Override
    public String getName()
    {
        return snapshot.getName();
    }

    @Override
    public String getInstanceUuid()
    {
        return snapshot.getInstanceUUID();
    }

    @Override
    public String getVersionUuid()
    {
        return snapshot.getVersionUUID();
    }

    @Override
    public NetappSnapshot getSnapshot() {
        return this.snapshot;
    }
}
