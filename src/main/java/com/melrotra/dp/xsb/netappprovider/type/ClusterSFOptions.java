/*
 * Holds one set of cluster storage-failover option values as a plain mutable bean. Each setter
 * stores its argument unchanged and each getter returns it, with no validation, defaults or checks
 * between fields. Every field is a boxed Integer, Boolean or String, so a field that was never set
 * reads back as null rather than 0 or false. Boolean fields are read through is-prefixed getters
 * and all other fields through get-prefixed ones. toString renders every field by reflection for
 * logging.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ClusterSFOptions {

  /**
   * Null until set; the bean attaches no unit or range, so whatever fills it decides what the
   * number counts.
   */
  private Integer aggrMigrationTimeout;
  private Boolean bypassTakeOverOptimization;
  private Boolean giveBackAuto;
  private Boolean hwAssistEnable;
  private Integer hwAssistHealthCheckInterval;
  /**
   * Partner address and port are both kept as plain strings, so no address format or numeric port
   * range is checked when they are set.
   */
  private String hwAssistPartnerIP;
  private String hwSsistPartnerPort;
  private Integer hwAssistRetryCount;
  private String mode;
  /**
   * This flag and the read and write interval fields below are stored independently; setting the
   * flag to false does not clear the intervals.
   */
  private Boolean nodeStatusInMailboxDisks;
  private Integer nodeStatusInMailboxDisksReadInt;
  private Integer nodeStatusInMailboxDisksWrtInt;
  private Boolean sendHomeAuto;
  private Integer sendHomeAutoAttempts;
  /**
   * The minute-based and second-based delays are separate fields that the bean never reconciles,
   * so both may be set, one may be set, or neither.
   */
  private Integer sendHomeAutoDelayMin;
  private Integer sendHomeAutoDelaySeconds;
  private Boolean sendHomeCheckPartnerWait;
  private Integer takeOverDetectionTime;
  private Boolean takeOverOnFailure;
  private Boolean takeOverOnPanic;
  private Boolean takeOverOnReboot;
  private Boolean takeOverOnShortUpTime;

  public Integer getAggrMigrationTimeout() {
    return aggrMigrationTimeout;
  }

  /**
   * Accepts null, which returns the field to its unset state.
   */
  public void setAggrMigrationTimeout(final Integer aggrMigrationTimeout) {
    this.aggrMigrationTimeout = aggrMigrationTimeout;
  }

  public Integer getHwAssistHealthCheckInterval() {
    return hwAssistHealthCheckInterval;
  }

  public void setHwAssistHealthCheckInterval(
      final Integer hwAssistHealthCheckInterval) {
    this.hwAssistHealthCheckInterval = hwAssistHealthCheckInterval;
  }

  public String getHwAssistPartnerIP() {
    return hwAssistPartnerIP;
  }

  public void setHwAssistPartnerIP(final String hwAssistPartnerIP) {
    this.hwAssistPartnerIP = hwAssistPartnerIP;
  }

  /**
   * Returns the stored string as given; any conversion to a number is left to the caller.
   */
  public String getHwSsistPartnerPort() {
    return hwSsistPartnerPort;
  }

  public void setHwSsistPartnerPort(final String hwSsistPartnerPort) {
    this.hwSsistPartnerPort = hwSsistPartnerPort;
  }

  public Integer getHwAssistRetryCount() {
    return hwAssistRetryCount;
  }

  public void setHwAssistRetryCount(final Integer hwAssistRetryCount) {
    this.hwAssistRetryCount = hwAssistRetryCount;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(final String mode) {
    this.mode = mode;
  }

  public Integer getNodeStatusInMailboxDisksReadInt() {
    return nodeStatusInMailboxDisksReadInt;
  }

  public void setNodeStatusInMailboxDisksReadInt(
      final Integer nodeStatusInMailboxDisksReadInt) {
    this.nodeStatusInMailboxDisksReadInt = nodeStatusInMailboxDisksReadInt;
  }

  public Integer getNodeStatusInMailboxDisksWrtInt() {
    return nodeStatusInMailboxDisksWrtInt;
  }

  public void setNodeStatusInMailboxDisksWrtInt(
      final Integer nodeStatusInMailboxDisksWrtInt) {
    this.nodeStatusInMailboxDisksWrtInt = nodeStatusInMailboxDisksWrtInt;
  }

  public Integer getSendHomeAutoAttempts() {
    return sendHomeAutoAttempts;
  }

  public void setSendHomeAutoAttempts(final Integer sendHomeAutoAttempts) {
    this.sendHomeAutoAttempts = sendHomeAutoAttempts;
  }

  public Integer getSendHomeAutoDelayMin() {
    return sendHomeAutoDelayMin;
  }

  public void setSendHomeAutoDelayMin(final Integer sendHomeAutoDelayMin) {
    this.sendHomeAutoDelayMin = sendHomeAutoDelayMin;
  }

  public Integer getSendHomeAutoDelaySeconds() {
    return sendHomeAutoDelaySeconds;
  }

  public void setSendHomeAutoDelaySeconds(
      final Integer sendHomeAutoDelaySeconds) {
    this.sendHomeAutoDelaySeconds = sendHomeAutoDelaySeconds;
  }

  /**
   * Boxed like every other flag here, so a caller testing it directly in a condition must first
   * check for null or unboxing throws NullPointerException.
   */
  public Boolean getSendHomeCheckPartnerWait() {
    return sendHomeCheckPartnerWait;
  }

  public void setSendHomeCheckPartnerWait(
      final Boolean sendHomeCheckPartnerWait) {
    this.sendHomeCheckPartnerWait = sendHomeCheckPartnerWait;
  }

  public Integer getTakeOverDetectionTime() {
    return takeOverDetectionTime;
  }

  public void setTakeOverDetectionTime(final Integer takeOverDetectionTime) {
    this.takeOverDetectionTime = takeOverDetectionTime;
  }

  /**
   * Returns the Boolean object, which may be null; writing "if
   * (opts.isBypassTakeOverOptimization())" throws NullPointerException when the option was never
   * set.
   */
  public Boolean isBypassTakeOverOptimization() {
    return bypassTakeOverOptimization;
  }

  public void setBypassTakeOverOptimization(
      final Boolean bypassTakeOverOptimization) {
    this.bypassTakeOverOptimization = bypassTakeOverOptimization;
  }

  public Boolean isGiveBackAuto() {
    return giveBackAuto;
  }

  public void setGiveBackAuto(final Boolean giveBackAuto) {
    this.giveBackAuto = giveBackAuto;
  }

  public Boolean isHwAssistEnable() {
    return hwAssistEnable;
  }

  public void setHwAssistEnable(final Boolean hwAssistEnable) {
    this.hwAssistEnable = hwAssistEnable;
  }

  public Boolean isNodeStatusInMailboxDisks() {
    return nodeStatusInMailboxDisks;
  }

  public void setNodeStatusInMailboxDisks(final Boolean nodeStatusInMailboxDisks) {
    this.nodeStatusInMailboxDisks = nodeStatusInMailboxDisks;
  }

  /**
   * The same null rule applies to each of the take-over and send-home flags that follow.
   */
  public Boolean isSendHomeAuto() {
    return sendHomeAuto;
  }

  public void setSendHomeAuto(final Boolean sendHomeAuto) {
    this.sendHomeAuto = sendHomeAuto;
  }

  public Boolean isTakeOverOnFailure() {
    return takeOverOnFailure;
  }

  public void setTakeOverOnFailure(final Boolean takeOverOnFailure) {
    this.takeOverOnFailure = takeOverOnFailure;
  }

  public Boolean isTakeOverOnPanic() {
    return takeOverOnPanic;
  }

  public void setTakeOverOnPanic(final Boolean takeOverOnPanic) {
    this.takeOverOnPanic = takeOverOnPanic;
  }

  public Boolean isTakeOverOnReboot() {
    return takeOverOnReboot;
  }

  public void setTakeOverOnReboot(final Boolean takeOverOnReboot) {
    this.takeOverOnReboot = takeOverOnReboot;
  }

  public Boolean isTakeOverOnShortUpTime() {
    return takeOverOnShortUpTime;
  }

  public void setTakeOverOnShortUpTime(final Boolean takeOverOnShortUpTime) {
    this.takeOverOnShortUpTime = takeOverOnShortUpTime;
  }

  @Override
  public String toString() {
    // reflectionToString reads every declared field, including nulls, so a field added to this
    // class appears in the output without any change here; MULTI_LINE_STYLE puts the class name
    // and identity hash first and then each field on its own line.
    return ToStringBuilder.reflectionToString(this,
        ToStringStyle.MULTI_LINE_STYLE);
  }

}
