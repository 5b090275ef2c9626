package com.melrotra.dp.xsb.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A storage as the storage API returns it, read for the fields the site API shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageResource {

    private String hostAddress;
    private String typeDisplayName;

    public String getHostAddress() { return hostAddress; }
    public void setHostAddress(String hostAddress) { this.hostAddress = hostAddress; }

    public String getTypeDisplayName() { return typeDisplayName; }
    public void setTypeDisplayName(String typeDisplayName) { this.typeDisplayName = typeDisplayName; }
}
