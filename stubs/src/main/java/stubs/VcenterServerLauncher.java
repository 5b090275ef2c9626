/*
 * Imitates a vCenter server from memory. The HTTP handler parses each SOAP body with dom4j and
 * checks the session cookie. Holding the launcher's lock, it dispatches on the call's element name
 * in answer, which reads or changes the Mo objects of the inventory map and writes the result
 * through reply. Tasks are Task objects in that same map, and the client reads their TaskInfo back
 * through property retrieval; only clones are left running, to be finished later by advance. Guest
 * operations go to VcenterGuestOperations, and VcenterDatastoreFiles reaches datastore files here
 * through signedIn, storeFile and datastoreFile. Unlike vCenter, nothing persists: each new
 * instance starts from the same fixed inventory, and the counter next numbers its filters, views,
 * tasks, snapshots and new VMs and datastores.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.Description;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.HostNetworkInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.ObjectUpdateKind;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.UserSession;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.ws.Argument;
import com.vmware.vim25.ws.XmlGen;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stands in for a vCenter server, which commands the ESX hosts and their virtual machines and is not
 * rebuilt here. It answers, over http at /sdk, the vim25 SOAP calls that the vSphere provider makes
 * through vijava (service content, login and logout, current time, property retrieval with traversal
 * specs, property filters and their updates, search by uuid, and the snapshot and reconfigure tasks),
 * and those a recovery makes (NFS datastores mounted and removed, VMs registered from their .vmx files,
 * powered on and off, unregistered and destroyed) and a VM backup (a disk's allocated areas, the VM cloned by a task that
 * runs while it copies and can be cancelled; the datastore files through VcenterDatastoreFiles) from an inventory it holds in memory and changes:
 * one datacenter with a cluster, a host, a datastore, a network, two VMs, a resource pool holding an empty vApp,
 * and an empty datastore cluster. The SOAP shapes are vijava's own: requests are read and answers
 * written with its XML binding. Its address (vcenter.host:vcenter.port, 127.0.0.1:8443) and sign-in
 * (vcenter.user, vcenter.password) are system properties; a user registers that address with SSL off.
 * vcenter.datastore1.nfs (host:path) makes datastore1 the NFS export at that path of that file server.
 */
public class VcenterServerLauncher {

	/** A managed object: its type and its properties, vim25 data objects or references. */
	static final class Mo {
		final String type;
		final Map<String, Object> props = new LinkedHashMap<String, Object>();

		Mo(String type) {
			this.type = type;
		}
	}

	private static final Map<String, String> SUPERTYPES = new HashMap<String, String>();
	static {
		SUPERTYPES.put("ClusterComputeResource", "ComputeResource");
		SUPERTYPES.put("VirtualApp", "ResourcePool");
		SUPERTYPES.put("DistributedVirtualPortgroup", "Network");
		SUPERTYPES.put("StoragePod", "Folder");
		for (String t : new String[] { "ComputeResource", "ResourcePool", "Network", "Folder", "Datacenter", "HostSystem",
				"VirtualMachine", "Datastore" }) {
			SUPERTYPES.put(t, "ManagedEntity");
		}
	}

	private final Map<String, Mo> inventory = new ConcurrentHashMap<String, Mo>();
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	/** The uuids set on disk files (by datastore path); a file not set has the uuid of the disk it was cloned from. */
	private final Map<String, String> diskUuids = new ConcurrentHashMap<String, String>();
	/** The VMs destroyed, by id: their files are gone from their datastore, but the clones of its volume taken before hold them. */
	private final Map<String, Mo> destroyed = new ConcurrentHashMap<String, Mo>();
	private final Map<String, PropertyFilterSpec> filters = new ConcurrentHashMap<String, PropertyFilterSpec>();
	/** The files written to the datastores (by datastore path), through the datastore file service. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** The tasks still running (a VM's clone), by id: when each started and ends, and its work, done at its end. */
	private final Map<String, Object[]> running = new ConcurrentHashMap<String, Object[]>();
	/** The bytes a clone copies a second. */
	private static final long CLONE_RATE = 2L << 30;
	private final String user;
	private final String password;
	private int next = 100;
	private HttpServer server;
	private final VcenterGuestOperations guestOperations = new VcenterGuestOperations(System.getProperty("vcenter.guest.user", "root"),
			System.getProperty("vcenter.guest.password", "vmware"));

	public VcenterServerLauncher(String user, String password) {
		this.user = user;
		this.password = password;
		buildInventory();
	}

	/** Makes datastore1 the NFS export at that path of that file server instead of a local VMFS disk. */
	public void nfsDatastore(String remoteHost, String remotePath) {
		nas(inventory.get("datastore-11"), "NFS", remoteHost, remotePath);
	}

	/** Makes the datastore an NFS export of that type (NFS, NFS41) of that file server, mounted by the host. */
	private static void nas(Mo ds, String type, String remoteHost, String remotePath) {
		String name = (String) ds.props.get("name");
		DatastoreSummary summary = (DatastoreSummary) ds.props.get("summary");
		summary.setType(type);
		String volume = "/vmfs/volumes/" + Integer.toHexString((remoteHost + remotePath).hashCode());
		summary.setUrl("ds://" + volume + "/");
		((DatastoreHostMount[]) ds.props.get("host"))[0].getMountInfo().setPath(volume);
		com.vmware.vim25.HostNasVolume nas = new com.vmware.vim25.HostNasVolume();
		nas.setName(name);
		nas.setType(type);
		nas.setRemoteHost(remoteHost);
		nas.setRemotePath(remotePath);
		nas.setCapacity(summary.getCapacity());
		com.vmware.vim25.NasDatastoreInfo info = new com.vmware.vim25.NasDatastoreInfo();
		info.setName(name);
		info.setUrl(summary.getUrl());
		info.setFreeSpace(summary.getFreeSpace());
		info.setNas(nas);
		ds.props.put("info", info);
	}

	public static void main(String[] args) throws IOException {
		VcenterServerLauncher vcenter = new VcenterServerLauncher(System.getProperty("vcenter.user", "administrator@vsphere.local"),
				System.getProperty("vcenter.password", "vmware"));
		String nfs = System.getProperty("vcenter.datastore1.nfs");
		if (nfs != null) {
			vcenter.nfsDatastore(nfs.substring(0, nfs.indexOf(':')), nfs.substring(nfs.indexOf(':') + 1));
		}
		int port = vcenter.start(System.getProperty("vcenter.host", "127.0.0.1"), Integer.getInteger("vcenter.port", 8443));
		System.out.println("vCenter stand-in listening on http port " + port);
	}

	/** Starts serving; returns the port (a free one for port 0). */
	public int start(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/sdk", this::handle);
		server.createContext("/guestFile", guestOperations::handleTransfer);
		server.start();
		VcenterDatastoreFiles.serve(this, host);
		int bound = server.getAddress().getPort();
		// Each address is another vCenter, with its own instance uuid.
		((ServiceContent) inventory.get("ServiceInstance").props.get("content")).getAbout()
				.setInstanceUuid(UUID.nameUUIDFromBytes(("vcenter@" + host + ":" + bound).getBytes(StandardCharsets.UTF_8)).toString());
		return bound;
	}

	public void stop() {
		server.stop(0);
		VcenterDatastoreFiles.leave(this);
	}

	// ---- inventory

	private static ManagedObjectReference mor(String type, String id) {
		ManagedObjectReference mor = new ManagedObjectReference();
		mor.setType(type);
		mor.set_value(id);
		return mor;
	}

	private ManagedObjectReference ref(String id) {
		return mor(inventory.get(id).type, id);
	}

	private Mo add(String id, String type, String name, String parent) {
		Mo mo = new Mo(type);
		if (name != null) {
			mo.props.put("name", name);
			mo.props.put("overallStatus", ManagedEntityStatus.green);
		}
		if (parent != null) {
			mo.props.put("parent", ref(parent));
		}
		inventory.put(id, mo);
		return mo;
	}

	private ManagedObjectReference[] refs(String... ids) {
		ManagedObjectReference[] refs = new ManagedObjectReference[ids.length];
		for (int i = 0; i < ids.length; i++) {
			refs[i] = ref(ids[i]);
		}
		return refs;
	}

