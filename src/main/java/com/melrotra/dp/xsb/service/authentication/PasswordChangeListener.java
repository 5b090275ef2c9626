package com.melrotra.dp.xsb.service.authentication;

/**
 * PasswordChangeListener allows other components to be notified when Native Admin Account password changes.
 */
public interface PasswordChangeListener {
  
  /**
   * Invoked when Native Admin Account password changes.
   */
  public void onChange();
}
