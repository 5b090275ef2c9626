/*
 * Collects the parameters for adding an aggregate as a mutable bean: an aggregate name, disk
 * selection by count, size, type or explicit disk names, optional mirror disks, RAID group and
 * checksum choices, and a set of force, check-skip and simulation flags. All fields are objects,
 * so each one reads null until set, which lets a caller tell an unset option from an explicit
 * false or 0. The setters store values without validation, so conflicting choices such as a disk
 * count together with an explicit disk list are not detected here.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappAggregateAdd {
  private String aggrName;
  private Boolean allowMixedRpm;
  private Boolean allowSameCarrier;
  private String cacheRaidType;
  private String checksumStyle;
  private Integer diskCount;
  /**
   * diskSize and diskSizeWithUnit are independent fields; setting one leaves the other unchanged,
   * so a caller reading both must decide which one takes precedence.
   */
  private Integer diskSize;
  private String diskSizeWithUnit;
  private String diskType;
  /**
   * Explicit disk names; the array is held by reference rather than copied.
   */
  private String[] disks;
  private Boolean forceCacheSize;
  private Boolean forceSparePool;
  private String groupSelectionMode;
  private Boolean ignorePoolChecks;
  /**
   * Mirror disk names, held by reference in the same way as disks.
   */
  private String[] mirrorDisks;
  private Boolean preCheck;
  private String raidGroup;
  /**
   * Like the other Boolean options here, null means the caller did not choose a value.
   */
  private Boolean simulate;
  private String upgrade64bitMode;

  public String getAggrName() {
    return aggrName;
  }

  public void setAggrName(final String aggrName) {
    this.aggrName = aggrName;
  }

  public Boolean getAllowMixedRpm() {
    return allowMixedRpm;
  }

  public void setAllowMixedRpm(final Boolean allowMixedRpm) {
    this.allowMixedRpm = allowMixedRpm;
  }

  public Boolean getAllowSameCarrier() {
    return allowSameCarrier;
  }

  public void setAllowSameCarrier(final Boolean allowSameCarrier) {
    this.allowSameCarrier = allowSameCarrier;
  }

  public String getCacheRaidType() {
    return cacheRaidType;
  }

  public void setCacheRaidType(final String cacheRaidType) {
    this.cacheRaidType = cacheRaidType;
  }

  public String getChecksumStyle() {
    return checksumStyle;
  }

  public void setChecksumStyle(final String checksumStyle) {
    this.checksumStyle = checksumStyle;
  }

  public Integer getDiskCount() {
    return diskCount;
  }

  public void setDiskCount(final Integer diskCount) {
    this.diskCount = diskCount;
  }

  public Integer getDiskSize() {
    return diskSize;
  }

  public void setDiskSize(final Integer diskSize) {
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

  public void setDiskType(final String diskType) {
    this.diskType = diskType;
  }

  public String[] getDisks() {
    return disks;
  }

  /**
   * Stores the caller's array itself, so later edits to that array change what getDisks returns; a
   * null argument clears the explicit disk list.
   */
  public void setDisks(final String[] disks) {
    this.disks = disks;
  }

  public Boolean getForceCacheSize() {
    return forceCacheSize;
  }

  public void setForceCacheSize(final Boolean forceCacheSize) {
    this.forceCacheSize = forceCacheSize;
  }

  public Boolean getForceSparePool() {
    return forceSparePool;
  }

  public void setForceSparePool(final Boolean forceSparePool) {
    this.forceSparePool = forceSparePool;
  }

  public String getGroupSelectionMode() {
    return groupSelectionMode;
  }

  public void setGroupSelectionMode(final String groupSelectionMode) {
    this.groupSelectionMode = groupSelectionMode;
  }

  public Boolean getIgnorePoolChecks() {
    return ignorePoolChecks;
  }

  public void setIgnorePoolChecks(final Boolean ignorePoolChecks) {
    this.ignorePoolChecks = ignorePoolChecks;
  }

  public String[] getMirrorDisks() {
    return mirrorDisks;
  }

  /**
   * Same reference semantics as setDisks: the array is shared with the caller, not copied.
   */
  public void setMirrorDisks(final String[] mirrorDisks) {
    this.mirrorDisks = mirrorDisks;
  }

  public Boolean getPreCheck() {
    return preCheck;
  }

  public void setPreCheck(final Boolean preCheck) {
    this.preCheck = preCheck;
  }

  public String getRaidGroup() {
    return raidGroup;
  }

  public void setRaidGroup(final String raidGroup) {
    this.raidGroup = raidGroup;
  }

  public Boolean getSimulate() {
    return simulate;
  }

  public void setSimulate(final Boolean simulate) {
    this.simulate = simulate;
  }

  public String getUpgrade64bitMode() {
    return upgrade64bitMode;
  }

  /**
   * Stored as a free-form string; no allowed values are enforced here.
   */
  public void setUpgrade64bitMode(final String upgrade64bitMode) {
    this.upgrade64bitMode = upgrade64bitMode;
  }

}
