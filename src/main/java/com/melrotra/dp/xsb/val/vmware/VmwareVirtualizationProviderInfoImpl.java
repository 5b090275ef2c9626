/*
 * Holds the name, type, host and user given to the constructor, which cannot change afterwards,
 * plus a map of provider attributes that starts empty.
 */
package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VirtualizationProviderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What a VMware virtualization provider is connected to: its name and type, the host and the user.
 */
public class VmwareVirtualizationProviderInfoImpl implements VirtualizationProviderInfo {

	private final String name;
	private final String type;
	private final String host;
	private final String user;
	private final Map<String, Object> providerAttributes = new HashMap<String, Object>();

	public VmwareVirtualizationProviderInfoImpl(String name, String type, String host, String user) {
		this.name = name;
		this.type = type;
		this.host = host;
		this.user = user;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public Map<String, Object> getProviderAttributes() {
		// Returns the map itself, not a copy, so callers add or change attributes by writing into
		// it.
		return providerAttributes;
	}
}
