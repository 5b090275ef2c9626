/*
 * Thrown when too many IPs are requested; because it is a DiscoveryException, the controller
 * advice answers it with 400.
 */
package com.melrotra.dp.xsb.api.discovery.exception;

public class DiscoveryMaxIPCountException extends DiscoveryException {

  private static final long serialVersionUID = 7868347279489709350L;

  public DiscoveryMaxIPCountException() {
    super();
  }

  public DiscoveryMaxIPCountException(String message) {
    super(message);
  }

}
