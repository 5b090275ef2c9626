package com.melrotra.dp.xsb.service.authentication;

/**
 * Listens for Native Admin Account password changes.
 */
public interface PasswordChangeWatcher {

  /**
   * Registers a listener to be invoked when admin account password changes.
   *
   * @param listener Password Change Listener
   */
  public void onNativeAdminUserPasswordChanged(PasswordChangeListener listener);

  /**
   * Notifies registered listeners that the admin account password changed.
   */
  public void notifyNativeAdminUserPasswordChanged();
}
