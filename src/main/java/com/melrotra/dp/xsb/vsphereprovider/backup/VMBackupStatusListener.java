/*
 * Declares a backup status listener that accepts status messages, yields a next message, can be
 * closed, and reports a type string.
 */
package com.melrotra.dp.xsb.vsphereprovider.backup;

public interface VMBackupStatusListener {
    public void handleStatusMessage(String message);
    public String getNextMessage();
    public void close();
    public String getType();
}
