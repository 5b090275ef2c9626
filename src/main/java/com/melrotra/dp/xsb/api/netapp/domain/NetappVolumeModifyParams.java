/*
 * Request body for changing volume settings. Every field is a boxed type, so a field the request
 * did not carry stays null, distinct from false or zero. The class only holds the values; it
 * applies no checks or defaults.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappVolumeModifyParams {

  private String name;

  private String securityStyle;

  private String securityPermissions;

  /**
   * Getters named getIsX give bean property names such as isThinProvisioned, which is therefore
   * the JSON key.
   */
  private Boolean isThinProvisioned;

  private Boolean isDeduplication;

  private String policy;

  private String schedule;

  /**
   * The compression setting and its inline variant are separate fields, so each one can be null on
   * its own.
   */
  private Boolean isCompression;

  private Boolean isInlineCompression;

  private Boolean isFractionalReserve;

  /**
   * The autosize switch travels independently of the two size limits below, and no check ties them
   * together here.
   */
  private Boolean isAutosize;

  /**
   * Both sizes are Long, so an absent value is null rather than 0.
   */
  private Long maximumSize;

  private Long incrementSize;

  /**
   * The snapshot auto-delete, atime update and Unicode switches follow the same nullable Boolean
   * pattern.
   */
  private Boolean isSnapshotAutoDelete;

  private Boolean isAtimeUpdate;

  private Boolean isSupportUnicode;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSecurityStyle() {
    return securityStyle;
  }

  public void setSecurityStyle(String securityStyle) {
    this.securityStyle = securityStyle;
  }

  public String getSecurityPermissions() {
    return securityPermissions;
  }

  public void setSecurityPermissions(String securityPermissions) {
    this.securityPermissions = securityPermissions;
  }

  public Boolean getIsThinProvisioned() {
    return isThinProvisioned;
  }

  public void setIsThinProvisioned(Boolean isThinProvisioned) {
    this.isThinProvisioned = isThinProvisioned;
  }

  public Boolean getIsDeduplication() {
    return isDeduplication;
  }

  public void setIsDeduplication(Boolean isDeduplication) {
    this.isDeduplication = isDeduplication;
  }

  public String getPolicy() {
    return policy;
  }

  public void setPolicy(String policy) {
    this.policy = policy;
  }

  public String getSchedule() {
    return schedule;
  }

  public void setSchedule(String schedule) {
    this.schedule = schedule;
  }

  public Boolean getIsCompression() {
    return isCompression;
  }

  public void setIsCompression(Boolean isCompression) {
    this.isCompression = isCompression;
  }

  public Boolean getIsInlineCompression() {
    return isInlineCompression;
  }

  public void setIsInlineCompression(Boolean isInlineCompression) {
    this.isInlineCompression = isInlineCompression;
  }

  public Boolean getIsFractionalReserve() {
    return isFractionalReserve;
  }

  public void setIsFractionalReserve(Boolean isFractionalReserve) {
    this.isFractionalReserve = isFractionalReserve;
  }

  public Boolean getIsAutosize() {
    return isAutosize;
  }

  public void setIsAutosize(Boolean isAutosize) {
    this.isAutosize = isAutosize;
  }

  public Long getMaximumSize() {
    return maximumSize;
  }

  public void setMaximumSize(Long maximumSize) {
    this.maximumSize = maximumSize;
  }

  public Long getIncrementSize() {
    return incrementSize;
  }

  public void setIncrementSize(Long incrementSize) {
    this.incrementSize = incrementSize;
  }

  public Boolean getIsSnapshotAutoDelete() {
    return isSnapshotAutoDelete;
  }

  public void setIsSnapshotAutoDelete(Boolean isSnapshotAutoDelete) {
    this.isSnapshotAutoDelete = isSnapshotAutoDelete;
  }

  public Boolean getIsAtimeUpdate() {
    return isAtimeUpdate;
  }

  public void setIsAtimeUpdate(Boolean isAtimeUpdate) {
    this.isAtimeUpdate = isAtimeUpdate;
  }

  public Boolean getIsSupportUnicode() {
    return isSupportUnicode;
  }

  public void setIsSupportUnicode(Boolean isSupportUnicode) {
    this.isSupportUnicode = isSupportUnicode;
  }

}
