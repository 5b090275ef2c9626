/*
 * Describes one virtual disk: where it sits (datastore, LUN and node ids), its provisioned and
 * current sizes, a last-modified date and a properties string, with its kind kept as an enum name
 * in the inherited type string.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

public class VdiskDTO extends DTOBase {

    public enum VdiskType {
        UNKNOWN,
        GENERIC
    };

    private Long datastoreId;
    private Long lunId;
    private Long viNodeId;

    /**
     * No defaults; the sizes and the date stay null until set.
     */
    private Long provisionedSize;
    private Long currentSize;
    private Date lastModified;

    private String properties;

    public VdiskDTO() {
        // Gives the type a valid name from the start, which getVdiskType needs because valueOf
        // cannot convert a null.
        this.type = VdiskType.UNKNOWN.name();
    }

    @Override
    public void setType(String type) {

        if (type == null) {
            setVdiskType(VdiskType.UNKNOWN);
        }
        else {
            // Needs an exact, case-sensitive match: "GENERIC" is accepted, while "generic" or any
            // other string makes valueOf throw IllegalArgumentException.
            VdiskType vdiskType = VdiskType.valueOf(type);
            setVdiskType(vdiskType);
        }
    }

    public VdiskType getVdiskType() {
        return VdiskType.valueOf(super.getType());
    }

    public void setVdiskType(VdiskType type) {
        this.type = type.name();
    }

    public Long getDatastoreId() {
        return datastoreId;
    }

    public void setDatastoreId(Long datastoreId) {
        this.datastoreId = datastoreId;
    }

    public Long getLunId() {
        return lunId;
    }

    public void setLunId(Long lunId) {
        this.lunId = lunId;
    }

    public Long getViNodeId() {
        return viNodeId;
    }

    public void setViNodeId(Long viNodeId) {
        this.viNodeId = viNodeId;
    }

    public Long getProvisionedSize() {
        return provisionedSize;
    }

    public void setProvisionedSize(Long provisionedSize) {
        this.provisionedSize = provisionedSize;
    }

    public Long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(Long currentSize) {
        this.currentSize = currentSize;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

}
