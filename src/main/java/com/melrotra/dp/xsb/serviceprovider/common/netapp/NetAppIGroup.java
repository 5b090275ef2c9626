/*
 * Exposes a group's name, VFiler, initiator strings and provider-package NetappIGroup, and maps a
 * LUN path into the group under a vserver and optional id.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp;

import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;

public interface NetAppIGroup
{
    String getName();
    String getVFiler();
    String[] getInitiators();
    NetappIGroup getIGroup();
    void mapLun(String lunPath, String vserver, Integer lunId) throws NetAppCreateSessionException, NetAppMapLunException;
}
