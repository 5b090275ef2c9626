/*
 * Contract for an upgrade step that can be run and observed for completion.
 */
package com.melrotra.dp.xsb.autoupdate.step;

public interface AutoUpdateStep {

	void update();
	
	void registerStatusListener(AutoUpdateStepStatusListener listener);
}
