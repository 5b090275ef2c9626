/*
 * Thrown for an invalid SNMP version; because it is a DiscoveryException, the controller advice
 * answers it with 400.
 */
package com.melrotra.dp.xsb.api.discovery.exception;

public class DiscoveryInvalidSnmpVersion extends DiscoveryException {

  private static final long serialVersionUID = -2116762564485711638L;

  public DiscoveryInvalidSnmpVersion() {
    super();
  }

  public DiscoveryInvalidSnmpVersion(String message) {
    super(message);
  }

}
