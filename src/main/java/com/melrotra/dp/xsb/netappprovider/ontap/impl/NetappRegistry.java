/*
 * Reads, writes and deletes registry key/value options on the storage system, each method sending
 * one command through a NetappSessionImpl. Setting and deleting return nothing, while reading
 * pulls the content of the registry-value element from the reply.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;

import netapp.manage.NaElement;

public class NetappRegistry {

    private final NetappSessionImpl session;

    public NetappRegistry(NetappSession session) {
        this.session = (NetappSessionImpl) session;
    }

    public void setOption(String key, String value) {
        NaElement cmd = new NaElement("registry-set");
        cmd.addNewChild("registry-key", key);
        cmd.addNewChild("registry-value", value);
        session.callAPIForXML(cmd);
    }

    public void deleteOption(String key) {
        NaElement cmd = new NaElement("registry-delete");
        cmd.addNewChild("registry-key", key);
        session.callAPIForXML(cmd);
    }

    /**
     * A missing reply or a reply without a registry-value element raises
     * NetappInvalidOutputException rather than returning null.
     */
    public String getOption(String key) {
        String value;
        NaElement cmd = new NaElement("registry-get");
        cmd.addNewChild("registry-key", key);
        NaElement result = session.callAPI(cmd);
        if (result == null) {
            throw new NetappInvalidOutputException();
        }
        NaElement value_ele = result.getChildByName("registry-value");
        if (value_ele == null) {
            throw new NetappInvalidOutputException();
        }
        value = value_ele.getContent();
        return value;
    }
}
