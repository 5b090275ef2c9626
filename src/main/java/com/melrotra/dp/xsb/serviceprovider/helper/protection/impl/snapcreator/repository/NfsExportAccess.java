/*
 * Binds the XML enumeration nfsExportAccess to constants whose names are also the XML values.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for nfsExportAccess.
 * 
 */
@XmlType(name = "nfsExportAccess")
@XmlEnum
public enum NfsExportAccess {

  ROOT, READ_WRITE, READ_ONLY;

  public String value() {
    return name();
  }

  /**
   * valueOf matches the exact, case-sensitive constant name, so any other string throws
   * IllegalArgumentException.
   */
  public static NfsExportAccess fromValue(String v) {
    return valueOf(v);
  }

}
