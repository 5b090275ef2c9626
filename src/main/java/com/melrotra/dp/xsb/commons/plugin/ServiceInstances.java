/*
 * Registry of service instances keyed by name, kept in a TreeMap so names and instances iterate in
 * sorted name order. Adding or removing an instance logs a localized message naming the service
 * type, so setMessageResource must be called before any add, remove or failed lookup. Registering
 * an existing name replaces the earlier instance.
 */
package com.melrotra.dp.xsb.commons.plugin;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.plugin.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Track multiple instances for the service specified by the generic class.
 * 
 * 
 * @param <T>
 *            Service Interface
 */
public class ServiceInstances<T> implements ServiceInstancesInterface<T>{
	private static final Logger logger = LoggerFactory
			.getLogger(ServiceInstances.class);
	private EnumMessageSource messageResource;
    private static final Locale LOCALE = XSBEnv.getLogLocale();
	
	/**
	 * Holds each name together with its instance; with natural ordering the TreeMap rejects null
	 * names with a NullPointerException.
	 */
	private Map<String, ServiceInfo<T>> serviceInfos = new TreeMap<String, ServiceInfo<T>>();

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.commons.plugin.ServiceInstancesInterface#setMessageResource(com.melrotra.dp.xsb.commons.context.EnumMessageSource)
	 */
	@Override
    public void setMessageResource(EnumMessageSource messageResource) {
		this.messageResource = messageResource;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.commons.plugin.ServiceInstancesInterface#addServiceInstance(java.lang.String, T)
	 */
	@Override
    public void addServiceInstance(String name, T svcInstance) {
		serviceInfos.put(name, new ServiceInfo<T>(name, svcInstance));
		
		@SuppressWarnings("unchecked")
		Class<? extends Object> clazz = (Class<? extends Object>) svcInstance.getClass();
		String serviceName = getServiceClassName(clazz);	
		logger.info(messageResource.getMessage(LOCALE, LogMessages.SERVICE_INSTANCE_ADDED, serviceName, name));
	}

    /**
     * Uses the first directly implemented interface as the service name and falls back to the
     * class name; a class implementing A and B reports A. Interfaces declared only on superclasses
     * are not considered.
     */
    protected static String getServiceClassName(Class<? extends Object> clazz) {
        String serviceName;
		if(clazz.getInterfaces().length != 0) {
			serviceName = clazz.getInterfaces()[0].getName();
		} else {
			serviceName = clazz.getName();
		}
        return serviceName;
    }

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.commons.plugin.ServiceInstancesInterface#removeServiceInstance(java.lang.String)
	 */
	@Override
	public T removeServiceInstance(String name) {
		// The name must be registered; otherwise serviceInfo is null and the next line throws a
		// NullPointerException.
		ServiceInfo<T> serviceInfo = serviceInfos.remove(name);
		@SuppressWarnings("unchecked")
		Class<? extends Object> clazz = (Class<? extends Object>) serviceInfo.getServiceInstance().getClass();
		String serviceName = getServiceClassName(clazz);
		logger.info(messageResource.getMessage(LOCALE, LogMessages.SERVICE_INSTANCE_REMOVED, serviceName, name));
		return serviceInfo.serviceInstance;
	}
	

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.commons.plugin.ServiceInstancesInterface#getSvcInstance(java.lang.String)
	 */
	@Override
    public T getSvcInstance(String name) {
        // Checking first makes an unknown name raise ServiceInstanceNotRegisteredException with a
        // localized message rather than a NullPointerException.
        if (!serviceInfos.containsKey(name)) {
            String message = messageResource.getMessage(LOCALE, LogMessages.SERVICE_INSTANCE_NOT_REGISTERED, name);
            throw new ServiceInstanceNotRegisteredException(message);
        }

        return serviceInfos.get(name).getServiceInstance();
    }

	@Override
	public String getSvcName(String name) {

		// Returns the stored name, which equals the argument; an unregistered name throws a
		// NullPointerException.
		return serviceInfos.get(name).getName();
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.commons.plugin.ServiceInstancesInterface#getAvailableSvcInstanceNames()
	 */
	@Override
    public Set<String> getAvailableSvcInstanceNames() {
		// Returns a live key view: later adds and removes show through it, and removing a key from
		// it removes that registration.
		return serviceInfos.keySet();
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.commons.plugin.ServiceInstancesInterface#getAvailableSvcInstances()
	 */
	@Override
    public List<T> getAvailableSvcInstances() {
		// Copies the instances into a new list in name order, so later registry changes do not
		// affect the returned list.
		Collection<ServiceInfo<T>> all = serviceInfos.values();
		List<T> allSvc = new ArrayList<>(all.size());
		Iterator<ServiceInfo<T>> i = all.iterator();
		while (i.hasNext()) {
			allSvc.add(i.next().getServiceInstance());
		}
		return allSvc;
	}
	
	/**
	 * Pairs a registered name with its instance.
	 */
	private static class ServiceInfo<T> {
		private String name;
		private T serviceInstance;
		
		public ServiceInfo(String name, T serviceInstance) {
			this.name = name;
			this.serviceInstance = serviceInstance;
		}

		public String getName() {
			return name;
		}

		public T getServiceInstance() {
			return serviceInstance;
		}

	}

}
