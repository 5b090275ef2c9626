/*
 * Two configuration types, each written to XML as its constant name.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "configurationType")
@XmlEnum
public enum ConfigurationType {
  STANDARD,
  PLUGIN;

  public String value() {
    return name();
  }

  /**
   * valueOf is case-sensitive, so fromValue("PLUGIN") gives PLUGIN, while "plugin" throws
   * IllegalArgumentException and null throws NullPointerException.
   */
  public static ConfigurationType fromValue(String v) {
    return valueOf(v);
  }
}
