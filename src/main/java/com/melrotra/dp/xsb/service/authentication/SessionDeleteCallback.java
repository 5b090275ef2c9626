package com.melrotra.dp.xsb.service.authentication;

/**
 * Interface should implemented by the objects want to know when session is deleted.
 */
public interface SessionDeleteCallback {
  /**
   * Will be called before the session is deleted.
   *
   * @param sessionIdentifier (string with the value of the sessionId)
   */
  void beforeSessionDelete(String sessionIdentifier);
}
