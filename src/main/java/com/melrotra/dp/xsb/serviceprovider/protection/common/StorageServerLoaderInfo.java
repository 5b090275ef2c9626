/*
 * Mutable record of one storage server found during loading: its id, the storage, site and type it
 * came from, and either the loaded server or the exception raised while loading it. Setters do no
 * checks; StorageServerLoaderImpl fills one per server id.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;

public class StorageServerLoaderInfo {

    private String siteId;
    private String serverId;
    private String storageId;
    /**
     * Starts as the storage's type and is replaced by the server's own type once the server loads.
     */
    private String storageType;
    /**
     * Null when fetching the server failed.
     */
    private StorageServer server;
    /**
     * Set when loading failed; the server may still be set if the failure came after the fetch.
     */
    private Exception serverLoaderException;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public StorageServer getServer() {
        return server;
    }

    public void setServer(StorageServer server) {
        this.server = server;
    }

    public Exception getServerLoaderException() {
        return serverLoaderException;
    }

    public void setServerLoaderException(Exception serverLoaderException) {
        this.serverLoaderException = serverLoaderException;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }


    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