	private void buildInventory() {
		add("ServiceInstance", "ServiceInstance", null, null);
		add("propertyCollector", "PropertyCollector", null, null);
		add("SessionManager", "SessionManager", null, null);
		add("SearchIndex", "SearchIndex", null, null);
		add("ViewManager", "ViewManager", null, null);
		add("group-d1", "Folder", "Datacenters", null);
		add("datacenter-2", "Datacenter", "DC1", "group-d1");
		add("group-v3", "Folder", "vm", "datacenter-2");
		add("group-h4", "Folder", "host", "datacenter-2");
		add("group-s5", "Folder", "datastore", "datacenter-2");
		add("group-n6", "Folder", "network", "datacenter-2");
		add("domain-c7", "ClusterComputeResource", "Cluster1", "group-h4");
		add("resgroup-8", "ResourcePool", "Resources", "domain-c7");
		add("host-9", "HostSystem", "esx1.example.local", "domain-c7");
		add("datastore-11", "Datastore", "datastore1", "group-s5");
		add("network-12", "Network", "VM Network", "group-n6");
		add("vm-21", "VirtualMachine", "web01", "group-v3");
		add("vm-22", "VirtualMachine", "db01", "group-v3");
		add("resgroup-30", "ResourcePool", "Pool1", "resgroup-8");
		add("resgroup-v31", "VirtualApp", "vApp1", "resgroup-30");
		add("group-p32", "StoragePod", "DatastoreCluster1", "group-s5");

		inventory.get("group-d1").props.put("childEntity", refs("datacenter-2"));
		inventory.get("group-d1").props.put("childType", new String[] { "Folder", "Datacenter" });
		Mo dc = inventory.get("datacenter-2");
		dc.props.put("vmFolder", ref("group-v3"));
		dc.props.put("hostFolder", ref("group-h4"));
		dc.props.put("datastoreFolder", ref("group-s5"));
		dc.props.put("networkFolder", ref("group-n6"));
		dc.props.put("datastore", refs("datastore-11"));
		dc.props.put("network", refs("network-12"));
		folder("group-v3", new String[] { "Folder", "VirtualMachine", "VirtualApp" }, "vm-21", "vm-22", "resgroup-v31");
		folder("group-h4", new String[] { "Folder", "ComputeResource" }, "domain-c7");
		folder("group-s5", new String[] { "Folder", "Datastore", "StoragePod" }, "datastore-11", "group-p32");
		folder("group-n6", new String[] { "Folder", "Network", "DistributedVirtualSwitch" }, "network-12");

		Mo cluster = inventory.get("domain-c7");
		cluster.props.put("host", refs("host-9"));
		cluster.props.put("resourcePool", ref("resgroup-8"));
		cluster.props.put("datastore", refs("datastore-11"));
		cluster.props.put("network", refs("network-12"));
		Mo pool = inventory.get("resgroup-8");
		pool.props.put("vm", refs("vm-21", "vm-22"));
		pool.props.put("resourcePool", refs("resgroup-30"));
		pool.props.put("owner", ref("domain-c7"));
		// A resource pool Pool1 in it holding an empty vApp vApp1 (shown in the VM folder), and an empty datastore cluster.
		Mo pool1 = inventory.get("resgroup-30");
		pool1.props.put("vm", new ManagedObjectReference[0]);
		pool1.props.put("resourcePool", refs("resgroup-v31"));
		pool1.props.put("owner", ref("domain-c7"));
		Mo vapp = inventory.get("resgroup-v31");
		vapp.props.put("vm", new ManagedObjectReference[0]);
		vapp.props.put("resourcePool", new ManagedObjectReference[0]);
		vapp.props.put("datastore", new ManagedObjectReference[0]);
		vapp.props.put("owner", ref("domain-c7"));
		vapp.props.put("parentFolder", ref("group-v3"));
		com.vmware.vim25.VirtualAppSummary vappSummary = new com.vmware.vim25.VirtualAppSummary();
		vappSummary.setVAppState(com.vmware.vim25.VirtualAppVAppState.stopped);
		vapp.props.put("summary", vappSummary);
		com.vmware.vim25.VAppConfigInfo vappConfig = new com.vmware.vim25.VAppConfigInfo();
		vappConfig.setInstanceUuid("52a1b2c3-0000-0000-0000-000000000031");
		vapp.props.put("vAppConfig", vappConfig);
		Mo pod = inventory.get("group-p32");
		pod.props.put("childType", new String[] { "Datastore" });
		pod.props.put("childEntity", new ManagedObjectReference[0]);
		com.vmware.vim25.StoragePodSummary podSummary = new com.vmware.vim25.StoragePodSummary();
		podSummary.setName("DatastoreCluster1");
		pod.props.put("summary", podSummary);

		Mo host = inventory.get("host-9");
		host.props.put("vm", refs("vm-21", "vm-22"));
		host.props.put("datastore", refs("datastore-11"));
		host.props.put("network", refs("network-12"));
		com.vmware.vim25.HostConfigInfo hostConfig = new com.vmware.vim25.HostConfigInfo();
		AboutInfo product = about("HostAgent", "VMware ESXi 6.0.0", null);
		hostConfig.setProduct(product);
		HostNetworkInfo network = new HostNetworkInfo();
		com.vmware.vim25.HostDnsConfig dns = new com.vmware.vim25.HostDnsConfig();
		dns.setDhcp(false);
		dns.setHostName("esx1");
		dns.setDomainName("example.local");
		network.setDnsConfig(dns);
		com.vmware.vim25.HostVirtualNic vmk = new com.vmware.vim25.HostVirtualNic();
		vmk.setDevice("vmk0");
		com.vmware.vim25.HostVirtualNicSpec vmkSpec = new com.vmware.vim25.HostVirtualNicSpec();
		com.vmware.vim25.HostIpConfig ip = new com.vmware.vim25.HostIpConfig();
		ip.setDhcp(false);
		ip.setIpAddress("192.168.10.11");
		ip.setSubnetMask("255.255.255.0");
		vmkSpec.setIp(ip);
		vmk.setSpec(vmkSpec);
		network.setVnic(new com.vmware.vim25.HostVirtualNic[] { vmk });
		hostConfig.setNetwork(network);
		host.props.put("config", hostConfig);
		com.vmware.vim25.HostRuntimeInfo hostRuntime = new com.vmware.vim25.HostRuntimeInfo();
		hostRuntime.setConnectionState(HostSystemConnectionState.connected);
		hostRuntime.setPowerState(com.vmware.vim25.HostSystemPowerState.poweredOn);
		host.props.put("runtime", hostRuntime);
		com.vmware.vim25.HostListSummary hostSummary = new com.vmware.vim25.HostListSummary();
		hostSummary.setHost(ref("host-9"));
		com.vmware.vim25.HostConfigSummary hostConfigSummary = new com.vmware.vim25.HostConfigSummary();
		hostConfigSummary.setName("esx1.example.local");
		hostConfigSummary.setPort(443);
		hostConfigSummary.setProduct(product);
		hostConfigSummary.setVmotionEnabled(false);
		hostSummary.setConfig(hostConfigSummary);
		com.vmware.vim25.HostHardwareSummary hardware = new com.vmware.vim25.HostHardwareSummary();
		hardware.setVendor("Stand-in");
		hardware.setModel("Virtual host");
		hardware.setUuid("4c4c4544-0000-0000-0000-000000000009");
		hardware.setMemorySize(64L << 30);
		hardware.setCpuModel("Virtual CPU");
		hardware.setCpuMhz(2400);
		hardware.setNumCpuPkgs((short) 2);
		hardware.setNumCpuCores((short) 16);
		hardware.setNumCpuThreads((short) 32);
		hardware.setNumNics(2);
		hardware.setNumHBAs(1);
		hostSummary.setHardware(hardware);
		hostSummary.setRuntime(hostRuntime);
		hostSummary.setOverallStatus(ManagedEntityStatus.green);
		hostSummary.setRebootRequired(false);
		host.props.put("summary", hostSummary);
		// One local disk, the extent of datastore1, on adapter vmhba1, seen by the host and by its storage system.
		com.vmware.vim25.HostScsiDisk lun = new com.vmware.vim25.HostScsiDisk();
		lun.setKey("key-vim.host.ScsiDisk-0000000000766d686261313a303a30");
		lun.setUuid("0000000000766d686261313a303a30");
		lun.setCanonicalName("mpx.vmhba1:C0:T0:L0");
		lun.setDeviceName("/vmfs/devices/disks/mpx.vmhba1:C0:T0:L0");
		lun.setDeviceType("disk");
		lun.setLunType("disk");
		lun.setVendor("Stand-in");
		lun.setModel("Virtual disk");
		lun.setDisplayName("Local Stand-in Disk (mpx.vmhba1:C0:T0:L0)");
		lun.setOperationalState(new String[] { "ok" });
		com.vmware.vim25.HostDiskDimensionsLba capacity = new com.vmware.vim25.HostDiskDimensionsLba();
		capacity.setBlockSize(512);
		capacity.setBlock((500L << 30) / 512);
		lun.setCapacity(capacity);
		lun.setDevicePath("/vmfs/devices/disks/mpx.vmhba1:C0:T0:L0");
		lun.setSsd(false);
		com.vmware.vim25.HostScsiTopologyLun topologyLun = new com.vmware.vim25.HostScsiTopologyLun();
		topologyLun.setKey("key-vim.host.ScsiTopology.Lun-0000000000766d686261313a303a30");
		topologyLun.setLun(0);
		topologyLun.setScsiLun(lun.getKey());
		com.vmware.vim25.HostScsiTopologyTarget target = new com.vmware.vim25.HostScsiTopologyTarget();
		target.setKey("key-vim.host.ScsiTopology.Target-vmhba1:0:0");
		target.setTarget(0);
		target.setLun(new com.vmware.vim25.HostScsiTopologyLun[] { topologyLun });
		target.setTransport(new com.vmware.vim25.HostParallelScsiTargetTransport());
		com.vmware.vim25.HostScsiTopologyInterface adapter = new com.vmware.vim25.HostScsiTopologyInterface();
		adapter.setKey("key-vim.host.ScsiTopology.Interface-vmhba1");
		adapter.setAdapter("key-vim.host.BlockHba-vmhba1");
		adapter.setTarget(new com.vmware.vim25.HostScsiTopologyTarget[] { target });
		com.vmware.vim25.HostScsiTopology topology = new com.vmware.vim25.HostScsiTopology();
		topology.setAdapter(new com.vmware.vim25.HostScsiTopologyInterface[] { adapter });
		com.vmware.vim25.HostStorageDeviceInfo storageDevice = new com.vmware.vim25.HostStorageDeviceInfo();
		storageDevice.setScsiLun(new com.vmware.vim25.ScsiLun[] { lun });
		storageDevice.setScsiTopology(topology);
		hostConfig.setStorageDevice(storageDevice);
		add("storageSystem-9", "HostStorageSystem", null, null).props.put("storageDeviceInfo", storageDevice);
		com.vmware.vim25.HostConfigManager configManager = new com.vmware.vim25.HostConfigManager();
		configManager.setStorageSystem(ref("storageSystem-9"));
		add("datastoreSystem-9", "HostDatastoreSystem", null, null).props.put("datastore", refs("datastore-11"));
		configManager.setDatastoreSystem(ref("datastoreSystem-9"));
		host.props.put("configManager", configManager);

		datastore("datastore-11", "datastore1", "5a1b2c3d-datastore1");
		inventory.get("datastore-11").props.put("vm", refs("vm-21", "vm-22"));

		Mo net = inventory.get("network-12");
		net.props.put("host", refs("host-9"));
		net.props.put("vm", refs("vm-21", "vm-22"));
		com.vmware.vim25.NetworkSummary netSummary = new com.vmware.vim25.NetworkSummary();
		netSummary.setNetwork(ref("network-12"));
		netSummary.setName("VM Network");
		netSummary.setAccessible(true);
		net.props.put("summary", netSummary);

		vm("vm-21", "web01", "4210a1b2-0000-0000-0000-000000000021", "ubuntu64Guest", "Ubuntu Linux (64-bit)");
		vm("vm-22", "db01", "4210a1b2-0000-0000-0000-000000000022", "windows9Server64Guest", "Microsoft Windows Server 2016 (64-bit)");

		ServiceContent content = new ServiceContent();
		content.setRootFolder(ref("group-d1"));
		content.setPropertyCollector(ref("propertyCollector"));
		content.setSessionManager(ref("SessionManager"));
		content.setSearchIndex(ref("SearchIndex"));
		content.setViewManager(ref("ViewManager"));
		add("virtualDiskManager", "VirtualDiskManager", null, null);
		content.setVirtualDiskManager(ref("virtualDiskManager"));
		add("guestOperationsProcessManager", "GuestProcessManager", null, null);
		add("guestOperationsFileManager", "GuestFileManager", null, null);
		Mo guestOperationsManager = add("guestOperationsManager", "GuestOperationsManager", null, null);
		guestOperationsManager.props.put("processManager", ref("guestOperationsProcessManager"));
		guestOperationsManager.props.put("fileManager", ref("guestOperationsFileManager"));
		content.setGuestOperationsManager(ref("guestOperationsManager"));
		content.setAbout(about("VirtualCenter", "VMware vCenter Server 6.0.0", null));
		inventory.get("ServiceInstance").props.put("content", content);
	}

	/** A datastore of the host, with its summary, its mount on the host, its info and its browser; a local VMFS disk until made NFS. */
	private void datastore(String id, String name, String volume) {
		Mo ds = inventory.get(id);
		DatastoreSummary summary = new DatastoreSummary();
		summary.setDatastore(ref(id));
		summary.setName(name);
		summary.setUrl("ds:///vmfs/volumes/" + volume + "/");
		summary.setCapacity(500L << 30);
		summary.setFreeSpace(320L << 30);
		summary.setType("VMFS");
		summary.setAccessible(true);
		summary.setMultipleHostAccess(false);
		ds.props.put("summary", summary);
		DatastoreHostMount mount = new DatastoreHostMount();
		mount.setKey(ref("host-9"));
		HostMountInfo mountInfo = new HostMountInfo();
		mountInfo.setPath("/vmfs/volumes/" + volume);
		mountInfo.setAccessMode("readWrite");
		mountInfo.setMounted(true);
		mountInfo.setAccessible(true);
		mount.setMountInfo(mountInfo);
		ds.props.put("host", new DatastoreHostMount[] { mount });
		ds.props.put("vm", new ManagedObjectReference[0]);
		com.vmware.vim25.DatastoreInfo info = new com.vmware.vim25.DatastoreInfo();
		info.setName(name);
		info.setUrl(summary.getUrl());
		info.setFreeSpace(summary.getFreeSpace());
		ds.props.put("info", info);
		add("datastoreBrowser-" + id.substring(10), "HostDatastoreBrowser", null, null).props.put("datastore", refs(id));
		ds.props.put("browser", ref("datastoreBrowser-" + id.substring(10)));
	}

