/*
 * Supplies the PurgeExecutor that matches a given type string.
 */
package com.melrotra.dp.xsb.executor.purge;

public interface PurgeExecutorFactory {

	public PurgeExecutor getPurgeExecutor(String type);
}
