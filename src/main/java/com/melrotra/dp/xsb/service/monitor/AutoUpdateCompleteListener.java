/*
 * Callbacks for the three outcomes of waiting on an auto-update: completion, timeout,
 * interruption.
 */
package com.melrotra.dp.xsb.service.monitor;

public interface AutoUpdateCompleteListener {
	void onComplete();
	void onTimeOut();
	void onInterrupt();
}
