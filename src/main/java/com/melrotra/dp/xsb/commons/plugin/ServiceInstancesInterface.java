/*
 * Contract for a name-keyed registry of service instances, covering registering, removing, looking
 * up by name and listing what is registered, with a message source for log and error text.
 */
package com.melrotra.dp.xsb.commons.plugin;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.List;
import java.util.Set;

public interface ServiceInstancesInterface<T> {

    void setMessageResource(EnumMessageSource messageResource);

    void addServiceInstance(String name, T svcInstance);

    T removeServiceInstance(String name);

    T getSvcInstance(String name);

    String getSvcName(String name);

    Set<String> getAvailableSvcInstanceNames();

    List<T> getAvailableSvcInstances();

}
