/*
 * Holds a source-to-destination record, mapped for Spring Data MongoDB, with host, volume and path
 * details for each side and figures from the last transfer. It builds on DTOBase for id, name and
 * type. The replica kind is kept as an enum constant's name in the inherited type string. The
 * constructor starts it at UNKNOWN, setType and setReplicaType write it, and getReplicaType parses
 * it back. Creator id, creation time and flags are overridden so they use fields declared here.
 * The remaining fields are plain values with direct accessors.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Field;

public class ReplicaDTO extends DTOBase{
    /**
     * Saved values are constant names, not ordinals, so constants can be reordered or added
     * freely. Renaming a constant makes any name saved under the old spelling fail to parse.
     */
    public static enum ReplicaTypeDTO {
		UNKNOWN,
		GENERIC,
		SNAPVAULT_QTREE,
		SNAPVAULT_NONQTREE,
		SNAPVAULT_VOLUME,
		SNAPMIRROR_VOLUME,
		SNAPMIRROR_QTREE,
		SNAPMIRROR_SMTAPE
	}
    /**
     * The numeric ids and transfer counters start at 0 rather than null, so an unset value reads
     * as 0. creationTime, flags and the strings stay null until set.
     */
    // Stored under their own names: DTOBase maps fields of the same names.
    @Field("replicaCreatorId")
    private Long creatorId = 0L;
    @Field("replicaCreationTime")
    private Date creationTime;
    @Field("replicaFlags")
    private Long flags;
    private String state;
    private String status;
    private Long srcNodeId = 0L;
    private Long srcVolumeId = 0L;
    private String srcHostAddress;
    private String srcAltHostAddress;
    private String srcVolumeName;
    private String srcPath;        // qtree/dir path
    private Long dstNodeId = 0L;
    private Long dstVolumeId = 0L;
    private String dstHostAddress;
    private String dstAltHostAddress;
    private String dstVolumeName;
    private String dstPath;
    private Integer lagTime = 0;
    private Integer lastXferDuration = 0;
    private Long lastXferSize = 0L;
    private String properties;

    /**
     * Gives each new instance a type name that getReplicaType can parse before any setter has run.
     */
    public ReplicaDTO() {
         super();
         this.type = ReplicaTypeDTO.UNKNOWN.name();
    }

    /**
     * Alias for the inherited id under a replica name; this pair and getId/setId read and write
     * the same value.
     */
    public Long getReplicaId() {
        return super.getId();
    }
 
    public void setReplicaId(Long id) {
        super.setId(id);
    }
 
    /**
     * Alias for the inherited name, sharing one value with getName/setName.
     */
    public String getReplicaName() {
        return super.getName();
    }
    
    public void setReplicaName(String name) {
        super.setName(name);
    }
    
    /**
     * Null maps to UNKNOWN. Any other string must match a constant name exactly, case included, or
     * valueOf throws IllegalArgumentException: "SNAPMIRROR_VOLUME" is accepted,
     * "snapmirror_volume" is not. Both branches store through setReplicaType.
     */
    public void setType(String type) {
        if (type == null) {
            this.setReplicaType(ReplicaTypeDTO.UNKNOWN);
        } else {
            ReplicaTypeDTO x = ReplicaTypeDTO.valueOf(type);
            this.setReplicaType(x);
        }
    }

    /**
     * Parses the stored name on every call, so a type string that is not one of the constant names
     * makes this throw IllegalArgumentException rather than return UNKNOWN.
     */
    public ReplicaTypeDTO getReplicaType() {
        return ReplicaTypeDTO.valueOf(super.getType());
    }

    /**
     * Stores only the constant's name. A null argument throws NullPointerException at type.name();
     * setType is the path that turns null into UNKNOWN.
     */
    public void setReplicaType(ReplicaTypeDTO type) {
        this.type = type.name();
    }

    /**
     * These overrides send the creator id, creation time and flags accessors to the fields
     * declared here. Calls made through a DTOBase reference therefore read and write these values
     * and their separately named stored fields.
     */
    @Override
    public Long getCreatorId() {
        return creatorId;
    }

    @Override
    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public Date getCreationTime() {
        return creationTime;
    }

    @Override
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public Long getFlags() {
        return flags;
    }

    @Override
    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getSrcNodeId() {
        return srcNodeId;
    }

    public void setSrcNodeId(Long srcNodeId) {
        this.srcNodeId = srcNodeId;
    }

    public Long getSrcVolumeId() {
        return srcVolumeId;
    }

    public void setSrcVolumeId(Long srcVolumeId) {
        this.srcVolumeId = srcVolumeId;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }
    
    public Long getDstNodeId() {
        return dstNodeId;
    }

    public void setDstNodeId(Long dstNodeId) {
        this.dstNodeId = dstNodeId;
    }

    public Long getDstVolumeId() {
        return dstVolumeId;
    }

    public void setDstVolumeId(Long dstVolumeId) {
        this.dstVolumeId = dstVolumeId;
    }

    public String getDstPath() {
        return dstPath;
    }

    public void setDstPath(String dstPath) {
        this.dstPath = dstPath;
    }

    public Integer getLagTime() {
        return lagTime;
    }

    public void setLagTime(Integer lagTime) {
        this.lagTime = lagTime;
    }

    public Integer getLastXferDuration() {
        return lastXferDuration;
    }

    public void setLastXferDuration(Integer lastXferDuration) {
        this.lastXferDuration = lastXferDuration;
    }

    public Long getLastXferSize() {
        return lastXferSize;
    }

    public void setLastXferSize(Long lastXferSize) {
        this.lastXferSize = lastXferSize;
    }

    /**
     * Properties are kept as one opaque string; nothing here parses or validates it.
     */
    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    /**
     * Each side keeps a primary and an alternate host address in separate fields; nothing here
     * chooses between them or checks their format.
     */
    public String getSrcHostAddress() {
        return srcHostAddress;
    }

    public void setSrcHostAddress(String srcHostAddress) {
        this.srcHostAddress = srcHostAddress;
    }

    public String getSrcAltHostAddress() {
        return srcAltHostAddress;
    }

    public void setSrcAltHostAddress(String srcAltHostAddress) {
        this.srcAltHostAddress = srcAltHostAddress;
    }

    public String getSrcVolumeName() {
        return srcVolumeName;
    }

    public void setSrcVolumeName(String srcVolumeName) {
        this.srcVolumeName = srcVolumeName;
    }

    public String getDstHostAddress() {
        return dstHostAddress;
    }

    public void setDstHostAddress(String dstHostAddress) {
        this.dstHostAddress = dstHostAddress;
    }

    public String getDstAltHostAddress() {
        return dstAltHostAddress;
    }

    public void setDstAltHostAddress(String dstAltHostAddress) {
        this.dstAltHostAddress = dstAltHostAddress;
    }

    public String getDstVolumeName() {
        return dstVolumeName;
    }

    public void setDstVolumeName(String dstVolumeName) {
        this.dstVolumeName = dstVolumeName;
    }
}
