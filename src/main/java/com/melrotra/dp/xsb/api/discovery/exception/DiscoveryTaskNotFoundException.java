/*
 * Thrown for an unknown task id; the controller advice answers it with 404 Not Found instead of
 * the 400 used for other discovery errors.
 */
package com.melrotra.dp.xsb.api.discovery.exception;

public class DiscoveryTaskNotFoundException extends DiscoveryException {

  private static final long serialVersionUID = -8621586539951202744L;

  public DiscoveryTaskNotFoundException() {
    super();
  }

  public DiscoveryTaskNotFoundException(String message) {
    super(message);
  }

}
