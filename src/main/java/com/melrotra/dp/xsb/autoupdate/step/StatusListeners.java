/*
 * Holds one step's completion listeners; one registered after complete is called at once, and
 * synchronization keeps registration and completion from interleaving.
 */
package com.melrotra.dp.xsb.autoupdate.step;

import java.util.ArrayList;
import java.util.List;

public class StatusListeners {

	private List<AutoUpdateStepStatusListener> listeners = new ArrayList<>();
	private boolean isComplete;
	
	public synchronized void register(AutoUpdateStepStatusListener listener) {
		listeners.add(listener);
		if (isComplete) {
			listener.onComplete();
		}
	}
	
	public synchronized void complete() {
		isComplete = true;
		listeners.forEach(AutoUpdateStepStatusListener::onComplete);
	}
}
