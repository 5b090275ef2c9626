package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents the communication protocol used by the Snap Creator client to connect to the Snap Creator server.
 */
@XmlType(name = "protocol")
@XmlEnum
public enum Protocol {

   HTTP, HTTPS;

   public String value() {
      return name();
   }

   /**
    * Case-sensitive: only "HTTP" or "HTTPS" parse. Anything else throws IllegalArgumentException,
    * and null throws NullPointerException.
    */
   public static Protocol fromValue(String v) {
      return valueOf(v);
   }

}
