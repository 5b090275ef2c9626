/*
 * Carries the parameters of an aggregate-create request as plain properties with no logic. Every
 * field is a reference type, so each stays null until its setter runs, and a caller can tell an
 * unset option from false or zero.
 */
package com.melrotra.dp.xsb.api.netapp.domain;


/**
 * Transfer object for create aggregate parameters.
 */
public class NetappAggregateCreateParams {

    private String aggregateName;

    private String blockType;

    private String checksumStyle;

    /**
     * Counts and sizes use Integer rather than int, so an omitted value is null instead of 0.
     */
    private Integer diskCount;

    /**
     * The accessors are named getIsSnaplock and setIsSnaplock, so by JavaBeans naming the property
     * is isSnaplock, not snaplock; isMirrored follows the same pattern.
     */
    private Boolean isSnaplock;

    private String nodeName;

    private String raidStatus;

    /**
     * raidSize and raidType are set independently, and nothing here relates raidSize to diskCount.
     */
    private Integer raidSize;

    private String raidType;

    /**
     * snapLockType is a String kept alongside the Boolean isSnaplock, and nothing in this class
     * ties the two together.
     */
    private String snapLockType;

    private Boolean allowMixedRpm;

    private Boolean allowSameCarrier;

    /**
     * A size can be given as a plain Integer here or as text with a unit in diskSizeWithUnit. The
     * class keeps both independently and does not check that only one is set.
     */
    private Integer diskSize;

    private String diskSizeWithUnit;

    private String diskType;

    /**
     * disks and mirrorDisks are arrays stored and returned by reference, so changing an array
     * after setDisks, or through getDisks, changes this object's state.
     */
    private String[] disks;

    private Boolean forceSmallAggregate;

    private Boolean forceSparePool;

    private String haPolicy;

    private Boolean ignorePoolChecks;

    private Boolean isMirrored;

    private String languageCode;

    private String[] mirrorDisks;

    /**
     * preCheck and simulate are nullable Booleans like the other flags; unboxing one into a
     * boolean while it is unset throws NullPointerException.
     */
    private Boolean preCheck;

    private Integer rpm;

    private Boolean simulate;

    private String sparePool;

    /**
     * type is a free-form String alongside raidType and diskType, and this class imposes no
     * allowed values on any of them.
     */
    private String type;

    public String getAggregateName() {
        return aggregateName;
    }

    public void setAggregateName(String aggregateName) {
        this.aggregateName = aggregateName;
    }

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getChecksumStyle() {
        return checksumStyle;
    }

    public void setChecksumStyle(String checksumStyle) {
        this.checksumStyle = checksumStyle;
    }

    public Integer getDiskCount() {
        return diskCount;
    }

    public void setDiskCount(Integer diskCount) {
        this.diskCount = diskCount;
    }

    public Boolean getIsSnaplock() {
        return isSnaplock;
    }

    public void setIsSnaplock(Boolean isSnaplock) {
        this.isSnaplock = isSnaplock;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getRaidStatus() {
        return raidStatus;
    }

    public void setRaidStatus(String raidStatus) {
        this.raidStatus = raidStatus;
    }

    public Integer getRaidSize() {
        return raidSize;
    }

    public void setRaidSize(Integer raidSize) {
        this.raidSize = raidSize;
    }

    public String getRaidType() {
        return raidType;
    }

    public void setRaidType(String raidType) {
        this.raidType = raidType;
    }

    public String getSnapLockType() {
        return snapLockType;
    }

    public void setSnapLockType(String snapLockType) {
        this.snapLockType = snapLockType;
    }

    public Boolean getAllowMixedRpm() {
        return allowMixedRpm;
    }

    public void setAllowMixedRpm(Boolean allowMixedRpm) {
        this.allowMixedRpm = allowMixedRpm;
    }

    public Boolean getAllowSameCarrier() {
        return allowSameCarrier;
    }

    public void setAllowSameCarrier(Boolean allowSameCarrier) {
        this.allowSameCarrier = allowSameCarrier;
    }

    public Integer getDiskSize() {
        return diskSize;
    }

    public void setDiskSize(Integer diskSize) {
        this.diskSize = diskSize;
    }

    public String getDiskSizeWithUnit() {
        return diskSizeWithUnit;
    }

    public void setDiskSizeWithUnit(String diskSizeWithUnit) {
        this.diskSizeWithUnit = diskSizeWithUnit;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    /**
     * Returns the same array that was passed to setDisks, or null if it was never set.
     */
    public String[] getDisks() {
        return disks;
    }

    public void setDisks(String[] disks) {
        this.disks = disks;
    }

    public Boolean getForceSmallAggregate() {
        return forceSmallAggregate;
    }

    public void setForceSmallAggregate(Boolean forceSmallAggregate) {
        this.forceSmallAggregate = forceSmallAggregate;
    }

    public Boolean getForceSparePool() {
        return forceSparePool;
    }

    public void setForceSparePool(Boolean forceSparePool) {
        this.forceSparePool = forceSparePool;
    }

    public String getHaPolicy() {
        return haPolicy;
    }

    public void setHaPolicy(String haPolicy) {
        this.haPolicy = haPolicy;
    }

    public Boolean getIgnorePoolChecks() {
        return ignorePoolChecks;
    }

    public void setIgnorePoolChecks(Boolean ignorePoolChecks) {
        this.ignorePoolChecks = ignorePoolChecks;
    }

    public Boolean getIsMirrored() {
        return isMirrored;
    }

    public void setIsMirrored(Boolean isMirrored) {
        this.isMirrored = isMirrored;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String[] getMirrorDisks() {
        return mirrorDisks;
    }

    /**
     * Takes the caller's array without copying, and an empty array stays distinct from null.
     */
    public void setMirrorDisks(String[] mirrorDisks) {
        this.mirrorDisks = mirrorDisks;
    }

    public Boolean getPreCheck() {
        return preCheck;
    }

    public void setPreCheck(Boolean preCheck) {
        this.preCheck = preCheck;
    }

    public Integer getRpm() {
        return rpm;
    }

    public void setRpm(Integer rpm) {
        this.rpm = rpm;
    }

    public Boolean getSimulate() {
        return simulate;
    }

    public void setSimulate(Boolean simulate) {
        this.simulate = simulate;
    }

    public String getSparePool() {
        return sparePool;
    }

    public void setSparePool(String sparePool) {
        this.sparePool = sparePool;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
