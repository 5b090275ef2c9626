/*
 * Carries the SnapVault status of one relationship and is filled from the "snapvault-status-info"
 * XML element. Only getters annotated with @XmlElement take part in XML binding. The later
 * properties have plain accessors only: role, the address lists, access, the source and
 * destination volumes, relationType and configInfo. Code must set these through their setters.
 * configInfo links the status to a NetappSnapvaultConfig.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "snapvault-status-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappSnapvaultStatusInfo extends DTOProviderBase{

    /**
     * Tells which end of the relationship the status was gathered from. The role field stays null
     * until setRole is called.
     */
    public enum Role {
        PRIMARY,
        SECONDARY
    }

    /**
     * Wrapper types throughout mean that an element absent from the XML stays null, not zero.
     */
    private String baseSnapshot;
    private Long compressedBytes;
    private String contents;
    private String currentTransferError;
    private String currentTransferType;
    private String destinationPath;
    private String destinationSystem;
    private Long inodesReplicated;
    /**
     * lagTime and lastTransferDuration are Integer while the byte and count properties are Long,
     * so these two cannot exceed 2147483647.
     */
    private Integer lagTime;
    private Integer lastTransferDuration;
    private String lastTransferFromPath;
    private String lastTransferFromSystem;
    /**
     * Declares the value as bytes with a lower bound of zero for the schema annotation. JAXB does
     * not read this annotation, so unmarshalling itself does not reject a negative value.
     */
    @ECSchemaProperty(unit = "byte", minValue = "0")
    private Long lastTransferSize;
    private String lastTransferType;
    /**
     * Marked as a Unix date with a lower bound of zero for the schema annotation, but stored and
     * bound as a plain Long with no conversion.
     */
    @ECSchemaProperty(type="unixdate",minValue="0")
    private Long mirrorTimestamp;
    private Long replicationOps;
    private String sourcePath;
    private String sourceSystem;
    private String state;
    private String status;
    private Long transferProgress;
    private Long uncompressedBytes;

    /**
     * The role field has no XML mapping.
     */
    private  Role role;

    /**
     * Both address lists are stored as given: setters assign the reference without copying, and
     * getters return that same list, so a caller that changes the list changes this object.
     */
    private List<String> srcAddresses;
    private List<String> dstAddresses;

    private String access;
    private String sourceVolume;
    private String destinationVolume;

    /**
     * Held as a free-form String, not as the relation-type enum, so any label a caller stores is
     * kept unchanged.
     */
    private String relationType;

    /**
     * The configuration is not bound to XML here; it is attached by code through setConfigInfo.
     */
    private NetappSnapvaultConfig configInfo;

    /**
     * Each annotated getter below pairs with the setter of the same property name, and JAXB uses
     * that pair to fill the field from the named element.
     */
    @XmlElement(name = "base-snapshot")
    public String getBaseSnapshot() {
        return baseSnapshot;
    }

    public void setBaseSnapshot(String value) {
        this.baseSnapshot = value;
    }

    @XmlElement(name = "compressed-bytes")
    public Long getCompressedBytes() {
        return compressedBytes;
    }

    public void setCompressedBytes(Long value) {
        this.compressedBytes = value;
    }

    @XmlElement(name = "contents")
    public String getContents() {
        return contents;
    }

    public void setContents(String value) {
        this.contents = value;
    }

    @XmlElement(name = "current-transfer-error")
    public String getCurrentTransferError() {
        return currentTransferError;
    }

    public void setCurrentTransferError(String value) {
        this.currentTransferError = value;
    }

    @XmlElement(name = "current-transfer-type")
    public String getCurrentTransferType() {
        return currentTransferType;
    }

    public void setCurrentTransferType(String value) {
        this.currentTransferType = value;
    }

    @XmlElement(name = "destination-path")
    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String value) {
        this.destinationPath = value;
    }

    @XmlElement(name = "destination-system")
    public String getDestinationSystem() {
        return destinationSystem;
    }

    public void setDestinationSystem(String value) {
        this.destinationSystem = value;
    }

    @XmlElement(name = "inodes-replicated")
    public Long getInodesReplicated() {
        return inodesReplicated;
    }

    public void setInodesReplicated(Long value) {
        this.inodesReplicated = value;
    }

    @XmlElement(name = "lag-time")
    public Integer getLagTime() {
        return lagTime;
    }

    public void setLagTime(Integer value) {
        this.lagTime = value;
    }

    @XmlElement(name = "last-transfer-duration")
    public Integer getLastTransferDuration() {
        return lastTransferDuration;
    }

    public void setLastTransferDuration(Integer value) {
        this.lastTransferDuration = value;
    }

    @XmlElement(name = "last-transfer-from-path")
    public String getLastTransferFromPath() {
        return lastTransferFromPath;
    }

    public void setLastTransferFromPath(String value) {
        this.lastTransferFromPath = value;
    }

    @XmlElement(name = "last-transfer-from-system")
    public String getLastTransferFromSystem() {
        return lastTransferFromSystem;
    }

    public void setLastTransferFromSystem(String value) {
        this.lastTransferFromSystem = value;
    }

    @XmlElement(name = "last-transfer-size")
    public Long getLastTransferSize() {
        return lastTransferSize;
    }

    public void setLastTransferSize(Long value) {
        this.lastTransferSize = value;
    }

    @XmlElement(name = "last-transfer-type")
    public String getLastTransferType() {
        return lastTransferType;
    }

    public void setLastTransferType(String value) {
        this.lastTransferType = value;
    }

    @XmlElement(name = "mirror-timestamp")
    public Long getMirrorTimestamp() {
        return mirrorTimestamp;
    }

    public void setMirrorTimestamp(Long value) {
        this.mirrorTimestamp = value;
    }

    @XmlElement(name = "replication-ops")
    public Long getReplicationOps() {
        return replicationOps;
    }

    public void setReplicationOps(Long value) {
        this.replicationOps = value;
    }

    @XmlElement(name = "source-path")
    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    @XmlElement(name = "source-system")
    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String value) {
        this.sourceSystem = value;
    }

    @XmlElement(name = "state")
    public String getState() {
        return state;
    }

    public void setState(String value) {
        this.state = value;
    }

    @XmlElement(name = "status")
    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    @XmlElement(name = "transfer-progress")
    public Long getTransferProgress() {
        return transferProgress;
    }

    public void setTransferProgress(Long value) {
        this.transferProgress = value;
    }

    @XmlElement(name = "uncompressed-bytes")
    public Long getUncompressedBytes() {
        return uncompressedBytes;
    }

    public void setUncompressedBytes(Long value) {
        this.uncompressedBytes = value;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public Role getRole() { return role;}

    public void setRole(Role role) { this.role = role;}

    public List<String> getSrcAddresses() {
        return srcAddresses;
    }

    public void setSrcAddresses(List<String> srcAddresses) { this.srcAddresses = srcAddresses;}

    public List<String> getDstAddresses() {
        return dstAddresses;
    }

    public void setDstAddresses(List<String> dstAddresses) { this.dstAddresses = dstAddresses;}

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getSourceVolume() {
        return sourceVolume;
    }

    public void setSourceVolume(String sourceVolume) {
        this.sourceVolume = sourceVolume;
    }

    public String getDestinationVolume() {
        return destinationVolume;
    }

    public void setDestinationVolume(String destinationVolume) {
        this.destinationVolume = destinationVolume;
    }

    public NetappSnapvaultConfig getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(NetappSnapvaultConfig configInfo) {
        this.configInfo = configInfo;
    }

}
