/*
 * Thrown for an invalid IP range; because it is a DiscoveryException, the controller advice
 * answers it with 400 Bad Request.
 */
package com.melrotra.dp.xsb.api.discovery.exception;

public class DiscoveryInvalidIPRangeException extends DiscoveryException {

  private static final long serialVersionUID = -3337922353935253049L;

  public DiscoveryInvalidIPRangeException() {
    super();
  }

  public DiscoveryInvalidIPRangeException(String message) {
    super(message);
  }

}