	private static AboutInfo about(String apiType, String fullName, String instanceUuid) {
		AboutInfo about = new AboutInfo();
		about.setName(apiType.equals("VirtualCenter") ? "VMware vCenter Server" : "VMware ESXi");
		about.setFullName(fullName);
		about.setVendor("VMware, Inc.");
		about.setVersion("6.0.0");
		about.setBuild("3634793");
		about.setOsType("linux-x64");
		about.setProductLineId(apiType.equals("VirtualCenter") ? "vpx" : "embeddedEsx");
		about.setApiType(apiType);
		about.setApiVersion("6.0");
		about.setInstanceUuid(instanceUuid);
		about.setLocaleVersion("INTL");
		about.setLocaleBuild("000");
		return about;
	}

	private void folder(String id, String[] childType, String... children) {
		inventory.get(id).props.put("childType", childType);
		inventory.get(id).props.put("childEntity", refs(children));
	}

	private void vm(String id, String name, String uuid, String guestId, String guestFullName) {
		Mo vm = inventory.get(id);
		VirtualMachineConfigInfo config = new VirtualMachineConfigInfo();
		config.setName(name);
		config.setUuid(uuid);
		config.setInstanceUuid("5010" + uuid.substring(4));
		config.setGuestId(guestId);
		config.setGuestFullName(guestFullName);
		config.setTemplate(false);
		config.setVersion("vmx-11");
		config.setChangeTrackingEnabled(false);
		VirtualDisk disk = new VirtualDisk();
		disk.setKey(2000);
		disk.setControllerKey(1000);
		disk.setUnitNumber(0);
		disk.setCapacityInKB(16L << 20);
		disk.setCapacityInBytes(16L << 30);
		VirtualDiskFlatVer2BackingInfo backing = new VirtualDiskFlatVer2BackingInfo();
		backing.setFileName("[datastore1] " + name + "/" + name + ".vmdk");
		backing.setDatastore(ref("datastore-11"));
		backing.setDiskMode("persistent");
		backing.setThinProvisioned(true);
		backing.setUuid("6000C29" + uuid.substring(8).replace("-", ""));
		disk.setBacking(backing);
		disk.setDeviceInfo(description("Hard disk 1"));
		VirtualE1000 nic = new VirtualE1000();
		nic.setKey(4000);
		nic.setControllerKey(100);
		nic.setUnitNumber(7);
		nic.setMacAddress("00:50:56:a1:00:" + id.substring(3));
		nic.setAddressType("assigned");
		nic.setWakeOnLanEnabled(true);
		VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
		nicBacking.setDeviceName("VM Network");
		nicBacking.setNetwork(ref("network-12"));
		nic.setBacking(nicBacking);
		com.vmware.vim25.VirtualDeviceConnectInfo connectable = new com.vmware.vim25.VirtualDeviceConnectInfo();
		connectable.setConnected(true);
		connectable.setStartConnected(true);
		connectable.setAllowGuestControl(true);
		nic.setConnectable(connectable);
		nic.setDeviceInfo(description("Network adapter 1"));
		// The SCSI controller that the disk is on (its controller key), bus 0.
		com.vmware.vim25.VirtualLsiLogicController scsi = new com.vmware.vim25.VirtualLsiLogicController();
		scsi.setKey(1000);
		scsi.setBusNumber(0);
		scsi.setDevice(new int[] { 2000 });
		scsi.setSharedBus(com.vmware.vim25.VirtualSCSISharing.noSharing);
		scsi.setScsiCtlrUnitNumber(7);
		scsi.setDeviceInfo(description("SCSI controller 0"));
		VirtualHardware hardware = new VirtualHardware();
		hardware.setNumCPU(2);
		hardware.setMemoryMB(4096);
		hardware.setDevice(new VirtualDevice[] { disk, nic, scsi });
		config.setHardware(hardware);
		com.vmware.vim25.VirtualMachineFileInfo configFiles = new com.vmware.vim25.VirtualMachineFileInfo();
		configFiles.setVmPathName("[datastore1] " + name + "/" + name + ".vmx");
		config.setFiles(configFiles);
		vm.props.put("config", config);
		VirtualMachineRuntimeInfo runtime = new VirtualMachineRuntimeInfo();
		runtime.setHost(ref("host-9"));
		runtime.setPowerState(com.vmware.vim25.VirtualMachinePowerState.poweredOn);
		vm.props.put("runtime", runtime);
		vm.props.put("resourcePool", ref("resgroup-8"));
		vm.props.put("datastore", refs("datastore-11"));
		vm.props.put("network", refs("network-12"));
		// The VM's files on its datastore (its configuration, disk and swap file), as its layout lists them.
		com.vmware.vim25.VirtualMachineFileLayoutEx layoutEx = new com.vmware.vim25.VirtualMachineFileLayoutEx();
		String[][] files = { { name + ".vmx", "config" }, { name + ".vmdk", "diskDescriptor" }, { name + ".vswp", "swap" } };
		com.vmware.vim25.VirtualMachineFileLayoutExFileInfo[] fileInfos = new com.vmware.vim25.VirtualMachineFileLayoutExFileInfo[files.length];
		for (int i = 0; i < files.length; i++) {
			fileInfos[i] = new com.vmware.vim25.VirtualMachineFileLayoutExFileInfo();
			fileInfos[i].setKey(i);
			fileInfos[i].setName("[datastore1] " + name + "/" + files[i][0]);
			fileInfos[i].setType(files[i][1]);
			fileInfos[i].setSize(1024L);
		}
		layoutEx.setFile(fileInfos);
		layoutEx.setTimestamp(java.util.Calendar.getInstance());
		vm.props.put("layoutEx", layoutEx);
		layout(vm, config);
		com.vmware.vim25.GuestInfo guest = new com.vmware.vim25.GuestInfo();
		guest.setGuestId(guestId);
		guest.setGuestFullName(guestFullName);
		guest.setHostName(name + ".example.local");
		// The guest's NIC with the static address the guest system has set.
		com.vmware.vim25.GuestNicInfo guestNic = new com.vmware.vim25.GuestNicInfo();
		guestNic.setMacAddress(nic.getMacAddress());
		guestNic.setConnected(true);
		guestNic.setNetwork("VM Network");
		com.vmware.vim25.NetIpConfigInfoIpAddress address = new com.vmware.vim25.NetIpConfigInfoIpAddress();
		address.setIpAddress("192.168.20." + Integer.parseInt(id.substring(3)));
		address.setPrefixLength(24);
		address.setOrigin("manual");
		guestNic.setIpConfig(new com.vmware.vim25.NetIpConfigInfo());
		guestNic.getIpConfig().setIpAddress(new com.vmware.vim25.NetIpConfigInfoIpAddress[] { address });
		guest.setNet(new com.vmware.vim25.GuestNicInfo[] { guestNic });
		vm.props.put("guest", guest);
		com.vmware.vim25.VirtualMachineSummary summary = new com.vmware.vim25.VirtualMachineSummary();
		summary.setVm(ref(id));
		summary.setRuntime(runtime);
		com.vmware.vim25.VirtualMachineConfigSummary configSummary = new com.vmware.vim25.VirtualMachineConfigSummary();
		configSummary.setName(name);
		configSummary.setTemplate(false);
		configSummary.setVmPathName("[datastore1] " + name + "/" + name + ".vmx");
		configSummary.setMemorySizeMB(4096);
		configSummary.setNumCpu(2);
		configSummary.setNumEthernetCards(1);
		configSummary.setNumVirtualDisks(1);
		configSummary.setUuid(uuid);
		configSummary.setInstanceUuid(config.getInstanceUuid());
		configSummary.setGuestId(guestId);
		configSummary.setGuestFullName(guestFullName);
		summary.setConfig(configSummary);
		com.vmware.vim25.VirtualMachineGuestSummary guestSummary = new com.vmware.vim25.VirtualMachineGuestSummary();
		guestSummary.setGuestId(guestId);
		guestSummary.setGuestFullName(guestFullName);
		guestSummary.setHostName(guest.getHostName());
		summary.setGuest(guestSummary);
		com.vmware.vim25.VirtualMachineQuickStats stats = new com.vmware.vim25.VirtualMachineQuickStats();
		stats.setOverallCpuUsage(100);
		stats.setGuestMemoryUsage(1024);
		summary.setQuickStats(stats);
		com.vmware.vim25.VirtualMachineStorageSummary storage = new com.vmware.vim25.VirtualMachineStorageSummary();
		storage.setCommitted(8L << 30);
		storage.setUncommitted(8L << 30);
		storage.setUnshared(8L << 30);
		storage.setTimestamp(Calendar.getInstance());
		summary.setStorage(storage);
		summary.setOverallStatus(ManagedEntityStatus.green);
		vm.props.put("summary", summary);
		// What the VM takes of its datastore.
		com.vmware.vim25.VirtualMachineUsageOnDatastore usage = new com.vmware.vim25.VirtualMachineUsageOnDatastore();
		usage.setDatastore(ref("datastore-11"));
		usage.setCommitted(storage.getCommitted());
		usage.setUncommitted(storage.getUncommitted());
		usage.setUnshared(storage.getUnshared());
		com.vmware.vim25.VirtualMachineStorageInfo storageInfo = new com.vmware.vim25.VirtualMachineStorageInfo();
		storageInfo.setPerDatastoreUsage(new com.vmware.vim25.VirtualMachineUsageOnDatastore[] { usage });
		storageInfo.setTimestamp(Calendar.getInstance());
		vm.props.put("storage", storageInfo);
	}

	/** The VM's disk layout: each disk's key and its file. */
	private static void layout(Mo vm, VirtualMachineConfigInfo config) {
		List<com.vmware.vim25.VirtualMachineFileLayoutDiskLayout> disks = new ArrayList<com.vmware.vim25.VirtualMachineFileLayoutDiskLayout>();
		for (VirtualDevice device : config.getHardware().getDevice()) {
			if (device instanceof VirtualDisk && device.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
				com.vmware.vim25.VirtualMachineFileLayoutDiskLayout disk = new com.vmware.vim25.VirtualMachineFileLayoutDiskLayout();
				disk.setKey(device.getKey());
				disk.setDiskFile(new String[] { ((VirtualDiskFlatVer2BackingInfo) device.getBacking()).getFileName() });
				disks.add(disk);
			}
		}
		com.vmware.vim25.VirtualMachineFileLayout layout = new com.vmware.vim25.VirtualMachineFileLayout();
		layout.setConfigFile(new String[] { config.getFiles().getVmPathName() });
		layout.setDisk(disks.toArray(new com.vmware.vim25.VirtualMachineFileLayoutDiskLayout[0]));
		vm.props.put("layout", layout);
	}

	private static Description description(String label) {
		Description description = new Description();
		description.setLabel(label);
		description.setSummary(label);
		return description;
	}

	// ---- SOAP

