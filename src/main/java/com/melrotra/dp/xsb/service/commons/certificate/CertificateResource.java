package com.melrotra.dp.xsb.service.commons.certificate;

/**
 * A stored certificate as CertificateService hands it out: the blob record's id, name, type
 * (without the blob type prefix), comment and last update time in milliseconds, and its RBAC path.
 */
public class CertificateResource {

    private Long id;
    private String storeId;
    private String name;
    private String type;
    private String comment;
    private Long lastUpdated;
    private String rbacPath;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }
}
