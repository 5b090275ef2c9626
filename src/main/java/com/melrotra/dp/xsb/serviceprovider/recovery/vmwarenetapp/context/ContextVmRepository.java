/*
 * Keeps VMs in a HashMap keyed by URI, loaded from and saved to the ContextVM form through
 * ContextUtil. Lookups go by URI or MOR, and add and remove go by URI.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextMapRepository;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VM;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VmRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextVmRepository implements ContextMapRepository<ContextVM, VM>, VmRepository {

	private Map<String, VM> vms = new HashMap<String, VM>();
	
	public ContextVmRepository() {
		
	}

	public ContextVmRepository(Map<String, ContextVM> contextVMs) {
		vms = getObjectMap(contextVMs);
	}

	public Map<String, VM> getObjectMap(Map<String, ContextVM> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextVM> getContextMap() {
		return ContextUtil.getContextMap(vms, ContextVM.class);
	}

	@Override
	public Collection<VM> getVMs() {
		return vms.values();
	}
	
	@Override
	public List<VM> getVMsInOrder(){
		return ContextUtil.getSourcesInOrder(vms.values());
	}

	@Override
	public VM getVM(String uri) {
		return vms.get(uri);
	}

	/**
	 * Returns the first case-insensitive MOR match in HashMap order, or null if there is none. A
	 * stored VM whose MOR is null throws when the scan reaches it.
	 */
	@Override
	public VM getVmByOldMor(String oldMor) {
		for (VM vm : vms.values()) {
			if (vm.getMor().equalsIgnoreCase(oldMor)) {
				return vm;
			}
		}
		return null;
	}

	/**
	 * A VM with an existing URI replaces the stored one. The instance passed in is returned.
	 */
	@Override
	public VM addVM(VM vm) {
		vms.put(vm.getUri(), vm);
		return vm;
	}

	@Override
	public void removeVM(VM vm) {
		vms.remove(vm.getUri());
	}

}
