/*
 * Carries the state of a FlexClone as a provider DTO: the parent volume and parent snapshot it is
 * cloned from, its aggregate, its name, and block and inode progress counters. Each member is a
 * plain field with a getter and a setter, with no derived values and no checks.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class NetappFlexClone extends DTOProviderBase {

    /**
     * The string fields start as null, so callers must handle null until the matching setter has
     * run.
     */
    private String parentVolume=null;
    private String parentSnapshot=null;
    /**
     * ECSchemaProperty attaches prompt text to this property in the schema, and fields without the
     * annotation carry none.
     */
    @ECSchemaProperty(promptText="Contain Aggregation")
    private String containAggr=null;
    private String flexCloneName=null;
    /**
     * The counters are boxed Integers, so null means no value has been set, which is distinct from
     * zero.
     */
    private Integer blocksScanned;
    private Integer blocksUpdated;
    @ECSchemaProperty(promptText="Inode percentage complete")
    private Integer inodePercentComplete;
    private Integer inodeProcessed;

    public String getParentVolume() {
        return parentVolume;
    }
    public void setParentVolume(String parentVolume) {
        this.parentVolume = parentVolume;
    }
    public String getParentSnapshot() {
        return parentSnapshot;
    }
    public void setParentSnapshot(String parentSnapshot) {
        this.parentSnapshot = parentSnapshot;
    }
    public String getContainAggr() {
        return containAggr;
    }
    public void setContainAggr(String containAggr) {
        this.containAggr = containAggr;
    }
    public String getFlexCloneName() {
        return flexCloneName;
    }
    public void setFlexCloneName(String flexCloneName) {
        this.flexCloneName = flexCloneName;
    }
    public Integer getBlocksScanned() {
        return blocksScanned;
    }
    public void setBlocksScanned(Integer blocksScanned) {
        this.blocksScanned = blocksScanned;
    }
    public Integer getBlocksUpdated() {
        return blocksUpdated;
    }
    public void setBlocksUpdated(Integer blocksUpdated) {
        this.blocksUpdated = blocksUpdated;
    }
    public Integer getInodePercentComplete() {
        return inodePercentComplete;
    }
    public void setInodePercentComplete(Integer inodePercentComplete) {
        this.inodePercentComplete = inodePercentComplete;
    }
    public Integer getInodeProcessed() {
        return inodeProcessed;
    }
    public void setInodeProcessed(Integer inodeProcessed) {
        this.inodeProcessed = inodeProcessed;
    }
}
