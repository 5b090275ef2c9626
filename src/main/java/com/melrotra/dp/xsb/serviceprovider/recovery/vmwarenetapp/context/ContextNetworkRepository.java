/*
 * Holds networks in a HashMap keyed by URI and converts between that map and a map of
 * ContextNetwork objects through ContextUtil. This lets the repository be rebuilt from stored
 * context or written back out.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Network;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.NetworkRepository;

import java.util.HashMap;
import java.util.Map;

public class ContextNetworkRepository implements ContextMapRepository<ContextNetwork, Network>, NetworkRepository{

	private Map<String, Network> networks = new HashMap<String, Network>();

	public ContextNetworkRepository() {
	}

	public ContextNetworkRepository(Map<String, ContextNetwork> networks) {
		// Replaces the default empty map with the map converted from the context objects.
		this.networks = getObjectMap(networks);
	}

	public Map<String, Network> getObjectMap(Map<String, ContextNetwork> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextNetwork> getContextMap() {
		return ContextUtil.getContextMap(networks, ContextNetwork.class);
	}

	@Override
	public Network getNetwork(String uri) {
		return networks.get(uri);
	}

	@Override
	public Network addNetwork(Network network) {
		// A network whose URI is already present replaces the old entry, and the instance passed
		// in is returned.
		networks.put(network.getUri(), network);
		return network;
	}
}
