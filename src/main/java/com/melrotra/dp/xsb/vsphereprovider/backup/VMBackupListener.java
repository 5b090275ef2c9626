/*
 * Declares a registry that adds, removes and looks up backup status listeners keyed by job session
 * identifier.
 */
package com.melrotra.dp.xsb.vsphereprovider.backup;

public interface VMBackupListener {
    public void addListener(String jobSessionId, VMBackupStatusListener listener);
    public void removeListener(String jobSessionId);
    public VMBackupStatusListener getListener(String jobSessionId);
}
