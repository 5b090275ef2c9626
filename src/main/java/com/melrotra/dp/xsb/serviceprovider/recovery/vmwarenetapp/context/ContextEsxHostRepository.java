/*
 * Keeps ESX hosts in a HashMap keyed by URI and converts that map to and from a map of
 * ContextEsxHost objects through ContextUtil, so the repository can be rebuilt from stored context
 * and written back. The lookups by name, by cluster membership and by the remote flag scan the map
 * values and return the first match, or null when none matches. When several hosts qualify,
 * HashMap iteration order decides which one is returned.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.EsxHost;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.EsxHostRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextEsxHostRepository implements ContextMapRepository<ContextEsxHost, EsxHost>, EsxHostRepository {

	private Map<String, EsxHost> esxHosts = new HashMap<String, EsxHost>();
	
	public ContextEsxHostRepository( ){ 
	}
	
	public ContextEsxHostRepository(Map<String, ContextEsxHost> esxHosts) {
		// Replaces the default empty map with the map converted from the context objects.
		this.esxHosts = getObjectMap(esxHosts);
	}
	
	public Map<String, EsxHost> getObjectMap(Map<String, ContextEsxHost> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextEsxHost> getContextMap() {
		return ContextUtil.getContextMap(esxHosts, ContextEsxHost.class);
	}

	@Override
	public Collection<EsxHost> getEsxHosts() {
		return esxHosts.values();
	}

	@Override
	public void addEsxHost(EsxHost esxHost) {
		// A host whose URI is already present replaces the earlier entry.
		esxHosts.put(esxHost.getUri(), esxHost);
	}

	@Override
	public EsxHost getEsxHost(String uri) {
		return esxHosts.get(uri);
	}
	
	@Override
	public EsxHost getEsxHostByName(String name) {
		for(EsxHost esxHost : getEsxHosts()) {
			// name must not be null; a null host name simply fails to match.
			if(name.equalsIgnoreCase(esxHost.getName())){
				return esxHost;
			}
		}
		return null;
	}

	@Override
	public EsxHost getEsxHostbyClusterEsxHost(EsxHost esxHost) {
		for(EsxHost ehost : getEsxHosts()) {
			// Returns the host whose cluster host URI list contains the given host's URI.
			if(ehost.getClusterHostUris().contains(esxHost.getUri())){
				return ehost;
			}
		}
		return null;
	}
	
	@Override
	public EsxHost getRemoteEsxHost() {
		for(EsxHost esxHost : getEsxHosts()) {
			if(esxHost.isRemote()){
				return esxHost;
			}
		}
		return null;
	}
	
}
