/*
 * Describes a LUN by name, serial and provider-package NetappLun, and declares three actions: map,
 * unmap and bring online. Each action declares a session-creation exception apart from its own
 * failure type. Mapping returns a MapLunResult pairing an initiator with a host.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp;

import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppOnlineLunException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmapLunException;

public interface NetAppLun
{
    String getName();
    String getSerial();
    NetappLun getLun();
    MapLunResult mapLun(String[] initiators, String igroup, Integer lunId) throws NetAppCreateSessionException, NetAppMapLunException;
    void unmapLun(String igroup) throws NetAppCreateSessionException, NetAppUnmapLunException;
    void online() throws NetAppCreateSessionException, NetAppOnlineLunException;
    
    /**
     * Immutable: the constructor sets both fields and there are no setters. As an interface member
     * it is implicitly public and static.
     */
    static class MapLunResult
    {
        private String initiator;
        private String host;
        
        public MapLunResult(String initiator, String host)
        {
            this.initiator = initiator;
            this.host = host;
        }
        
        public String getInitiator()
        {
            return initiator;
        }
        
        public String getHost()
        {
            return host;
        }
    }
}
