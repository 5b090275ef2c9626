/*
 * Follows a HypervTask returned by the operation calls: read its state, test that state for
 * running or success, then fetch the result text.
 */
package com.melrotra.dp.xsb.hypervprovider;

import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTaskState;

public interface WmiTaskProvider {

	public HypervTaskState getTaskState(HypervTask task);

	public boolean isTaskRunning(HypervTaskState state);

	public boolean isTaskSuccess(HypervTaskState state);

	public String getTaskResult(HypervTask task);

}
