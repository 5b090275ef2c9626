package com.melrotra.dp.xsb.api.commons.exception;

/**
 * Exception thrown if no authorization library is set.
 */
public class AuthorizationLibMissingException extends Exception {

  private static final long serialVersionUID = 7572079977431543696L;

  /**
   * The message is fixed, so callers cannot supply their own text.
   */
  public AuthorizationLibMissingException() {
    super("Authorization library not set");
  }
}
