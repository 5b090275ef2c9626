/*
 * Thrown when discovery credentials are missing; because it is a DiscoveryException, the
 * controller advice answers it with 400 Bad Request.
 */
package com.melrotra.dp.xsb.api.discovery.exception;

public class DiscoveryCredentialMissingException extends DiscoveryException {

  private static final long serialVersionUID = -7889837929365307742L;

  public DiscoveryCredentialMissingException() {
    super();
  }

  public DiscoveryCredentialMissingException(String message) {
    super(message);
  }
}
