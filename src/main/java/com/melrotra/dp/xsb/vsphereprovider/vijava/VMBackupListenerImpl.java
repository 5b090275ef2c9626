/*
 * Registry that maps string ids to VMBackupStatusListener instances. Every access is synchronized
 * on this object, so threads can add, remove and look up listeners concurrently. Adding under an
 * existing id replaces the earlier listener, and looking up an unknown id returns null.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupListener;
import com.melrotra.dp.xsb.vsphereprovider.backup.VMBackupStatusListener;

import java.util.HashMap;
import java.util.Map;

public class VMBackupListenerImpl implements VMBackupListener {
// -----------------------------------------------------------------------------

	/**
	 * Map of string keys to status listeners.
	 */
	private final Map<String, VMBackupStatusListener> listeners = new HashMap<String, VMBackupStatusListener>();

// ----------------------------------------------------------------------------------------------------------------
	
	@Override
	public synchronized void addListener(String id, VMBackupStatusListener listener) {
		listeners.put(id, listener);
	}

	@Override
	public synchronized void removeListener(String id) {
		try {
			// Removing an unknown id simply leaves the map unchanged.
			listeners.remove(id);
		} catch (Exception e) {
			
		}
	}

	public synchronized VMBackupStatusListener getListener (String id) {
		return listeners.get(id);
	}
}