	private void handle(HttpExchange exchange) throws IOException {
		String response;
		int status = 200;
		try {
			Document doc = new SAXReader().read(exchange.getRequestBody());
			Element call = (Element) doc.getRootElement().element("Body").elements().get(0);
			String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
			if (session == null) {
				// Like vCenter, the first call opens a session, which Login then authenticates.
				session = UUID.randomUUID().toString();
				exchange.getResponseHeaders().add("Set-Cookie", "vmware_soap_session=\"" + session + "\"; Path=/; HttpOnly");
			}
			String method = call.getName();
			if (!method.equals("RetrieveServiceContent") && !method.equals("Login") && !sessions.contains(session)) {
				throw new Fault("NotAuthenticated", "The session is not authenticated.");
			}
			synchronized (this) {
				response = answer(method, call, session);
			}
		} catch (Fault f) {
			status = 500;
			// The fault's detail names only its type and carries none of the fields that a vCenter
			// fault of that type would hold, such as the file of a FileNotFound.
			response = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
					+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><soapenv:Fault><faultcode>ServerFaultCode</faultcode>"
					+ "<faultstring>" + f.getMessage() + "</faultstring><detail><" + f.type + "Fault xmlns=\"urn:vim25\" xsi:type=\"" + f.type
					+ "\"/></detail></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
		} catch (Exception e) {
			status = 500;
			response = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soapenv:Body><soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + e
					+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
		}
		byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The session id of a cookie header (vmware_soap_session="id"; ...), or null. */
	private static String session(String cookie) {
		java.util.regex.Matcher m = cookie == null ? null : java.util.regex.Pattern.compile("vmware_soap_session=\"?([^\";]+)").matcher(cookie);
		return m != null && m.find() ? m.group(1) : null;
	}

	/** A vim25 fault of the given type. */
	static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String type;

		Fault(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private static final String ENUM = "@@enum:";

	/**
	 * The answer in vijava's own form, with two touches that vCenter's form has: a reference's type
	 * before its xsi:type (vijava reads the first "type" attribute), and the xsi:type of an enum value.
	 */
	private static String reply(String method, String type, Object value) {
		Argument[] args = value == null ? new Argument[0] : new Argument[] { new Argument("returnval", type, value) };
		return XmlGen.toXML(method + "Response", args, " xmlns=\"urn:vim25\">")
				.replaceAll("xsi:type=\"ManagedObjectReference\" type=\"([^\"]+)\"", "type=\"$1\" xsi:type=\"ManagedObjectReference\"")
				.replaceAll("<val xsi:type=\"xsd:string\">" + ENUM + "(\\w+):(\\w+)</val>", "<val xsi:type=\"$1\">$2</val>");
	}

	private String answer(String method, Element call, String session) throws Exception {
		String self = call.elementText("_this");
		// Running tasks move on only here, when some SOAP call arrives from any session, so a
		// clone whose time is up finishes and adds its VM during the next call; vCenter runs its
		// tasks in the background whether or not a client calls.
		advance();
		switch (method) {
		case "RetrieveServiceContent":
			return reply(method, "ServiceContent", inventory.get("ServiceInstance").props.get("content"));
		case "Login":
			if (!user.equals(call.elementText("userName")) || !password.equals(call.elementText("password"))) {
				throw new Fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password.");
			}
			sessions.add(session);
			UserSession userSession = new UserSession();
			userSession.setKey(session);
			userSession.setUserName(user);
			userSession.setFullName(user);
			userSession.setLoginTime(Calendar.getInstance());
			userSession.setLastActiveTime(Calendar.getInstance());
			userSession.setLocale("en");
			userSession.setMessageLocale("en");
			return reply(method, "UserSession", userSession);
		case "Logout":
			sessions.remove(session);
			return reply(method, null, null);
		case "CurrentTime":
			return reply(method, "dateTime", Calendar.getInstance());
		case "RetrieveProperties":
			return reply(method, "ObjectContent[]", retrieve(specs(call)));
		case "RetrievePropertiesEx": {
			ObjectContent[] objects = retrieve(specs(call));
			// All objects go back in one result with no token, and the options' maxObjects is
			// never read; vCenter may split a large result into pages that
			// ContinueRetrievePropertiesEx fetches.
			RetrieveResult result = new RetrieveResult();
			result.setObjects(objects);
			return reply(method, "RetrieveResult", objects.length == 0 ? null : result);
		}
		case "CreateFilter": {
			String id = "session[" + (next++) + "]";
			filters.put(id, (PropertyFilterSpec) read(PropertyFilterSpec.class, call.element("spec")));
			return reply(method, "ManagedObjectReference", mor("PropertyFilter", id));
		}
		case "DestroyPropertyFilter":
			filters.remove(self);
			return reply(method, null, null);
		case "WaitForUpdatesEx":
		case "WaitForUpdates":
			return reply(method, "UpdateSet", updates(call.elementText("version")));
		case "CreateContainerView": {
			List<String> types = new ArrayList<String>();
			for (Object e : call.elements("type")) {
				types.add(((Element) e).getText());
			}
			return reply(method, "ManagedObjectReference", containerView(call.elementText("container"), types,
					"true".equals(call.elementText("recursive"))));
		}
		case "DestroyView":
			inventory.remove(self);
			return reply(method, null, null);
		case "ListProcessesInGuest":
			return reply(method, "GuestProcessInfo[]", guestOperations.listProcesses(call));
		case "StartProgramInGuest":
			return reply(method, "long", guestOperations.startProgram(call, inventory.get(call.elementText("vm"))));
		case "InitiateFileTransferToGuest":
			return reply(method, "string", guestOperations.transferToGuest(call, String.valueOf(server.getAddress().getPort())));
		case "InitiateFileTransferFromGuest":
			return reply(method, "FileTransferInformation", guestOperations.transferFromGuest(call, String.valueOf(server.getAddress().getPort())));
		case "DeleteFileInGuest":
		case "DeleteDirectoryInGuest":
			guestOperations.delete(call, method.equals("DeleteDirectoryInGuest"));
			return reply(method, null, null);
		case "FindByUuid":
			// Only uuid and instanceUuid are read: the datacenter and vmSearch arguments are
			// ignored and only VMs are searched, whereas vCenter searches hosts when vmSearch is
			// false.
			return reply(method, "ManagedObjectReference", findByUuid(call.elementText("uuid"),
					"true".equals(call.elementText("instanceUuid"))));
		case "CreateSnapshot_Task":
			// The memory argument is not read, so a snapshot never holds the VM's memory state as
			// a vCenter snapshot taken with memory does.
			return reply(method, "ManagedObjectReference", createSnapshot(self, call.elementText("name"), call.elementText("description"),
					"true".equals(call.elementText("quiesce"))));
		case "RemoveSnapshot_Task":
			return reply(method, "ManagedObjectReference", removeSnapshot(self, "true".equals(call.elementText("removeChildren"))));
		case "RevertToSnapshot_Task":
			return reply(method, "ManagedObjectReference", revertToSnapshot(self));
		case "SearchDatastoreSubFolders_Task":
		case "SearchDatastore_Task":
			return reply(method, "ManagedObjectReference", searchDatastore(self, call.elementText("datastorePath"),
					method.equals("SearchDatastoreSubFolders_Task")));
		case "ReconfigVM_Task":
			return reply(method, "ManagedObjectReference",
					reconfigure(self, (VirtualMachineConfigSpec) read(VirtualMachineConfigSpec.class, call.element("spec"))));
		case "CreateNasDatastore":
			return reply(method, "ManagedObjectReference",
					createNasDatastore(self, (com.vmware.vim25.HostNasVolumeSpec) read(com.vmware.vim25.HostNasVolumeSpec.class, call.element("spec"))));
		case "RemoveDatastore":
			if (((ManagedObjectReference[]) inventory.get(call.elementText("datastore")).props.get("vm")).length > 0) {
				throw new Fault("ResourceInUse", "The datastore holds virtual machines.");
			}
			remove(((ManagedObjectReference) inventory.get(call.elementText("datastore")).props.get("browser")).get_value());
			remove(call.elementText("datastore"));
			return reply(method, null, null);
		case "RegisterVM_Task":
			return reply(method, "ManagedObjectReference", registerVm(self, call.elementText("path"), call.elementText("name"),
					"true".equals(call.elementText("asTemplate")), call.elementText("pool"), call.elementText("host")));
		// The power state changes at once and the current state is never checked; vCenter fails
		// the task with InvalidPowerState when the VM is already in the state asked for.
		case "PowerOnVM_Task":
		case "PowerOffVM_Task":
			((VirtualMachineRuntimeInfo) inventory.get(self).props.get("runtime")).setPowerState(method.equals("PowerOnVM_Task")
					? com.vmware.vim25.VirtualMachinePowerState.poweredOn : com.vmware.vim25.VirtualMachinePowerState.poweredOff);
			return reply(method, "ManagedObjectReference", task(method, self, null, null));
		case "QueryVirtualDiskUuid":
			return reply(method, "string", diskUuid(call.elementText("name")));
		case "SetVirtualDiskUuid":
			diskUuids.put(call.elementText("name"), call.elementText("uuid"));
			return reply(method, null, null);
		case "RelocateVM_Task":
			return reply(method, "ManagedObjectReference",
					relocate(self, (com.vmware.vim25.VirtualMachineRelocateSpec) read(com.vmware.vim25.VirtualMachineRelocateSpec.class, call.element("spec"))));
		case "QueryChangedDiskAreas":
			return reply(method, "DiskChangeInfo", changedAreas(self, call.elementText("snapshot"), Integer.parseInt(call.elementText("deviceKey")),
					Long.parseLong(call.elementText("startOffset"))));
		case "CloneVM_Task":
			return reply(method, "ManagedObjectReference", cloneVm(self, call.elementText("folder"), call.elementText("name"),
					(com.vmware.vim25.VirtualMachineCloneSpec) read(com.vmware.vim25.VirtualMachineCloneSpec.class, call.element("spec"))));
		case "CancelTask":
			if (running.remove(self) != null) {
				TaskInfo info = (TaskInfo) inventory.get(self).props.get("info");
				com.vmware.vim25.LocalizedMethodFault fault = new com.vmware.vim25.LocalizedMethodFault();
				fault.setLocalizedMessage("The task was canceled by a user.");
				fault.setFault(new com.vmware.vim25.RequestCanceled());
				info.setError(fault);
				info.setState(TaskInfoState.error);
				info.setCancelled(true);
				info.setCompleteTime(Calendar.getInstance());
			}
			return reply(method, null, null);
		// The VM is unregistered whatever its power state; vCenter refuses to unregister a
		// powered-on VM with InvalidPowerState.
		case "UnregisterVM":
			remove(self);
			return reply(method, null, null);
		case "Destroy_Task": {
			// The VM's files go with it: nothing lists them afterwards, but a clone taken before has them.
			ManagedObjectReference task = task(method, self, null, null);
			if (inventory.get(self).type.equals("VirtualMachine")) {
				destroyed.put(self, inventory.get(self));
			}
			remove(self);
			return reply(method, "ManagedObjectReference", task);
		}
		default:
			// Any other method fails with a NotSupported fault, whereas vCenter answers far more
			// of the vim25 API.
			throw new Fault("NotSupported", "The stand-in does not answer " + method + ".");
		}
	}

	private static Method fromXml;
	private static Object xmlGen;

	/** Reads one element as the given vim25 type with vijava's own deserializer. */
	private static Object read(Class<?> type, Element element) throws Exception {
		if (fromXml == null) {
			Class<?> dom = Class.forName("com.vmware.vim25.ws.XmlGenDom");
			Constructor<?> constructor = dom.getDeclaredConstructor();
			constructor.setAccessible(true);
			xmlGen = constructor.newInstance();
			fromXml = dom.getDeclaredMethod("fromXml", Class.class, Element.class);
			fromXml.setAccessible(true);
		}
		return fromXml.invoke(xmlGen, type, element);
	}

	private static List<PropertyFilterSpec> specs(Element call) throws Exception {
		List<PropertyFilterSpec> specs = new ArrayList<PropertyFilterSpec>();
		for (Object e : call.elements("specSet")) {
			specs.add((PropertyFilterSpec) read(PropertyFilterSpec.class, (Element) e));
		}
		return specs;
	}

	// ---- property retrieval

	private static boolean isA(String type, String wanted) {
		for (String t = type; t != null; t = SUPERTYPES.get(t)) {
			if (t.equals(wanted)) {
				return true;
			}
		}
		return false;
	}

	private ObjectContent[] retrieve(List<PropertyFilterSpec> specs) throws Fault {
		Map<String, ObjectContent> result = new LinkedHashMap<String, ObjectContent>();
		for (PropertyFilterSpec spec : specs) {
			Set<String> ids = new java.util.LinkedHashSet<String>();
			for (ObjectSpec objectSpec : spec.getObjectSet()) {
				String start = objectSpec.getObj().get_value();
				if (!inventory.containsKey(start)) {
					throw new Fault("ManagedObjectNotFound", "The object " + start + " has already been deleted or has not been completely created");
				}
				Map<String, TraversalSpec> named = new HashMap<String, TraversalSpec>();
				collectNames(objectSpec.getSelectSet(), named);
				if (!Boolean.TRUE.equals(objectSpec.getSkip())) {
					ids.add(start);
				}
				traverse(start, objectSpec.getSelectSet(), named, ids, new HashSet<String>());
			}
			for (String id : ids) {
				Mo mo = inventory.get(id);
				for (PropertySpec propertySpec : spec.getPropSet()) {
					if (!isA(mo.type, propertySpec.getType())) {
						continue;
					}
					List<DynamicProperty> props = new ArrayList<DynamicProperty>();
					String[] paths = Boolean.TRUE.equals(propertySpec.getAll()) ? mo.props.keySet().toArray(new String[0])
							: propertySpec.getPathSet() == null ? new String[0] : propertySpec.getPathSet();
					for (String path : paths) {
						Object value = property(mo, path);
						// A path that names no property, or whose getter cannot be found, is
						// simply left out of the answer; vCenter fails the call with an
						// InvalidProperty fault for a path that the type does not have.
						if (value != null) {
							DynamicProperty p = new DynamicProperty();
							p.setName(path);
							p.setVal(wrap(value));
							props.add(p);
						}
					}
					ObjectContent oc = result.computeIfAbsent(id, k -> {
						ObjectContent c = new ObjectContent();
						c.setObj(ref(k));
						return c;
					});
					List<DynamicProperty> all = new ArrayList<DynamicProperty>();
					if (oc.getPropSet() != null) {
						all.addAll(Arrays.asList(oc.getPropSet()));
					}
					all.addAll(props);
					oc.setPropSet(all.isEmpty() ? null : all.toArray(new DynamicProperty[0]));
				}
			}
		}
		return result.values().toArray(new ObjectContent[0]);
	}

	private static void collectNames(SelectionSpec[] selectSet, Map<String, TraversalSpec> named) {
		if (selectSet == null) {
			return;
		}
		for (SelectionSpec s : selectSet) {
			if (s instanceof TraversalSpec && s.getName() != null && !named.containsKey(s.getName())) {
				named.put(s.getName(), (TraversalSpec) s);
				collectNames(((TraversalSpec) s).getSelectSet(), named);
			}
		}
	}

	private void traverse(String id, SelectionSpec[] selectSet, Map<String, TraversalSpec> named, Set<String> ids, Set<String> seen) {
		if (selectSet == null) {
			return;
		}
		for (SelectionSpec s : selectSet) {
			TraversalSpec ts = s instanceof TraversalSpec ? (TraversalSpec) s : named.get(s.getName());
			if (ts == null || !isA(inventory.get(id).type, ts.getType()) || !seen.add(ts.getType() + "." + ts.getPath() + "@" + id)) {
				continue;
			}
			Object value = inventory.get(id).props.get(ts.getPath());
			ManagedObjectReference[] reached = value instanceof ManagedObjectReference ? new ManagedObjectReference[] { (ManagedObjectReference) value }
					: value instanceof ManagedObjectReference[] ? (ManagedObjectReference[]) value : new ManagedObjectReference[0];
			for (ManagedObjectReference r : reached) {
				if (!Boolean.TRUE.equals(ts.getSkip())) {
					ids.add(r.get_value());
				}
				traverse(r.get_value(), ts.getSelectSet(), named, ids, seen);
			}
		}
	}

	/** A dotted property path: the first name from the object, the rest through the data objects' getters. */
	private static Object property(Mo mo, String path) {
		String[] names = path.split("\\.");
		Object value = mo.props.get(names[0]);
		for (int i = 1; i < names.length && value != null; i++) {
			try {
				String name = Character.toUpperCase(names[i].charAt(0)) + names[i].substring(1);
				// vijava reads a boolean member through is...().
				Method getter = Arrays.stream(value.getClass().getMethods())
						.filter(m -> m.getParameterCount() == 0 && (m.getName().equals("get" + name) || m.getName().equals("is" + name))).findFirst()
						.orElseThrow(NoSuchMethodException::new);
				value = getter.invoke(value);
			} catch (ReflectiveOperationException e) {
				return null;
			}
		}
		return value;
	}

	/** An array value goes out as its vim25 ArrayOf type, as vCenter sends it. */
	private static Object wrap(Object value) {
		if (value instanceof Enum) {
			return ENUM + value.getClass().getSimpleName() + ":" + value;
		}
		if (value == null || !value.getClass().isArray()) {
			return value;
		}
		Class<?> component = value.getClass().getComponentType();
		String name = component == String.class ? "String" : component == int.class || component == Integer.class ? "Int"
				: component.getSimpleName();
		try {
			Class<?> arrayType = Class.forName("com.vmware.vim25.ArrayOf" + name);
			Object wrapped = arrayType.getDeclaredConstructor().newInstance();
			for (Method m : arrayType.getMethods()) {
				if (m.getName().equals("set" + name) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isArray()) {
					m.invoke(wrapped, value);
				}
			}
			return wrapped;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No array type for " + name, e);
		}
	}

	/** Every filter's properties, as they are now, in one update (the tasks end at once). */
	private UpdateSet updates(String version) throws Fault {
		// A caller that passes back the version it got is answered at once with no update, even
		// after the inventory has changed. vCenter would wait for a change, or for the wait
		// options' timeout, and then send only what changed since that version.
		if (version != null && !version.isEmpty()) {
			// Nothing changes after the first answer; the caller has everything.
			return null;
		}
		List<PropertyFilterUpdate> updates = new ArrayList<PropertyFilterUpdate>();
		for (Map.Entry<String, PropertyFilterSpec> filter : filters.entrySet()) {
			List<ObjectUpdate> objects = new ArrayList<ObjectUpdate>();
			for (ObjectContent oc : retrieve(Arrays.asList(filter.getValue()))) {
				ObjectUpdate update = new ObjectUpdate();
				update.setKind(ObjectUpdateKind.enter);
				update.setObj(oc.getObj());
				List<PropertyChange> changes = new ArrayList<PropertyChange>();
				for (DynamicProperty p : oc.getPropSet() == null ? new DynamicProperty[0] : oc.getPropSet()) {
					PropertyChange change = new PropertyChange();
					change.setName(p.getName());
					change.setOp(PropertyChangeOp.assign);
					change.setVal(p.getVal());
					changes.add(change);
				}
				update.setChangeSet(changes.toArray(new PropertyChange[0]));
				objects.add(update);
			}
			PropertyFilterUpdate filterUpdate = new PropertyFilterUpdate();
			filterUpdate.setFilter(mor("PropertyFilter", filter.getKey()));
			filterUpdate.setObjectSet(objects.toArray(new ObjectUpdate[0]));
			updates.add(filterUpdate);
		}
		UpdateSet set = new UpdateSet();
		set.setVersion("1");
		set.setFilterSet(updates.toArray(new PropertyFilterUpdate[0]));
		return set;
	}

	/** Adds the child to the list of references the object holds under that name. */
	private void link(String id, String name, String child) {
		ManagedObjectReference[] list = (ManagedObjectReference[]) inventory.get(id).props.get(name);
		list = Arrays.copyOf(list, list.length + 1);
		list[list.length - 1] = ref(child);
		inventory.get(id).props.put(name, list);
	}

	/** Takes the object out of the inventory and out of every list of references to it (folder, host, pool, datastore ...). */
	private void remove(String id) {
		inventory.remove(id);
		for (Mo mo : inventory.values()) {
			for (Map.Entry<String, Object> p : mo.props.entrySet()) {
				if (p.getValue() instanceof ManagedObjectReference[]) {
					p.setValue(Arrays.stream((ManagedObjectReference[]) p.getValue()).filter(r -> !r.get_value().equals(id))
							.toArray(ManagedObjectReference[]::new));
				}
			}
		}
	}

	/** A view of the entities of the given types in a container (below it, if recursive). */
	private ManagedObjectReference containerView(String container, List<String> types, boolean recursive) {
		List<ManagedObjectReference> view = new ArrayList<ManagedObjectReference>();
		for (Map.Entry<String, Mo> e : inventory.entrySet()) {
			boolean typed = types.isEmpty() || types.stream().anyMatch(t -> isA(e.getValue().type, t));
			if (typed && isA(e.getValue().type, "ManagedEntity") && within(e.getKey(), container, recursive)) {
				view.add(ref(e.getKey()));
			}
		}
		String id = "session[" + (next++) + "]";
		Mo mo = add(id, "ContainerView", null, null);
		mo.props.put("container", ref(container));
		// The view is fixed when it is made, so entities added or removed later do not show in it;
		// vCenter keeps a ContainerView's view property current.
		mo.props.put("view", view.toArray(new ManagedObjectReference[0]));
		return ref(id);
	}

	private boolean within(String id, String container, boolean recursive) {
		// Below a resource pool (or vApp) a VM counts by the pool that runs it, as vCenter's views take it.
		boolean byPool = inventory.get(id).type.equals("VirtualMachine") && isA(inventory.get(container).type, "ResourcePool");
		ManagedObjectReference parent = (ManagedObjectReference) inventory.get(id).props.get(byPool ? "resourcePool" : "parent");
		while (parent != null) {
			if (parent.get_value().equals(container)) {
				return true;
			}
			if (!recursive) {
				return false;
			}
			parent = (ManagedObjectReference) inventory.get(parent.get_value()).props.get("parent");
		}
		return false;
	}

	private ManagedObjectReference findByUuid(String uuid, boolean instanceUuid) {
		for (Map.Entry<String, Mo> e : inventory.entrySet()) {
			if (e.getValue().type.equals("VirtualMachine")) {
				VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) e.getValue().props.get("config");
				if (uuid.equalsIgnoreCase(instanceUuid ? config.getInstanceUuid() : config.getUuid())) {
					return ref(e.getKey());
				}
			}
		}
		return null;
	}

	// ---- tasks

	private ManagedObjectReference task(String name, String entity, Object result, String error) {
		String id = "task-" + (next++);
		Mo task = add(id, "Task", null, null);
		TaskInfo info = new TaskInfo();
		info.setKey(id);
		info.setTask(mor("Task", id));
		info.setName(name);
		info.setDescriptionId("VirtualMachine." + name);
		info.setEntity(ref(entity));
		info.setEntityName((String) inventory.get(entity).props.get("name"));
		// The task is created already finished, in success or error, with its queue, start and
		// complete times all set to now, so a caller sees it done on its first read. On vCenter a
		// task is queued and runs asynchronously, and its info changes as it goes.
		info.setState(error == null ? TaskInfoState.success : TaskInfoState.error);
		if (error != null) {
			com.vmware.vim25.LocalizedMethodFault fault = new com.vmware.vim25.LocalizedMethodFault();
			fault.setLocalizedMessage(error);
			// Every failed task carries an InvalidState fault whatever the message says, for a
			// missing .vmx file or device alike, whereas vCenter reports a fault of the matching
			// type.
			fault.setFault(new com.vmware.vim25.InvalidState());
			info.setError(fault);
		}
		info.setResult(result);
		info.setCancelable(false);
		info.setCancelled(false);
		info.setQueueTime(Calendar.getInstance());
		info.setStartTime(Calendar.getInstance());
		info.setCompleteTime(Calendar.getInstance());
		info.setEventChainId(next++);
		task.props.put("info", info);
		return mor("Task", id);
	}

	/**
	 * A datastore browser's search: the disk files of the VMs whose disks lie on its datastore, one
	 * result a folder, below the given "[datastore] path" (or in that folder alone, without subfolders).
	 */
	private ManagedObjectReference searchDatastore(String browserId, String datastorePath, boolean subFolders) {
		ManagedObjectReference[] stores = (ManagedObjectReference[]) inventory.get(browserId).props.get("datastore");
		String datastoreId = stores[0].get_value();
		String root = datastorePath.trim();
		Map<String, List<com.vmware.vim25.FileInfo>> folders = new LinkedHashMap<String, List<com.vmware.vim25.FileInfo>>();
		for (Map.Entry<String, Mo> e : inventory.entrySet()) {
			if (!e.getValue().type.equals("VirtualMachine")) {
				continue;
			}
			VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) e.getValue().props.get("config");
			for (VirtualDevice device : config.getHardware().getDevice()) {
				if (!(device instanceof VirtualDisk) || !(device.getBacking() instanceof VirtualDiskFlatVer2BackingInfo)) {
					continue;
				}
				VirtualDiskFlatVer2BackingInfo backing = (VirtualDiskFlatVer2BackingInfo) device.getBacking();
				String file = backing.getFileName();
				int slash = file.lastIndexOf('/');
				String folder = slash < 0 ? file.substring(0, file.indexOf(']') + 1) : file.substring(0, slash);
				boolean below = subFolders ? (folder + "/").startsWith(root.endsWith("/") || root.endsWith("]") ? root : root + "/")
						: folder.equals(root);
				if (!datastoreId.equals(backing.getDatastore().get_value()) || !below) {
					continue;
				}
				com.vmware.vim25.VmDiskFileInfo info = new com.vmware.vim25.VmDiskFileInfo();
				info.setPath(file.substring(slash < 0 ? file.indexOf(']') + 2 : slash + 1));
				info.setFileSize(((VirtualDisk) device).getCapacityInKB() * 1024);
				info.setModification(Calendar.getInstance());
				info.setCapacityKb(((VirtualDisk) device).getCapacityInKB());
				info.setThin(backing.getThinProvisioned());
				folders.computeIfAbsent(folder, f -> new ArrayList<com.vmware.vim25.FileInfo>()).add(info);
			}
		}
		List<com.vmware.vim25.HostDatastoreBrowserSearchResults> results = new ArrayList<com.vmware.vim25.HostDatastoreBrowserSearchResults>();
		for (Map.Entry<String, List<com.vmware.vim25.FileInfo>> folder : folders.entrySet()) {
			com.vmware.vim25.HostDatastoreBrowserSearchResults result = new com.vmware.vim25.HostDatastoreBrowserSearchResults();
			result.setDatastore(ref(datastoreId));
			// vCenter ends a subfolder's path with a slash ("[datastore1] web01/"); callers append the file name.
			result.setFolderPath(folder.getKey().endsWith("]") ? folder.getKey() : folder.getKey() + "/");
			result.setFile(folder.getValue().toArray(new com.vmware.vim25.FileInfo[0]));
			results.add(result);
		}
		Object answer;
		if (subFolders) {
			com.vmware.vim25.ArrayOfHostDatastoreBrowserSearchResults array = new com.vmware.vim25.ArrayOfHostDatastoreBrowserSearchResults();
			array.setHostDatastoreBrowserSearchResults(results.toArray(new com.vmware.vim25.HostDatastoreBrowserSearchResults[0]));
			answer = array;
		} else {
			answer = results.isEmpty() ? null : results.get(0);
		}
		return task("SearchDatastore", datastoreId, answer, null);
	}

