/*
 * Holds a group of cluster timeout values, each a boxed Integer, plus one Boolean flag for the
 * transit timer, as a mutable bean. Every setter stores its argument unchanged, and any field not
 * yet set reads back as null. toString prints all fields through reflection, one per line.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ClusterTimeoutInfo {

  /**
   * No unit is attached to these counts; callers must agree on it when filling and reading the
   * bean.
   */
  private Integer booting;
  private Integer connect;
  private Integer dumpcore;
  private Integer fast;
  private Integer firmware;
  private Integer mailbox;
  private Integer operator;
  private Integer reboot;
  private Integer slow;
  private Integer transit;
  private Boolean transitTimerEnabled;

  public Integer getBooting() {
    return booting;
  }

  public void setBooting(final Integer booting) {
    this.booting = booting;
  }

  public Integer getConnect() {
    return connect;
  }

  public void setConnect(final Integer connect) {
    this.connect = connect;
  }

  public Integer getDumpcore() {
    return dumpcore;
  }

  public void setDumpcore(final Integer dumpcore) {
    this.dumpcore = dumpcore;
  }

  public Integer getFast() {
    return fast;
  }

  public void setFast(final Integer fast) {
    this.fast = fast;
  }

  public Integer getFirmware() {
    return firmware;
  }

  public void setFirmware(final Integer firmware) {
    this.firmware = firmware;
  }

  public Integer getMailbox() {
    return mailbox;
  }

  public void setMailbox(final Integer mailbox) {
    this.mailbox = mailbox;
  }

  public Integer getOperator() {
    return operator;
  }

  public void setOperator(final Integer operator) {
    this.operator = operator;
  }

  public Integer getReboot() {
    return reboot;
  }

  public void setReboot(final Integer reboot) {
    this.reboot = reboot;
  }

  public Integer getSlow() {
    return slow;
  }

  public void setSlow(final Integer slow) {
    this.slow = slow;
  }

  public Integer getTransit() {
    return transit;
  }

  public void setTransit(final Integer transit) {
    this.transit = transit;
  }

  /**
   * Because the output is built by reflection, transitTimerEnabled is printed even though its
   * accessors are declared after this method.
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this,
        ToStringStyle.MULTI_LINE_STYLE);
  }

  /**
   * Returns a Boolean that is null until set, so callers should check for null before unboxing it.
   */
  public Boolean isTransitTimerEnabled() {
    return transitTimerEnabled;
  }

  public void setTransitTimerEnabled(Boolean transitTimerEnabled) {
    this.transitTimerEnabled = transitTimerEnabled;
  }

}
