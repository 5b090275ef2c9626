package com.melrotra.dp.xsb.service.license.client;

/**
 * A stored license file as LicenseStore hands it out: the record's id and store id, its type
 * (without the "License:" prefix), name, comment and last update time in milliseconds.
 */
public class LicenseFile {

    private String id;
    private String storeId;
    private String type;
    private String name;
    private String comment;
    private Long lastUpdated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
