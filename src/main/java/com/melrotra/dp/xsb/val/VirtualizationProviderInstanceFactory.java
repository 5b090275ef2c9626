/*
 * Builds a provider for one back end from host, port, user, password and an attribute map;
 * NAME_PROPERTY holds a fixed property key string.
 */
package com.melrotra.dp.xsb.val;

import java.util.Map;

public interface VirtualizationProviderInstanceFactory {
	public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.virtualizationprovider.name";

	public VirtualizationProvider getVirtualizationProvider(String hostInfo, int port, String user, String password,
			Map<String, String> attributes);
}
