package com.melrotra.dp.xsb.executor.decompose;

/**
 * Plugin factory for one or more types. Callers check acceptType before calling
 * getDecomposeExecutor.
 */
public interface DecomposeExecutorInstanceFactory {
    String NAME_PROPERTY = "com.melrotra.dp.xsb.executor.policy.name";

    /**
     * It returns a DecomposeExecutor for a given type
     */
    DecomposeExecutor getDecomposeExecutor(String type);

    /**
     * Checks whether the factory is capable to provide a DecomposeExecutor for a specific type
     */
    boolean acceptType(String type);


}
