/*
 * Per-session store of vCenter objects, made on first use under a class-wide lock and kept as a
 * job session property so all steps share one instance. Each kind has its own key: VMs by uuid and
 * instance uuid, vApps by instance uuid, datastores by MOR, datacenters by node id and name,
 * folders by datacenter MOR and path, resource pools by parent MOR and name, and hosts by name.
 * Add and get build the same key from their arguments, and adding with an existing key replaces
 * the entry. vCenters are set as a whole map.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;

import java.util.HashMap;
import java.util.Map;

/**
 * The vCenter objects one run of a recovery job has looked up or made, kept in the job session (not
 * persisted): the steps find them here by the keys the job context keeps.
 */
public class VMwareContext {

	private static final String PROPERTY = "vmwareContext";

	/**
	 * Not final because setVMwareVCenters replaces the map.
	 */
	private Map<String, VMwareVCenter> vcenters = new HashMap<String, VMwareVCenter>();
	private final Map<String, VMwareHost> hosts = new HashMap<String, VMwareHost>();
	private final Map<String, VMwareVM> vms = new HashMap<String, VMwareVM>();
	private final Map<String, VMwareVApp> vApps = new HashMap<String, VMwareVApp>();
	private final Map<String, VMwareDatastore> datastores = new HashMap<String, VMwareDatastore>();
	private final Map<String, VMwareDatacenter> datacenters = new HashMap<String, VMwareDatacenter>();
	private final Map<String, VMwareFolder> folders = new HashMap<String, VMwareFolder>();
	private final Map<String, VMwareResourcePool> resourcePools = new HashMap<String, VMwareResourcePool>();

	/** The job session's context; the first call makes it. */
	public static synchronized VMwareContext get(JobsessionContext jc) {
		VMwareContext vc = (VMwareContext) jc.getProperty(PROPERTY);
		if (vc == null) {
			vc = new VMwareContext();
			jc.setProperty(PROPERTY, vc);
		}
		return vc;
	}

	/** The registered vCenters by their node id. */
	public void setVMwareVCenters(Map<String, VMwareVCenter> vcenters) {
		// Copies the map, so later changes to the caller's map do not show here.
		this.vcenters = new HashMap<String, VMwareVCenter>(vcenters);
	}

	public VMwareVCenter getVMwareVCenter(String nodeId) {
		return vcenters.get(nodeId);
	}

	public VMwareVCenter getVMwareVCenterByName(String name) {
		// Linear scan ignoring case; a null name matches nothing and gives null.
		for (VMwareVCenter vcenter : vcenters.values()) {
			if (vcenter.getName() != null && vcenter.getName().equalsIgnoreCase(name)) {
				return vcenter;
			}
		}
		return null;
	}

	public void addVMwareHost(VMwareHost host) {
		// Keyed by name alone, so a second host of the same name replaces the first.
		hosts.put(host.getName(), host);
	}

	public VMwareHost getVMwareHost(String name) {
		return hosts.get(name);
	}

	private static String vmKey(String uuid, String instanceUuid) {
		// uuid "u1" and instance uuid "i1" give "u1/i1"; a null part becomes the text "null".
		return uuid + "/" + instanceUuid;
	}

	public void addVMwareVM(VMwareVM vm) {
		vms.put(vmKey(vm.getUuid(), vm.getInstanceUuid()), vm);
	}

	public void removeVMwareVM(VMwareVM vm) {
		// Removal rebuilds the key from the VM's own ids, which must still equal those it was
		// added with.
		vms.remove(vmKey(vm.getUuid(), vm.getInstanceUuid()));
	}

	public VMwareVM getVMwareVM(String uuid, String instanceUuid) {
		return vms.get(vmKey(uuid, instanceUuid));
	}

	public void addVMwareVApp(VMwareVApp vApp) {
		vApps.put(vApp.getInstanceUuid(), vApp);
	}

	public void removeVMwareVApp(VMwareVApp vApp) {
		vApps.remove(vApp.getInstanceUuid());
	}

	public VMwareVApp getVMwareVApp(String instanceUuid) {
		return vApps.get(instanceUuid);
	}

	public void addVMwareDatastore(VMwareDatastore datastore) {
		datastores.put(datastore.getMor(), datastore);
	}

	public VMwareDatastore getVmwareDatastore(String mor) {
		return datastores.get(mor);
	}

	public void addVMwareDatacenter(String nodeId, VMwareDatacenter datacenter) {
		// Node "n1" and datacenter "DC" give "n1/DC"; lookup is case-sensitive, unlike the vCenter
		// name lookup.
		datacenters.put(nodeId + "/" + datacenter.getName(), datacenter);
	}

	public VMwareDatacenter getVmwareDatacenter(String nodeId, String name) {
		return datacenters.get(nodeId + "/" + name);
	}

	public void addVMwareFolder(VMwareDatacenter datacenter, String path, VMwareFolder folder) {
		// Keyed by the datacenter's MOR and the folder path, so equal paths in different
		// datacenters stay apart.
		folders.put(datacenter.getMor() + "/" + path, folder);
	}

	public VMwareFolder getVMwareFolder(VMwareDatacenter datacenter, String path) {
		return folders.get(datacenter.getMor() + "/" + path);
	}

	public void addVMwareResourcePool(String parentMor, VMwareResourcePool resourcePool) {
		// Keyed by the parent's MOR and the pool name, so equal pool names under different parents
		// stay apart.
		resourcePools.put(parentMor + "/" + resourcePool.getName(), resourcePool);
	}

	public VMwareResourcePool getVmwareResourcePool(String parentMor, String name) {
		return resourcePools.get(parentMor + "/" + name);
	}
}
