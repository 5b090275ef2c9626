/*
 * Callback a step fires once it has finished its update.
 */
package com.melrotra.dp.xsb.autoupdate.step;

public interface AutoUpdateStepStatusListener {
	void onComplete();
}
