/*
 * Declares the log message keys for the discovery module, which hold a single constant.
 */
package com.melrotra.dp.xsb.api.discovery.messages;

public enum LogMessages {
  DISCOVERY_MSG_UNUSED;
}
