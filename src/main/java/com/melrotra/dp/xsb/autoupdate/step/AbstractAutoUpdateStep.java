/*
 * Base for steps: update runs executeStep and then marks its listeners complete.
 */
package com.melrotra.dp.xsb.autoupdate.step;

public abstract class AbstractAutoUpdateStep implements AutoUpdateStep {

	private final StatusListeners listeners = new StatusListeners();
	
	protected AbstractAutoUpdateStep() {
	}
	
	@Override
	public final void update() {
		// If executeStep throws, complete is never reached.
		executeStep();
		listeners.complete();
	}
	
	protected abstract void executeStep();

	@Override
	public void registerStatusListener(AutoUpdateStepStatusListener listener) {
		listeners.register(listener);
	}
}
