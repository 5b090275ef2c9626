/*
 * Binds the XML enumeration policy to constants; each XML value is the constant's exact name.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for policy.
 * 
 */
@XmlType(name = "policy")
@XmlEnum
public enum Policy {

  HOURLY, DAILY, WEEKLY, MONTHLY, QUARTELY, YEARLY, NIGHTLY;

  public String value() {
    return name();
  }

  /**
   * A string that is unmatched or differently cased throws IllegalArgumentException.
   */
  public static Policy fromValue(String v) {
    return valueOf(v);
  }

}
