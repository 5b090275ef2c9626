/*
 * Registers a listener that waits, up to a timeout in the given unit, for the signal that
 * auto-update has completed.
 */
package com.melrotra.dp.xsb.service.monitor;

import java.util.concurrent.TimeUnit;

public interface MonitorNotificationService {
	void onAutoUpdateComplete(AutoUpdateCompleteListener listener, long timeout, TimeUnit unit);
	void notifyAutoUpdateComplete();
}
