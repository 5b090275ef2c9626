/*
 * Holds the parameters of an aggregate creation request as a mutable bean: each field has a plain
 * getter and setter with no validation, defaulting or conversion, so a reader gets back exactly
 * what a caller set. Every scalar is a boxed type, so null marks a value never set and stays
 * distinct from false or zero. Array fields are stored and returned by reference, so edits made to
 * a passed array after setting it remain visible through the getter.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappAggregateCreate {
	
	private String aggrName;
	private String blockType;
	private String checksumStyle;
	private Integer diskCount;
	/**
	 * isSnaplock and snapLockType are independent; setting one neither sets nor checks the other.
	 */
	private Boolean isSnaplock;
	/**
	 * Typed with the node-name type nested in NetappAggregate; null and empty arrays are both
	 * accepted.
	 */
	private NetappAggregate.NetappAggregateNodeName[] nodes;
	private Integer raidSize;
	private String raidType;
	private String snapLockType;
	private String striping;
	private Boolean allowMixedRpm;
	private Boolean allowSameCarrier;
	private String cacheRaidType;
	/**
	 * diskSize and diskSizeWithUnit are stored separately, one as Integer and one as String;
	 * setting one does not update or clear the other, so a reader may find both, either or
	 * neither.
	 */
	private Integer diskSize;
	private String diskSizeWithUnit;
	private String diskType;
	/**
	 * Disk names are plain strings with no check against diskCount: three names with diskCount 5
	 * are kept as given.
	 */
	private String[] disks;
	private Boolean forceSmallAggregate;
	private Boolean forceCacheSize;
	private Boolean forceSparePool;
	private String haPolicy;
	private Boolean ignorePoolChecks;
	private Boolean isMirror;
	private String languageCode;
	/**
	 * Kept apart from disks, with no check that the two arrays match in length or that isMirror is
	 * TRUE.
	 */
	private String[] mirrorDisks;
	private Boolean preCheck;
	private Integer rpm;
	private String raidGroup;
	private Boolean simulate;
	private String sparePool;
	private String type;
	
	public String getAggrName() {
		return aggrName;
	}
	public void setAggrName(String aggrName) {
		this.aggrName = aggrName;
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
	/**
	 * Uses the get prefix because the type is the Boolean wrapper, so bean introspection reports a
	 * property named isSnaplock; unboxing the result throws NullPointerException when it was never
	 * set.
	 */
	public Boolean getIsSnaplock() {
		return isSnaplock;
	}
	public void setIsSnaplock(Boolean isSnaplock) {
		this.isSnaplock = isSnaplock;
	}
	public NetappAggregate.NetappAggregateNodeName[] getNodes() {
		return nodes;
	}
	/**
	 * Stores the caller's array itself, so later edits to it show through getNodes.
	 */
	public void setNodes(NetappAggregate.NetappAggregateNodeName[] nodes) {
		this.nodes = nodes;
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
	public String getStriping() {
		return striping;
	}
	public void setStriping(String striping) {
		this.striping = striping;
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
	public String getCacheRaidType() {
		return cacheRaidType;
	}
	public void setCacheRaidType(String cacheRaidType) {
		this.cacheRaidType = cacheRaidType;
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
	public Boolean getForceCacheSize() {
		return forceCacheSize;
	}
	public void setForceCacheSize(Boolean forceCacheSize) {
		this.forceCacheSize = forceCacheSize;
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
	public Boolean getIsMirror() {
		return isMirror;
	}
	public void setIsMirror(Boolean isMirror) {
		this.isMirror = isMirror;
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
	public void setMirrorDisks(String[] mirrorDisks) {
		this.mirrorDisks = mirrorDisks;
	}
	/**
	 * Like every Boolean getter here, returns null when unset, so a test such as if
	 * (getPreCheck()) needs a null check first.
	 */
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
	public String getRaidGroup() {
		return raidGroup;
	}
	public void setRaidGroup(String raidGroup) {
		this.raidGroup = raidGroup;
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
