/*
 * Selects a decompose executor for a type by asking each available instance factory whether it
 * accepts that type, then letting the first one that does build the executor; null comes back when
 * none accepts.
 */
package com.melrotra.dp.xsb.executor.decompose.impl;

import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutor;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutorFactory;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @see DecomposeExecutorFactory
 */
@Component
public class DecomposeExecutorFactoryImpl implements DecomposeExecutorFactory {
    private ServiceInstances<DecomposeExecutorInstanceFactory> instanceFactories;

    @Autowired
    DecomposeExecutorFactoryImpl(ServiceInstances<DecomposeExecutorInstanceFactory> instanceFactories) {
        this.instanceFactories = instanceFactories;
    }

    @Override
    public DecomposeExecutor getDecomposeExecutor(String type) {
        // The factory list is requested again on every call rather than kept from the constructor.
        List<DecomposeExecutorInstanceFactory> factories = instanceFactories.getAvailableSvcInstances();

        // Order decides ties: later factories that also accept the type are never asked.
        for (DecomposeExecutorInstanceFactory instanceFactory : factories) {
            if (instanceFactory.acceptType(type)) {
                return instanceFactory.getDecomposeExecutor(type);
            }
        }

        // Reached when the list is empty or no factory accepts the type, so callers must handle
        // null.
        return null;
    }
}