	private ManagedObjectReference createSnapshot(String vmId, String name, String description, boolean quiesce) {
		Mo vm = inventory.get(vmId);
		String id = "snapshot-" + (next++);
		Mo snapshot = add(id, "VirtualMachineSnapshot", null, null);
		snapshot.props.put("vm", ref(vmId));
		snapshot.props.put("config", vm.props.get("config"));
		VirtualMachineSnapshotTree node = new VirtualMachineSnapshotTree();
		node.setSnapshot(ref(id));
		node.setVm(ref(vmId));
		node.setName(name);
		node.setDescription(description == null ? "" : description);
		node.setId(next++);
		node.setCreateTime(Calendar.getInstance());
		node.setState(((VirtualMachineRuntimeInfo) vm.props.get("runtime")).getPowerState());
		node.setQuiesced(quiesce);
		node.setReplaySupported(false);
		VirtualMachineSnapshotInfo info = (VirtualMachineSnapshotInfo) vm.props.get("snapshot");
		if (info == null) {
			info = new VirtualMachineSnapshotInfo();
			info.setRootSnapshotList(new VirtualMachineSnapshotTree[] { node });
			vm.props.put("snapshot", info);
		} else {
			VirtualMachineSnapshotTree current = find(info.getRootSnapshotList(), info.getCurrentSnapshot().get_value());
			current.setChildSnapshotList(append(current.getChildSnapshotList(), node));
		}
		info.setCurrentSnapshot(ref(id));
		return task("CreateSnapshot_Task", vmId, ref(id), null);
	}

