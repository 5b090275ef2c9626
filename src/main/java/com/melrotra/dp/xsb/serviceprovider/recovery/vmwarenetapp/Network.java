package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;

/**
 * Represents a network resource
 */
public class Network {
    /**
     * DISTRIBUTED maps to the CLUSTER NIC type on reconfig; STANDARD maps to NORMAL.
     */
    public enum Type {
        STANDARD,
        DISTRIBUTED,
    }
    /**
     * The URI is fixed at construction; all other fields may change.
     */
    private final String uri;
    private String name;
    private String switchUuid;
    private String portgroupKey;
    private Type type;

    /**
     * Only the URI is set; name, switch, port group and type stay null until set.
     */
    public Network(String uri) {
        this.uri = uri;
    }

    /**
     * The URI comes from the catalog entry's self link, and the type from its distributed flag.
     */
    public Network(Catalog.Network catalogNetwork) {
        this.uri = catalogNetwork.getLinks().getSelf();
        this.setName(catalogNetwork.getName());
        this.setSwitchUuid(catalogNetwork.getDvSwitchUuid());
        this.setPortgroupKey(catalogNetwork.getDvPortGroupKey());
        this.setType(catalogNetwork.isDistributed() ? Type.DISTRIBUTED : Type.STANDARD);
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the switchUuid
     */
    public String getSwitchUuid() {
        return switchUuid;
    }

    /**
     * @param switchUuid the switchUuid to set
     */
    public void setSwitchUuid(String switchUuid) {
        this.switchUuid = switchUuid;
    }

    /**
     * @return the portgroupKey
     */
    public String getPortgroupKey() {
        return portgroupKey;
    }

    /**
     * @param portgroupKey the portgroupKey to set
     */
    public void setPortgroupKey(String portgroupKey) {
        this.portgroupKey = portgroupKey;
    }

    /**
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(Type type) {
        this.type = type;
    }

}
