/*
 * Holds vCenter objects in a HashMap keyed by URI and answers lookups by URI or by the
 * local/remote flag. It is loaded from, and written back to, the ContextVCenter form through
 * ContextUtil.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VCenter;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VCenterRepository;

import java.util.HashMap;
import java.util.Map;

public class ContextVCenterRepository implements ContextMapRepository<ContextVCenter, VCenter>, VCenterRepository {
	
	private Map<String, VCenter> vcenters = new HashMap<String, VCenter>();
	
	public ContextVCenterRepository(){
	}

	/**
	 * A non-empty map wins, and cVCenter is then ignored. The single cVCenter is used only when
	 * the map is null or empty.
	 */
	public ContextVCenterRepository(ContextVCenter cVCenter, Map<String, ContextVCenter> contextVCenters){
		if(contextVCenters == null || contextVCenters.isEmpty()){
			if(cVCenter != null){
				addVCenter(cVCenter.toObject());
			} else {
				vcenters = getObjectMap(contextVCenters);
			}
		} else {
			vcenters = getObjectMap(contextVCenters);
		}
		
	}

	public Map<String, VCenter> getObjectMap(
			Map<String, ContextVCenter> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextVCenter> getContextMap() {
		return ContextUtil.getContextMap(vcenters, ContextVCenter.class);
	}
	
	/**
	 * Returns the first vCenter whose isRemote is false, or null if there is none. HashMap order
	 * is unspecified, so with several local entries the one returned is not fixed.
	 */
	@Override
	public VCenter getLocalVCenter() {
		for(VCenter vc : vcenters.values()) {
			if(!vc.isRemote()) {
				return vc;
			}
		}
		return null;
	}

	@Override
	public VCenter getRemoteVCenter() {
		for(VCenter vc : vcenters.values()) {
			if(vc.isRemote()) {
				return vc;
			}
		}
		return null;
	}
	
	/**
	 * A second vCenter with the same URI replaces the first.
	 */
	@Override
	public void addVCenter(VCenter vc){
		vcenters.put(vc.getUri(), vc);
	}

	@Override
	public VCenter getVCenter(String uri) {
		return vcenters.get(uri);
	}
}
