/*
 * Describes one IP address entry as a mutable bean of strings: address family, address, broadcast,
 * netmask or prefix, creator and interface type. No field is parsed or validated, and each one
 * reads null until set. toString prints all fields by reflection.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class IpAddress {

  private String addrFamily;
  private String address;
  private String broadcast;
  private String netMaskOrPrefix;
  private String creator;
  private String lifType;

  public String getAddrFamily() {
    return addrFamily;
  }

  public void setAddrFamily(final String addrFamily) {
    this.addrFamily = addrFamily;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(final String address) {
    this.address = address;
  }

  public String getBroadcast() {
    return broadcast;
  }

  public void setBroadcast(final String broadcast) {
    this.broadcast = broadcast;
  }

  public String getNetMaskOrPrefix() {
    return netMaskOrPrefix;
  }

  /**
   * Stores either a dotted netmask or a prefix length in the same string field, with no conversion
   * between the two forms.
   */
  public void setNetMaskOrPrefix(String netMask) {
    netMaskOrPrefix = netMask;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(final String creator) {
    this.creator = creator;
  }

  public String getLifType() {
    return lifType;
  }

  public void setLifType(final String lifType) {
    this.lifType = lifType;
  }

  @Override
  public String toString() {
    // Reflection-based output includes null fields, which shows which values were never filled in.
    return ToStringBuilder.reflectionToString(this,
        ToStringStyle.MULTI_LINE_STYLE);
  }

}
