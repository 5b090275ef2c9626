/*
 * Spring component that turns a type name into a provider by looking up a registered instance
 * factory in the injected ServiceInstances registry and handing it the connection details.
 * getAvailableTypes returns the names that this same lookup draws from.
 */
package com.melrotra.dp.xsb.val.impl;

import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.val.VirtualizationProvider;
import com.melrotra.dp.xsb.val.VirtualizationProviderFactory;
import com.melrotra.dp.xsb.val.VirtualizationProviderInstanceFactory;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class VirtualizationProviderFactoryImpl implements VirtualizationProviderFactory {

	private ServiceInstances<VirtualizationProviderInstanceFactory>		vpInstanceFactories;

	/**
	 * Spring uses this single constructor to inject the registry of instance factories.
	 */
	VirtualizationProviderFactoryImpl(
			ServiceInstances<VirtualizationProviderInstanceFactory> vpInstanceFactories
	) {
		this.vpInstanceFactories = vpInstanceFactories;
	}

	@Override
	public Set<String> getAvailableTypes() {
		return vpInstanceFactories.getAvailableSvcInstanceNames();
	}

	@Override
	public VirtualizationProvider getVirtualizationProvider(
			String vpInstanceName, String hostInfo, int port,
			String user, String password,
			Map<String, String> attributes
	) {
		// The type argument serves as the service instance name for this lookup.
		VirtualizationProviderInstanceFactory hpiFactory =
				vpInstanceFactories.getSvcInstance(vpInstanceName);
		// Host, port, credentials and attributes pass through unchanged.
		VirtualizationProvider vp =
				hpiFactory.getVirtualizationProvider(
						hostInfo, port,
						user, password,
						attributes
				);
		return vp;
	}

}
