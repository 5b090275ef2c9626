/*
 * Adds and removes service instances in a ServiceInstancesInterface registry, keyed by a name read
 * from each instance's properties map. The map key is itself read reflectively from a public
 * NAME_PROPERTY field on the instance's class.
 */
package com.melrotra.dp.xsb.commons.plugin;

import java.lang.reflect.Field;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceInstanceTracker<T> {
    private static final Logger logger = LoggerFactory.getLogger(ServiceInstanceTracker.class);

    private ServiceInstancesInterface<T> serviceInstances;

    ServiceInstanceTracker(ServiceInstancesInterface<T> instanceFactories) {
        this.serviceInstances = instanceFactories;
    }

    public void addSvcInstance(T svcInstance, Map<String, Object> properties) {
        String propertyKey = getNamePropertyKey(svcInstance);   
        if (propertyKey != null) {
            // A missing key yields a null name, which is still passed on to the registry.
            String name = (String) properties.get(propertyKey);
            serviceInstances.addServiceInstance(name, svcInstance);
        } else {
            logger.warn("Skipping  " + svcInstance.getClass().getName() 
                    + " from being added to service instance list because NAME_PROPERTY property is invalid");
        }
    }

    public void removeSvcInstance(T svcInstance, Map<String, Object> properties) {
        if (svcInstance != null && properties != null) {
        	String name = (String) properties.get(getNamePropertyKey(svcInstance));	        
	        serviceInstances.removeServiceInstance(name);	        
        }	 
    }

	private String getNamePropertyKey(T svcInstance) {
		String namePropertyKey = null;
		try {
			// getField finds only public fields, inherited ones included; any failure, such as a
			// missing field or a non-String value, leaves the key null.
			Field field = svcInstance.getClass().getField("NAME_PROPERTY");
			namePropertyKey = (String) field.get(svcInstance);
		} catch (Exception e) { }
		return namePropertyKey;
	}

}
