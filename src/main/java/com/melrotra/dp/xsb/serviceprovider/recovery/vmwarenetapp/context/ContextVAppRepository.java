/*
 * Holds VApps in memory, keyed by uri, with lookups by uri and by mor plus an ordered listing. The
 * whole map converts to and from ContextVApp form through ContextUtil for storage.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VApp;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VAppRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextVAppRepository implements ContextMapRepository<ContextVApp, VApp>, VAppRepository {

	private Map<String, VApp> vApps = new HashMap<String, VApp>();

	public ContextVAppRepository() {}

	public ContextVAppRepository(Map<String, ContextVApp> map) {
		vApps = getObjectMap(map);
	}

	public Map<String, VApp> getObjectMap(Map<String, ContextVApp> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextVApp> getContextMap() {
		return ContextUtil.getContextMap(vApps, ContextVApp.class);
	}
	
	@Override
	public Collection<VApp> getVApps() {
		return vApps.values();
	}

	@Override
	public List<VApp> getVAppsInOrder() {
		// Ordering is left entirely to ContextUtil.getSourcesInOrder, since the HashMap itself
		// keeps no order.
		return ContextUtil.getSourcesInOrder(vApps.values());
	}

	@Override
	public VApp getVApp(String uri) {
		return vApps.get(uri);
	}
	
	@Override
	public VApp getVAppByOldMor(String mor){
		
		// Linear, case-insensitive scan over all VApps. The first match in HashMap iteration order
		// is returned, or null when none matches.
		for(VApp vapp: vApps.values()){
			if(vapp.getMor().equalsIgnoreCase(mor))
				return vapp;
		}		
		return null;
		
	}

	@Override
	public VApp addVApp(VApp vApp) {
		// Keyed by uri, so adding a VApp whose uri is already present replaces the earlier one;
		// the same instance is returned.
		vApps.put(vApp.getUri(), vApp);
		return vApp;
	}

	@Override
	public void removeVApp(VApp vApp) {
		// Removal is by uri only, so a stored VApp with that uri is removed even if it is a
		// different instance.
		vApps.remove(vApp.getUri());
	}

}