	private static VirtualMachineSnapshotTree[] append(VirtualMachineSnapshotTree[] list, VirtualMachineSnapshotTree node) {
		VirtualMachineSnapshotTree[] longer = list == null ? new VirtualMachineSnapshotTree[1] : Arrays.copyOf(list, list.length + 1);
		longer[longer.length - 1] = node;
		return longer;
	}

	private static VirtualMachineSnapshotTree find(VirtualMachineSnapshotTree[] list, String snapshotId) {
		for (VirtualMachineSnapshotTree node : list == null ? new VirtualMachineSnapshotTree[0] : list) {
			if (node.getSnapshot().get_value().equals(snapshotId)) {
				return node;
			}
			VirtualMachineSnapshotTree child = find(node.getChildSnapshotList(), snapshotId);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/** The list without the node, its children moved up to its place unless they go too. */
	private static VirtualMachineSnapshotTree[] remove(VirtualMachineSnapshotTree[] list, String snapshotId, boolean removeChildren) {
		List<VirtualMachineSnapshotTree> kept = new ArrayList<VirtualMachineSnapshotTree>();
		for (VirtualMachineSnapshotTree node : list == null ? new VirtualMachineSnapshotTree[0] : list) {
			if (node.getSnapshot().get_value().equals(snapshotId)) {
				if (!removeChildren && node.getChildSnapshotList() != null) {
					kept.addAll(Arrays.asList(node.getChildSnapshotList()));
				}
			} else {
				node.setChildSnapshotList(remove(node.getChildSnapshotList(), snapshotId, removeChildren));
				kept.add(node);
			}
		}
		return kept.isEmpty() ? null : kept.toArray(new VirtualMachineSnapshotTree[0]);
	}

	private ManagedObjectReference removeSnapshot(String snapshotId, boolean removeChildren) {
		String vmId = ((ManagedObjectReference) inventory.get(snapshotId).props.get("vm")).get_value();
		Mo vm = inventory.get(vmId);
		VirtualMachineSnapshotInfo info = (VirtualMachineSnapshotInfo) vm.props.get("snapshot");
		info.setRootSnapshotList(remove(info.getRootSnapshotList(), snapshotId, removeChildren));
		inventory.remove(snapshotId);
		if (info.getRootSnapshotList() == null) {
			vm.props.remove("snapshot");
		} else if (find(info.getRootSnapshotList(), info.getCurrentSnapshot().get_value()) == null) {
			info.setCurrentSnapshot(info.getRootSnapshotList()[0].getSnapshot());
		}
		return task("RemoveSnapshot_Task", vmId, null, null);
	}

	private ManagedObjectReference revertToSnapshot(String snapshotId) {
		// Only the current snapshot moves; the VM's configuration and power state stay as they
		// are, whereas vCenter brings both back to the snapshot's.
		String vmId = ((ManagedObjectReference) inventory.get(snapshotId).props.get("vm")).get_value();
		((VirtualMachineSnapshotInfo) inventory.get(vmId).props.get("snapshot")).setCurrentSnapshot(ref(snapshotId));
		return task("RevertToSnapshot_Task", vmId, null, null);
	}

	/** A new datastore of the host: the NFS export mounted under that local name, found in the datacenter and on the host. */
	private ManagedObjectReference createNasDatastore(String datastoreSystemId, com.vmware.vim25.HostNasVolumeSpec spec) throws Fault {
		for (Mo mo : inventory.values()) {
			if (mo.type.equals("Datastore") && spec.getLocalPath().equals(mo.props.get("name"))) {
				throw new Fault("DuplicateName", "The name '" + spec.getLocalPath() + "' already exists.");
			}
		}
		String id = "datastore-" + (next++);
		add(id, "Datastore", spec.getLocalPath(), "group-s5");
		datastore(id, spec.getLocalPath(), id);
		// The export is never contacted: any remote host and path give a datastore with the fixed
		// capacity and free space set by datastore, whereas vCenter mounts the export and fails
		// the call when it cannot.
		nas(inventory.get(id), spec.getType() == null ? "NFS" : spec.getType(), spec.getRemoteHost(), spec.getRemotePath());
		for (String[] list : new String[][] { { "group-s5", "childEntity" }, { "datacenter-2", "datastore" }, { "domain-c7", "datastore" },
				{ "host-9", "datastore" }, { datastoreSystemId, "datastore" } }) {
			link(list[0], list[1], id);
		}
		return ref(id);
	}

	/** A datastore path "[name] folder/file" on another datastore. */
	private static String moved(String path, String datastore) {
		return "[" + datastore + "] " + path.substring(path.indexOf(']') + 1).trim();
	}

	/** A vim25 data object copied through its XML form. */
	private static Object copy(Object value) throws Exception {
		String xml = XmlGen.toXML("Copy", new Argument[] { new Argument("returnval", value.getClass().getSimpleName(), value) }, ">");
		Element body = new SAXReader().read(new java.io.StringReader(xml)).getRootElement().element("Body");
		return read(value.getClass(), body.element("Copy").element("returnval"));
	}

	/**
	 * A new VM from the .vmx file at that datastore path. The stand-in holds no files: the file is the one of the VM whose
	 * configuration lies (or lay, if destroyed since) at the same path on another datastore (the datastore a clone was
	 * taken of), so the new VM takes that VM's configuration, with its files on this datastore. Like vCenter, it keeps the
	 * VM's uuid and gives it a new instance uuid; it is registered powered off in the folder, on the host and in the resource pool.
	 */
	private ManagedObjectReference registerVm(String folderId, String path, String name, boolean asTemplate, String poolId, String hostId)
			throws Exception {
		String datastore = path.substring(path.indexOf('[') + 1, path.indexOf(']'));
		String datastoreId = null;
		String sourceId = null;
		Map<String, Mo> objects = new LinkedHashMap<String, Mo>(destroyed);
		objects.putAll(inventory);
		for (Map.Entry<String, Mo> e : objects.entrySet()) {
			if (e.getValue().type.equals("Datastore") && datastore.equals(e.getValue().props.get("name"))) {
				datastoreId = e.getKey();
			}
			String vmx = e.getValue().type.equals("VirtualMachine")
					? ((com.vmware.vim25.VirtualMachineSummary) e.getValue().props.get("summary")).getConfig().getVmPathName() : null;
			if (vmx != null && !vmx.startsWith("[" + datastore + "]") && moved(vmx, datastore).equals(moved(path, datastore))) {
				sourceId = e.getKey();
			}
		}
		if (datastoreId == null || sourceId == null) {
			return task("RegisterVM_Task", folderId, null, "File " + path + " was not found");
		}
		Mo source = objects.get(sourceId);
		String id = "vm-" + (next++);
		Mo vm = add(id, "VirtualMachine", name == null ? (String) source.props.get("name") : name, folderId);
		VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) copy(source.props.get("config"));
		config.setName((String) vm.props.get("name"));
		config.setInstanceUuid(UUID.randomUUID().toString());
		config.setTemplate(asTemplate);
		config.getFiles().setVmPathName(path);
		for (VirtualDevice device : config.getHardware().getDevice()) {
			if (device.getBacking() instanceof com.vmware.vim25.VirtualDeviceFileBackingInfo) {
				com.vmware.vim25.VirtualDeviceFileBackingInfo file = (com.vmware.vim25.VirtualDeviceFileBackingInfo) device.getBacking();
				file.setFileName(moved(file.getFileName(), datastore));
				file.setDatastore(ref(datastoreId));
			}
		}
		com.vmware.vim25.VirtualMachineFileLayoutEx layoutEx = (com.vmware.vim25.VirtualMachineFileLayoutEx) copy(source.props.get("layoutEx"));
		for (com.vmware.vim25.VirtualMachineFileLayoutExFileInfo file : layoutEx.getFile()) {
			file.setName(moved(file.getName(), datastore));
		}
		vm.props.put("layoutEx", layoutEx);
		place(id, vm, config, source, folderId, hostId == null ? ((VirtualMachineRuntimeInfo) source.props.get("runtime")).getHost() : ref(hostId),
				poolId, datastoreId);
		return task("RegisterVM_Task", folderId, ref(id), null);
	}

	/**
	 * Puts the new VM of that configuration in place, powered off: on the host, in the pool (if any) and on the datastores,
	 * with the source's networks and its summary and guest as the configuration now says; linked into the folder, host,
	 * pool, datastores and networks.
	 */
	private void place(String id, Mo vm, VirtualMachineConfigInfo config, Mo source, String folderId, ManagedObjectReference host, String poolId,
			String... datastoreIds) throws Exception {
		vm.props.put("config", config);
		VirtualMachineRuntimeInfo runtime = new VirtualMachineRuntimeInfo();
		runtime.setHost(host);
		runtime.setPowerState(com.vmware.vim25.VirtualMachinePowerState.poweredOff);
		vm.props.put("runtime", runtime);
		if (poolId != null) {
			vm.props.put("resourcePool", ref(poolId));
			link(poolId, "vm", id);
		}
		vm.props.put("datastore", refs(datastoreIds));
		vm.props.put("network", source.props.get("network"));
		com.vmware.vim25.GuestInfo guest = new com.vmware.vim25.GuestInfo();
		guest.setGuestId(config.getGuestId());
		guest.setGuestFullName(config.getGuestFullName());
		vm.props.put("guest", guest);
		com.vmware.vim25.VirtualMachineSummary summary = (com.vmware.vim25.VirtualMachineSummary) copy(source.props.get("summary"));
		summary.setVm(ref(id));
		summary.setRuntime(runtime);
		summary.getConfig().setName(config.getName());
		summary.getConfig().setVmPathName(config.getFiles().getVmPathName());
		summary.getConfig().setUuid(config.getUuid());
		summary.getConfig().setInstanceUuid(config.getInstanceUuid());
		summary.getConfig().setTemplate(config.isTemplate());
		summary.getGuest().setHostName(null);
		vm.props.put("summary", summary);
		link(folderId, "childEntity", id);
		link(host.get_value(), "vm", id);
		for (String datastoreId : datastoreIds) {
			link(datastoreId, "vm", id);
		}
		for (ManagedObjectReference network : (ManagedObjectReference[]) vm.props.get("network")) {
			link(network.get_value(), "vm", id);
		}
	}

	/**
	 * Applies change tracking, name, uuids, CPUs, memory, extra configuration (an empty value takes the key out), device
	 * removals, additions (a device given a negative key gets a free one; a disk takes its file's uuid and a label) and
	 * edits (a network card set to an assigned empty address gets a new one); a device that is not there fails the task.
	 */
	private ManagedObjectReference reconfigure(String vmId, VirtualMachineConfigSpec spec) throws Fault {
		Mo vm = inventory.get(vmId);
		VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) vm.props.get("config");
		com.vmware.vim25.VirtualMachineConfigSummary summary = ((com.vmware.vim25.VirtualMachineSummary) vm.props.get("summary")).getConfig();
		if (spec.getChangeTrackingEnabled() != null) {
			config.setChangeTrackingEnabled(spec.getChangeTrackingEnabled());
		}
		if (spec.getName() != null) {
			vm.props.put("name", spec.getName());
			config.setName(spec.getName());
			summary.setName(spec.getName());
		}
		if (spec.getUuid() != null) {
			config.setUuid(spec.getUuid());
			summary.setUuid(spec.getUuid());
		}
		if (spec.getInstanceUuid() != null) {
			config.setInstanceUuid(spec.getInstanceUuid());
			summary.setInstanceUuid(spec.getInstanceUuid());
		}
		if (spec.getNumCPUs() != null) {
			config.getHardware().setNumCPU(spec.getNumCPUs());
			summary.setNumCpu(spec.getNumCPUs());
		}
		if (spec.getMemoryMB() != null) {
			config.getHardware().setMemoryMB(spec.getMemoryMB().intValue());
			summary.setMemorySizeMB(spec.getMemoryMB().intValue());
		}
		if (spec.getExtraConfig() != null) {
			List<com.vmware.vim25.OptionValue> options = new ArrayList<com.vmware.vim25.OptionValue>(
					Arrays.asList(config.getExtraConfig() == null ? new com.vmware.vim25.OptionValue[0] : config.getExtraConfig()));
			for (com.vmware.vim25.OptionValue option : spec.getExtraConfig()) {
				options.removeIf(o -> o.getKey().equals(option.getKey()));
				if (option.getValue() != null && !"".equals(option.getValue())) {
					options.add(option);
				}
			}
			config.setExtraConfig(options.toArray(new com.vmware.vim25.OptionValue[0]));
		}
		List<VirtualDevice> devices = new ArrayList<VirtualDevice>(Arrays.asList(config.getHardware().getDevice()));
		for (VirtualDeviceConfigSpec change : spec.getDeviceChange() == null ? new VirtualDeviceConfigSpec[0] : spec.getDeviceChange()) {
			int key = change.getDevice().getKey();
			if (change.getOperation() == VirtualDeviceConfigSpecOperation.remove || change.getOperation() == VirtualDeviceConfigSpecOperation.edit) {
				int at = devices.stream().map(VirtualDevice::getKey).collect(java.util.stream.Collectors.toList()).indexOf(key);
				if (at < 0) {
					return task("ReconfigVM_Task", vmId, null, "The device '" + key + "' is not on the virtual machine.");
				}
				devices.remove(at);
				if (change.getOperation() == VirtualDeviceConfigSpecOperation.edit) {
					if (change.getDevice() instanceof com.vmware.vim25.VirtualEthernetCard
							&& "".equals(((com.vmware.vim25.VirtualEthernetCard) change.getDevice()).getMacAddress())) {
						((com.vmware.vim25.VirtualEthernetCard) change.getDevice()).setMacAddress(String.format("00:50:56:a1:%02x:%02x", next >> 8 & 0xff, next++ & 0xff));
					}
					devices.add(at, change.getDevice());
				}
			}
		}
		for (VirtualDeviceConfigSpec change : spec.getDeviceChange() == null ? new VirtualDeviceConfigSpec[0] : spec.getDeviceChange()) {
			if (change.getOperation() == VirtualDeviceConfigSpecOperation.add) {
				if (change.getDevice().getKey() < 0) {
					// Like vCenter, the stand-in gives an added device its key.
					change.getDevice().setKey(devices.stream().mapToInt(VirtualDevice::getKey).max().orElse(0) + 1);
				}
				if (change.getDevice().getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
					VirtualDiskFlatVer2BackingInfo backing = (VirtualDiskFlatVer2BackingInfo) change.getDevice().getBacking();
					backing.setUuid(diskUuid(backing.getFileName()));
					if (change.getDevice().getDeviceInfo() == null) {
						change.getDevice().setDeviceInfo(description("Hard disk " + (devices.stream().filter(d -> d instanceof VirtualDisk).count() + 1)));
					}
				}
				devices.add(change.getDevice());
			}
		}
		config.getHardware().setDevice(devices.toArray(new VirtualDevice[0]));
		return task("ReconfigVM_Task", vmId, null, null);
	}

