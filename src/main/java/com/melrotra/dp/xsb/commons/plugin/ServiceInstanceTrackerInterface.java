/*
 * Callbacks to register and unregister a service instance using its properties map.
 */
package com.melrotra.dp.xsb.commons.plugin;

import java.util.Map;

public interface ServiceInstanceTrackerInterface<T> {

    void addSvcInstance(T svcInstance, Map<String, Object> properties);

    void removeSvcInstance(T svcInstance, Map<String, Object> properties);
}
