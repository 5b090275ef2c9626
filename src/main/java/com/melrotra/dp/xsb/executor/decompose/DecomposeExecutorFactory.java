package com.melrotra.dp.xsb.executor.decompose;

/**
 * The DecomposeExecutorFactory interface specifies a factory which when provided with a decompose Type will provide a DecomposeExecutor
 * which can handle jobs of the provided decompose type.
 */
public interface DecomposeExecutorFactory {
    /**
     * Provides a DecomposeExecutor for the given executor type
     */
    DecomposeExecutor getDecomposeExecutor(String executorType);
}
