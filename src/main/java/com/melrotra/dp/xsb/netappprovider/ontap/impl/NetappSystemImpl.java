/*
 * Answers identity questions about the storage system by sending ONTAP API requests through
 * NetappSessionImpl.callAPI. getSystemName picks among three queries by session type: 7-Mode
 * system info, cluster identity or vserver listing. Each query walks the expected reply nodes and
 * throws NetappInvalidOutputException when one is missing. The ONTAPI version query falls back to
 * 0 for any absent number.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappSystemOntapiVersion;

import netapp.manage.NaElement;

public class NetappSystemImpl {
    
    private NetappSessionImpl session;

    /**
     * The session is cast to NetappSessionImpl, so another NetappSession implementation fails here
     * with ClassCastException.
     */
    public NetappSystemImpl(NetappSession session) {
        this.session = (NetappSessionImpl) session;
    }

    /**
     * Returns the system name for a 7-Mode system.
     * 
     * Returns the cluster name for a cluster session.
     * 
     * Returns the vserver name for a vserver session.
     * 
     * @return name of the system
     */
    public String getSystemName() {

        if (session.isCluster()) {
            // The vserver test runs only inside the cluster branch, so a vserver session is also
            // treated as clustered.
            if (session.isVserver()) {
                return getSystemNameVserver();
            }
            return getSystemNameClustered();
        }
        return getSystemName7Mode();
    }
    
    /**
     * Returns the cluster name
     * 
     * @return cluster name
     */
    public String getClusterName() {
        return getSystemNameClustered();
    }

    public NetappSystemOntapiVersion getSystemOntapiVersion() {
        NaElement cmd = new NaElement("system-get-ontapi-version");
        NaElement result = this.session.callAPI(cmd);
        NetappSystemOntapiVersion version = new NetappSystemOntapiVersion();
        // A missing version field reads as 0, so an empty reply yields version 0.0 instead of an
        // error.
        version.setMajorVersion(result.getChildIntValue("major-version", 0));
        version.setMinorVersion(result.getChildIntValue("minor-version", 0));
        return version;
    }
    
    /*
     * Returns system name in 7Mode 
     */
    private String getSystemName7Mode() {
        NaElement cmd = new NaElement("system-get-info");
        NaElement result = this.session.callAPI(cmd);
        NaElement systemInfoNode = result.getChildByName("system-info");
        if (systemInfoNode == null) {
            throw new NetappInvalidOutputException();
        }
        return systemInfoNode.getChildContent("system-name");
    }

    /*
     * Returns the cluster name
     */
    private String getSystemNameClustered() {
        // The desired-attributes block names only cluster-name, asking the server to return just
        // that field.
        NaElement cmd = new NaElement("cluster-identity-get");
        NaElement desiredNode = new NaElement("desired-attributes");
        cmd.addChildElem(desiredNode);
        NaElement identityInfoNode = new NaElement("cluster-identity-info");
        desiredNode.addChildElem(identityInfoNode);
        identityInfoNode.addNewChild("cluster-name", "");
        NaElement result = this.session.callAPI(cmd);
        NaElement attributesNode = result.getChildByName("attributes");
        if (attributesNode == null) {
            throw new NetappInvalidOutputException();
        }
        NaElement identityInfoOutputNode = attributesNode.getChildByName("cluster-identity-info");
        if (identityInfoOutputNode == null) {
            throw new NetappInvalidOutputException();
        }
        return identityInfoOutputNode.getChildContent("cluster-name");
    }

    /*
     * Returns Vserver name
     */
    private String getSystemNameVserver() {
        // Only the first vserver-info node in attributes-list is read, so if a session sees
        // several vservers, the first one returned is the name.
        NaElement cmd = new NaElement("vserver-get-iter");
        NaElement desiredNode = new NaElement("desired-attributes");
        cmd.addChildElem(desiredNode);
        NaElement vserverInfoNode = new NaElement("vserver-info");
        desiredNode.addChildElem(vserverInfoNode);
        vserverInfoNode.addNewChild("vserver-name", "");
        NaElement result = this.session.callAPI(cmd);
        NaElement attributesNode = result.getChildByName("attributes-list");
        if (attributesNode == null) {
            throw new NetappInvalidOutputException();
        }
        NaElement vserverInfoOutputNode = attributesNode.getChildByName("vserver-info");
        if (vserverInfoOutputNode == null) {
            throw new NetappInvalidOutputException();
        }
        return vserverInfoOutputNode.getChildContent("vserver-name");
    }
}
