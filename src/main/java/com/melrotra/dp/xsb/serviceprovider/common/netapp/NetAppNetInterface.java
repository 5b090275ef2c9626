/*
 * Read-only view of a network interface: NetApp, vserver, vfiler, IP address, and NFS, CIFS and
 * iSCSI flags.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp;

import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;

public interface NetAppNetInterface
{
    String getNetApp();
    String getVServer();
    String getVFiler();
    String getIpAddress();
    boolean isNfs();
    boolean isCifs();
    boolean isIscsi();
    NetappNetInterface getNetInterface();
}