	/**
	 * Moves the VM's configuration files (to the spec's datastore) and its disks (to their locators' datastores) and,
	 * if given, to another host; the datastores' and hosts' VM lists follow.
	 */
	private ManagedObjectReference relocate(String vmId, com.vmware.vim25.VirtualMachineRelocateSpec spec) {
		Mo vm = inventory.get(vmId);
		VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) vm.props.get("config");
		com.vmware.vim25.VirtualMachineSummary summary = (com.vmware.vim25.VirtualMachineSummary) vm.props.get("summary");
		if (spec.getDatastore() != null) {
			String name = (String) inventory.get(spec.getDatastore().get_value()).props.get("name");
			config.getFiles().setVmPathName(moved(config.getFiles().getVmPathName(), name));
			summary.getConfig().setVmPathName(config.getFiles().getVmPathName());
			for (com.vmware.vim25.VirtualMachineFileLayoutExFileInfo file : ((com.vmware.vim25.VirtualMachineFileLayoutEx) vm.props.get("layoutEx")).getFile()) {
				file.setName(moved(file.getName(), name));
			}
		}
		Set<String> stores = new java.util.TreeSet<String>();
		stores.add(spec.getDatastore() != null ? spec.getDatastore().get_value() : ((ManagedObjectReference[]) vm.props.get("datastore"))[0].get_value());
		for (VirtualDevice device : config.getHardware().getDevice()) {
			if (device.getBacking() instanceof com.vmware.vim25.VirtualDeviceFileBackingInfo) {
				com.vmware.vim25.VirtualDeviceFileBackingInfo file = (com.vmware.vim25.VirtualDeviceFileBackingInfo) device.getBacking();
				for (com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator disk : spec.getDisk() == null
						? new com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator[0] : spec.getDisk()) {
					if (disk.getDiskId() == device.getKey()) {
						file.setFileName(moved(file.getFileName(), (String) inventory.get(disk.getDatastore().get_value()).props.get("name")));
						file.setDatastore(disk.getDatastore());
					}
				}
				stores.add(file.getDatastore().get_value());
			}
		}
		VirtualMachineRuntimeInfo runtime = (VirtualMachineRuntimeInfo) vm.props.get("runtime");
		for (ManagedObjectReference old : (ManagedObjectReference[]) vm.props.get("datastore")) {
			unlink(old.get_value(), "vm", vmId);
		}
		if (spec.getHost() != null) {
			unlink(runtime.getHost().get_value(), "vm", vmId);
			runtime.setHost(spec.getHost());
			link(spec.getHost().get_value(), "vm", vmId);
		}
		vm.props.put("datastore", refs(stores.toArray(new String[0])));
		for (String store : stores) {
			link(store, "vm", vmId);
		}
		return task("RelocateVM_Task", vmId, null, null);
	}

	/** Takes the child out of the list of references the object holds under that name. */
	private void unlink(String id, String name, String child) {
		inventory.get(id).props.put(name, Arrays.stream((ManagedObjectReference[]) inventory.get(id).props.get(name))
				.filter(r -> !r.get_value().equals(child)).toArray(ManagedObjectReference[]::new));
	}

	/** Ends the running tasks whose time is up, doing their work (their result); the others tell how far they are. */
	@SuppressWarnings("unchecked")
	private void advance() throws Exception {
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Object[]> task : running.entrySet()) {
			TaskInfo info = (TaskInfo) inventory.get(task.getKey()).props.get("info");
			long start = (Long) task.getValue()[0];
			long end = (Long) task.getValue()[1];
			if (now < end) {
				info.setProgress((int) ((now - start) * 100 / (end - start)));
				continue;
			}
			running.remove(task.getKey());
			info.setResult(((java.util.concurrent.Callable<Object>) task.getValue()[2]).call());
			info.setProgress(100);
			info.setState(TaskInfoState.success);
			info.setCompleteTime(Calendar.getInstance());
		}
	}

	/**
	 * A disk's allocated areas from that offset to its end: the VM's committed bytes from its start (the stand-in's VMs
	 * have one disk), whatever change id is asked.
	 */
	private com.vmware.vim25.DiskChangeInfo changedAreas(String vmId, String snapshotId, int deviceKey, long startOffset) throws Fault {
		Mo owner = snapshotId != null && inventory.containsKey(snapshotId) ? inventory.get(snapshotId) : inventory.get(vmId);
		for (VirtualDevice device : ((VirtualMachineConfigInfo) owner.props.get("config")).getHardware().getDevice()) {
			if (device instanceof VirtualDisk && device.getKey() == deviceKey) {
				long capacity = ((VirtualDisk) device).getCapacityInKB() * 1024;
				long committed = Math.min(capacity, ((com.vmware.vim25.VirtualMachineSummary) inventory.get(vmId).props.get("summary")).getStorage().getCommitted());
				com.vmware.vim25.DiskChangeInfo info = new com.vmware.vim25.DiskChangeInfo();
				info.setStartOffset(startOffset);
				info.setLength(capacity - startOffset);
				if (startOffset < committed) {
					com.vmware.vim25.DiskChangeExtent area = new com.vmware.vim25.DiskChangeExtent();
					area.setStart(startOffset);
					area.setLength(committed - startOffset);
					info.setChangedArea(new com.vmware.vim25.DiskChangeExtent[] { area });
				}
				return info;
			}
		}
		throw new Fault("FileFault", "The virtual machine has no disk " + deviceKey + ".");
	}

	/**
	 * A clone of the VM (of its configuration in the snapshot, if given): a task that runs while the clone copies the VM's
	 * committed bytes (CLONE_RATE a second) and can be cancelled; at its end the new VM is in the folder.
	 */
	private ManagedObjectReference cloneVm(String vmId, String folderId, String name, com.vmware.vim25.VirtualMachineCloneSpec spec) throws Exception {
		Mo source = inventory.get(vmId);
		VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) copy(
				(spec.getSnapshot() != null ? inventory.get(spec.getSnapshot().get_value()) : source).props.get("config"));
		long bytes = ((com.vmware.vim25.VirtualMachineSummary) source.props.get("summary")).getStorage().getCommitted();
		ManagedObjectReference task = task("CloneVM_Task", vmId, null, null);
		TaskInfo info = (TaskInfo) inventory.get(task.get_value()).props.get("info");
		info.setState(TaskInfoState.running);
		info.setProgress(0);
		info.setCancelable(true);
		info.setCompleteTime(null);
		long now = System.currentTimeMillis();
		java.util.concurrent.Callable<Object> work = () -> cloned(source, config, folderId, name, spec);
		running.put(task.get_value(), new Object[] { now, now + bytes * 1000 / CLONE_RATE, work });
		return task;
	}

	/**
	 * The clone's VM: the configuration with a new name, uuid and instance uuid, its files in the folder of its name on the
	 * location's datastore (a disk on its locator's), new disk uuids, powered off in the location's pool and host (else the
	 * source's), then the spec's configuration changes applied.
	 */
	private ManagedObjectReference cloned(Mo source, VirtualMachineConfigInfo config, String folderId, String name,
			com.vmware.vim25.VirtualMachineCloneSpec spec) throws Exception {
		com.vmware.vim25.VirtualMachineRelocateSpec location = spec.getLocation();
		String datastoreId = location.getDatastore() != null ? location.getDatastore().get_value()
				: ((ManagedObjectReference[]) source.props.get("datastore"))[0].get_value();
		String id = "vm-" + (next++);
		Mo vm = add(id, "VirtualMachine", name, folderId);
		config.setName(name);
		config.setUuid(UUID.randomUUID().toString());
		config.setInstanceUuid(UUID.randomUUID().toString());
		config.setTemplate(spec.isTemplate());
		config.getFiles().setVmPathName("[" + inventory.get(datastoreId).props.get("name") + "] " + name + "/" + name + ".vmx");
		Set<String> stores = new java.util.TreeSet<String>();
		stores.add(datastoreId);
		List<com.vmware.vim25.VirtualMachineFileLayoutExFileInfo> files = new ArrayList<com.vmware.vim25.VirtualMachineFileLayoutExFileInfo>();
		files.add(new com.vmware.vim25.VirtualMachineFileLayoutExFileInfo());
		files.get(0).setName(config.getFiles().getVmPathName());
		files.get(0).setType("config");
		for (VirtualDevice device : config.getHardware().getDevice()) {
			if (device.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
				String store = datastoreId;
				for (com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator disk : location.getDisk() == null
						? new com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator[0] : location.getDisk()) {
					if (disk.getDiskId() == device.getKey()) {
						store = disk.getDatastore().get_value();
					}
				}
				VirtualDiskFlatVer2BackingInfo backing = (VirtualDiskFlatVer2BackingInfo) device.getBacking();
				backing.setFileName("[" + inventory.get(store).props.get("name") + "] " + name + "/" + name + (files.size() == 1 ? "" : "_" + (files.size() - 1)) + ".vmdk");
				backing.setDatastore(ref(store));
				backing.setUuid("6000C29" + UUID.randomUUID().toString().replace("-", "").substring(0, 25));
				stores.add(store);
				files.add(new com.vmware.vim25.VirtualMachineFileLayoutExFileInfo());
				files.get(files.size() - 1).setName(backing.getFileName());
				files.get(files.size() - 1).setType("diskDescriptor");
			}
		}
		com.vmware.vim25.VirtualMachineFileLayoutEx layoutEx = new com.vmware.vim25.VirtualMachineFileLayoutEx();
		for (int i = 0; i < files.size(); i++) {
			files.get(i).setKey(i);
			files.get(i).setSize(1024L);
		}
		layoutEx.setFile(files.toArray(new com.vmware.vim25.VirtualMachineFileLayoutExFileInfo[0]));
		layoutEx.setTimestamp(Calendar.getInstance());
		vm.props.put("layoutEx", layoutEx);
		layout(vm, config);
		com.vmware.vim25.VirtualMachineStorageInfo storage = (com.vmware.vim25.VirtualMachineStorageInfo) copy(source.props.get("storage"));
		storage.getPerDatastoreUsage()[0].setDatastore(ref(datastoreId));
		vm.props.put("storage", storage);
		place(id, vm, config, source, folderId, location.getHost() != null ? location.getHost() : ((VirtualMachineRuntimeInfo) source.props.get("runtime")).getHost(),
				(location.getPool() != null ? location.getPool() : (ManagedObjectReference) source.props.get("resourcePool")).get_value(),
				stores.toArray(new String[0]));
		if (spec.getConfig() != null) {
			reconfigure(id, spec.getConfig());
		}
		return ref(id);
	}

	/** Whether the cookie names a session signed in here. */
	boolean signedIn(String cookie) {
		String session = session(cookie);
		return session != null && sessions.contains(session);
	}

	void storeFile(String path, byte[] content) {
		files.put(path, content);
	}

	/** The file at that datastore path: one written to it, else the .vmx of the VM whose configuration it is, else null. */
	synchronized byte[] datastoreFile(String path) {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		for (Mo mo : inventory.values()) {
			VirtualMachineConfigInfo config = mo.type.equals("VirtualMachine") ? (VirtualMachineConfigInfo) mo.props.get("config") : null;
			if (config != null && path.equals(config.getFiles().getVmPathName())) {
				return vmx(config).getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** A .vmx file of the configuration: the VM's name, guest, uuids, CPUs, memory, change tracking and its disks. */
	private static String vmx(VirtualMachineConfigInfo config) {
		String folder = config.getFiles().getVmPathName().substring(0, config.getFiles().getVmPathName().lastIndexOf('/') + 1);
		StringBuilder vmx = new StringBuilder(".encoding = \"UTF-8\"\n");
		String ctk = Boolean.TRUE.equals(config.getChangeTrackingEnabled()) ? "TRUE" : "FALSE";
		String[][] lines = { { "virtualHW.version", config.getVersion().substring(4) }, { "displayName", config.getName() },
				{ "guestOS", config.getGuestId() }, { "uuid.bios", config.getUuid() }, { "vc.uuid", config.getInstanceUuid() },
				{ "numvcpus", String.valueOf(config.getHardware().getNumCPU()) }, { "memSize", String.valueOf(config.getHardware().getMemoryMB()) },
				{ "ctkEnabled", ctk } };
		for (String[] line : lines) {
			vmx.append(line[0]).append(" = \"").append(line[1]).append("\"\n");
		}
		Map<Integer, Integer> buses = new HashMap<Integer, Integer>();
		for (VirtualDevice device : config.getHardware().getDevice()) {
			if (device instanceof com.vmware.vim25.VirtualSCSIController) {
				buses.put(device.getKey(), ((com.vmware.vim25.VirtualSCSIController) device).getBusNumber());
			}
		}
		for (VirtualDevice device : config.getHardware().getDevice()) {
			if (device instanceof VirtualDisk && device.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
				VirtualDiskFlatVer2BackingInfo backing = (VirtualDiskFlatVer2BackingInfo) device.getBacking();
				String disk = "scsi" + buses.get(device.getControllerKey()) + ":" + device.getUnitNumber();
				String file = backing.getFileName().startsWith(folder) ? backing.getFileName().substring(folder.length()) : backing.getFileName();
				vmx.append(disk).append(".present = \"TRUE\"\n").append(disk).append(".fileName = \"").append(file).append("\"\n")
						.append(disk).append(".mode = \"").append(backing.getDiskMode()).append("\"\n").append(disk)
						.append(".ctkEnabled = \"").append(ctk).append("\"\n");
			}
		}
		return vmx.toString();
	}

	/** The uuid set on that disk file, else the uuid of a VM disk at the same path on another datastore (its clone's source). */
	private String diskUuid(String path) throws Fault {
		if (diskUuids.containsKey(path)) {
			return diskUuids.get(path);
		}
		String datastore = path.substring(path.indexOf('[') + 1, path.indexOf(']'));
		for (Mo mo : inventory.values()) {
			for (VirtualDevice device : mo.type.equals("VirtualMachine")
					? ((VirtualMachineConfigInfo) mo.props.get("config")).getHardware().getDevice() : new VirtualDevice[0]) {
				if (device.getBacking() instanceof VirtualDiskFlatVer2BackingInfo
						&& moved(((VirtualDiskFlatVer2BackingInfo) device.getBacking()).getFileName(), datastore).equals(path)) {
					return ((VirtualDiskFlatVer2BackingInfo) device.getBacking()).getUuid();
				}
			}
		}
		throw new Fault("FileNotFound", "File " + path + " was not found");
	}

}
