/*
 * Spring component that finds a notify executor by asking each registered instance factory, in
 * list order, whether it accepts the type, and takes the executor from the first one that does.
 */
package com.melrotra.dp.xsb.executor.notify.impl;

import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutor;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutorFactory;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotifyExecutorFactoryImpl implements NotifyExecutorFactory {

    /**
     * Holds the source of the instance factories, which is injected once through the constructor.
     */
    private ServiceInstances<NotifyExecutorInstanceFactory> neInstanceFactories;

    @Autowired
    NotifyExecutorFactoryImpl(ServiceInstances<NotifyExecutorInstanceFactory> neInstanceFactories) {
        this.neInstanceFactories = neInstanceFactories;
    }

    @Override
    public NotifyExecutor getNotifyExecutor(String notifyType) {

        // The list is fetched again on every lookup rather than cached here.
        List<NotifyExecutorInstanceFactory> all = neInstanceFactories.getAvailableSvcInstances();
        for (NotifyExecutorInstanceFactory f : all) {
            // The first match wins, so if two factories accept the same type, the one earlier in
            // the list is used.
            if (f.acceptType(notifyType))
                return f.getNotifyExecutor();
        }
        // Reached when no factory accepts the type or the list is empty, and then callers get
        // null.
        return null;
    }

}
