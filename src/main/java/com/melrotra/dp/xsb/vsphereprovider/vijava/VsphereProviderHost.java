/*
 * Converts vSphere hosts and clusters, read through the vijava managed-object API, into the
 * provider's VsphereHost and VsphereCluster types, and hands VM and network listing to the
 * injected VM and network providers. A host's id is its lowercased DNS "hostName.domainName", and
 * a cluster's id is "systemId.morVal". Lookup by host id has no index: it fetches DNS or config
 * data for the hosts and compares ids without regard to case. Datacenter ids are derived from the
 * datacenter MOR value plus the client's system id before each host or cluster is built.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindHostSystemFromIdException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereFindHostSystemFromNameException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereParentPath;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderHost {

	@Autowired
	private EnumMessageSource messageSource;

	private static final Logger logger = LoggerFactory.getLogger(VsphereProviderHost.class);

	/**
	 * Used with LOCALE for the warning in buildVsphereHost; the other log calls here go through
	 * LogUtil with a null first argument instead.
	 */
	@Autowired
	private EnumMessageSource logMessages;

	/**
	 * Read once at class load, so every message formatted through logMessages uses the same
	 * locale.
	 */
	private static final Locale LOCALE = XSBEnv.getLogLocale();

	@Autowired
	private VsphereProviderFolder vsphereProviderFolder;

	@Autowired
	private VsphereProviderVm vsphereProviderVm;

	@Autowired
	private VsphereProviderNetwork vsphereProviderNetwork;

	// ------------------------------------------------------------------------------------------------------------------------------------
	// Host Helpers
	// ------------------------------------------------------------------------------------------------------------------------------------
	private VsphereHost getVsphereHost(HostSystem hostSystem, String datacenterId, VsphereClient vClient) {
		// Fetches the config of this one host directly; getHostsWithPC instead receives configs
		// that were fetched in bulk.
		HostConfigInfo config = hostSystem.getConfig();
		return buildVsphereHost(config, datacenterId, hostSystem, vClient);
	}

	/**
	 * Walks up from the host to its datacenter so the datacenter id matches the one getHosts would
	 * assign to the same host.
	 */
	public VsphereHost getVsphereHost(HostSystem hostSystem, VsphereClient vClient) {
		Datacenter datacenter = VsphereProviderUtils.getDatacenter(hostSystem);
		String datacenterMorVal = datacenter.getMOR().getVal();
		String datacenterId = VsphereProviderDatacenter.generateId(datacenterMorVal, vClient.getSystemId());
		return getVsphereHost(hostSystem, datacenterId, vClient);
	}

	// get hostsystem by id
	public HostSystem getHostSystemById(VsphereClient vClient, String hostId) {
		// Only the DNS config property is fetched for all hosts, which is enough to compute each
		// id without loading full configs. The property array is read by the same index as
		// hostSystems, so entry i must belong to host i.
		ManagedEntity[] hostSystems = VsphereProviderUtils.findHostEntities(vClient);
		// find network/dnsConfig.hostName and network/dnsConfig.domainName

		Hashtable<String, Object>[] hostsProps = VsphereProviderUtils.retrieveProperties(hostSystems,
				"HostSystem", new String[] { "config.network.dnsConfig" });
		if (hostsProps == null) {
			throw new VsphereFindHostSystemFromIdException(hostId);
		}

		for (int i = 0; i < hostSystems.length; i++) {
			HostSystem hostSystem = (HostSystem) hostSystems[i];
			// A host whose properties could not be read is logged and skipped rather than ending
			// the search.
			if (hostsProps[i] == null) {
				logger.info(LogUtil.getMessage(null, LogMessages.FAILED_RETRIEVING_INFO_HOST,
						new Object[] { hostSystem.getName() }));
				continue;
			}
			HostDnsConfig networkDnsConfig = (HostDnsConfig) hostsProps[i]
					.get("config.network.dnsConfig");
			if (networkDnsConfig == null) {
				logger.info(LogUtil.getMessage(null, LogMessages.HOSTDNSCONFIG_INFO_AVAILABLE_HOST,
						new Object[] { hostSystem.getName() }));
				continue;
			}

			String foundHostId = generateId(networkDnsConfig);
			// For example, DNS hostName "ESX01" and domain "Lab.Local" give "esx01.lab.local",
			// which matches a hostId of "ESX01.lab.local" too. When no host matches, the loop ends
			// and the exception below is thrown.
			if (hostId.equalsIgnoreCase(foundHostId)) {
				return hostSystem;
			}
		}
		throw new VsphereFindHostSystemFromIdException(hostId);
	}

	// get hosts
	public List<VsphereHost> getHosts(VsphereClient vClient) {
		// Hosts are gathered datacenter by datacenter so that each host is tagged with the id of
		// the datacenter whose host folder holds it.
		ManagedEntity[] datacenters = VsphereProviderUtils.findDatacenterEntities(vClient);
		List<VsphereHost> vsphereHosts = new ArrayList<VsphereHost>();
		for (ManagedEntity me : datacenters) {
			Datacenter datacenter = (Datacenter) me;
			Folder hostFolder;

			try {
				hostFolder = datacenter.getHostFolder();
			} catch (RemoteException e) {
				logger.info(LogUtil.getMessage(null, LogMessages.FAILED_GETTING_HOSTFOLDER_DATACENTER,
						new Object[] { datacenter.getName() }));
				// A datacenter whose host folder cannot be read is skipped, so its hosts are left
				// out of the result instead of failing the whole listing.
				continue;
			}
			ManagedEntity[] hostSystems = VsphereProviderUtils.findHostEntities(vClient, hostFolder);
			String datacenterMorVal = datacenter.getMOR().getVal();
			String datacenterId = VsphereProviderDatacenter.generateId(datacenterMorVal, vClient.getSystemId());
			List<VsphereHost> vHosts = getHostsWithPC(vClient, hostSystems, datacenterId);
			vsphereHosts.addAll(vHosts);
		}
		return vsphereHosts;
	}

	private List<VsphereHost> getHostsWithPC(VsphereClient vClient, ManagedEntity[] hostSystems,
			String datacenterId) {
		// A single bulk retrieval of the "config" property for every host; a null overall result
		// means nothing could be read, and an empty list is returned.
		Hashtable<String, Object>[] hostsProps = VsphereProviderUtils.retrieveProperties(hostSystems,
				"HostSystem", new String[] { "config" });
		if (hostsProps == null) {
			return Collections.emptyList();
		}

		List<VsphereHost> vsphereHosts = new ArrayList<>();
		for (int i = 0; i < hostSystems.length; i++) {
			HostSystem hostSystem = (HostSystem) hostSystems[i];
			// Entries are matched to hosts by index, as in getHostSystemById; hosts lacking
			// properties or config are logged and left out.
			if (hostsProps[i] == null) {
				logger.info(LogUtil.getMessage(null, LogMessages.FAILED_RETRIEVING_INFO_HOST,
						new Object[] { hostSystem.getName() }));
				continue;
			}
			HostConfigInfo config = (HostConfigInfo) hostsProps[i]
					.get("config");
			if (config == null) {
				logger.info(LogUtil.getMessage(null, LogMessages.CONFIG_INFO_AVAILABLE_HOST,
						new Object[] { hostSystem.getName() }));
				continue;
			}
			VsphereHost vsphereHost = buildVsphereHost(config, datacenterId, hostSystem, vClient);
			if (vsphereHost == null) {
				// if we failed to build vsphere host, we will skip this host
				continue;
			}
			vsphereHosts.add(vsphereHost);
		}

		return vsphereHosts;
	}

	/**
	 * The network part sits inside a try block that catches NullPointerException. A missing
	 * network, DNS config, vnic array, spec or IP, or a null config, stops the try early. The host
	 * is still built with whatever IPs were collected up to that point and a possibly null id.
	 */
	private VsphereHost buildVsphereHost(HostConfigInfo config, String datacenterId, HostSystem hostSystem,
			VsphereClient vClient) {
		VsphereHost vhost = new VsphereHost();
		List<String> ips = new ArrayList<String>();
		String hostId = null;
		try {
			HostDnsConfig networkDnsConfig = config.getNetwork().getDnsConfig();
			hostId = generateId(networkDnsConfig);
			HostVirtualNic[] vnics = config.getNetwork().getVnic();
			// IPs are appended in vnic order; if a later vnic fails, the earlier addresses are
			// kept.
			for (HostVirtualNic vnic : vnics) {
				ips.add(vnic.getSpec().getIp().getIpAddress());
			}
		} catch (NullPointerException e) {
			logger.warn("", e);
			logger.warn(logMessages.getMessage(LOCALE, LogMessages.VS_HOST_RETRIEVE_NETWORK_CONFIG_FAILED,
					new Object[] { hostSystem.getName() }));
		}
		vhost.setName(hostSystem.getName());
		vhost.setId(hostId);
		vhost.setHostAddress(Arrays.toString(ips.toArray()));
		vhost.setMorVal(hostSystem.getMOR().getVal());
		vhost.setDatacenterId(datacenterId);

		// The RBAC path starts from the host's parent entity, not from the host itself.
		VsphereParentPath vsphereParentPath = VsphereProviderUtils.getParentPaths(vClient,
				hostSystem.getParent());
		vhost.setRbacPathToRoot(vsphereParentPath.getRbacParentPath());
		// The config is only serialised to a map when present; a null config was already caught
		// above through the NullPointerException path.
		if (config != null) {
			vhost.setConfig(VsphereProviderUtils.convertObjectToMap(config));
		}
		return vhost;
	}

	/**
	 * Builds every host across all datacenters, then scans them linearly, so each call costs a
	 * full host listing. Hosts whose id came out null never match, because equalsIgnoreCase(null)
	 * is false.
	 */
	public VsphereHost getHostById(VsphereClient vClient, String hostId) {
		List<VsphereHost> vsphereHosts = getHosts(vClient);
		for (VsphereHost vsphereHost : vsphereHosts) {
			String id = vsphereHost.getId();
			if (hostId.equalsIgnoreCase(id)) {

				return vsphereHost;
			}
		}
		throw new VsphereFindHostSystemFromIdException(hostId);
	}

	// get one host
	public VsphereHost getHost(VsphereClient vClient, String hostName) {

		// Lookup is by display name; a missing host raises the name-based exception rather than
		// returning null.
		ManagedEntity hostSystem = VsphereProviderUtils.findHostEntity(vClient, hostName);
		if (hostSystem == null) {
			throw new VsphereFindHostSystemFromNameException(hostName);
		}

		return getVsphereHost((HostSystem) hostSystem, vClient);

	}

	// get hosts based on hostMount array
	public List<VsphereHost> getHosts(VsphereClient vClient, DatastoreHostMount[] hostMounts) {
		// A null mount array yields an empty list. Otherwise each mount's key MOR is turned into a
		// HostSystem on the client's connection and converted one at a time, each with its own
		// datacenter lookup.
		if (hostMounts == null) {
			return Collections.emptyList();
		}
		List<VsphereHost> vsphereHosts = new ArrayList<VsphereHost>();
		for (DatastoreHostMount hostMount : hostMounts) {
			ManagedObjectReference hostMor = hostMount.getKey();
			HostSystem hostSystem = (HostSystem) MorUtil
					.createExactManagedObject(VsphereProviderUtils.getServerConnection(vClient), hostMor);
			VsphereHost vhost = getVsphereHost(hostSystem, vClient);
			vsphereHosts.add(vhost);
		}
		return vsphereHosts;
	}

	// get host vms
	private List<VsphereVm> getHostVms(VsphereClient vClient, HostSystem hostSystem, String hostId,
			boolean includeGuestInfo) {
		VirtualMachine[] vms = null;
		try {
			// Any failure reading the host's VMs is turned into a provider-specific exception by
			// VsphereProviderExceptionHandler.
			vms = hostSystem.getVms();
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}

		// The host is converted first so the VM provider can attach host details to each VM.
		VsphereHost vSphereHost = getVsphereHost(hostSystem, vClient);
		return vsphereProviderVm.getVms(vClient, vSphereHost, vms, includeGuestInfo);

	}

	private List<VsphereVm> getHostVms(VsphereClient vClient,
			VsphereHostContainer vsphereHostContainer, boolean includeGuestInfo) {
		// Same as the variant above, but it reuses the VsphereHost already held by the container
		// instead of converting the host again.
		VirtualMachine[] vms = null;
		try {
			vms = vsphereHostContainer.getHostSystem().getVms();
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}

		List<VsphereVm> vsVms = vsphereProviderVm.getVms(vClient, vsphereHostContainer.getVsphereHost(), vms,
				includeGuestInfo);
		return vsVms;
	}

	public List<VsphereVm> getVms(VsphereClient vClient, String hostName, boolean includeGuestInfo) {

		// Resolves the host by name, then lists its VMs through the same path as the id-based
		// lookup.
		ManagedEntity hostSystem = VsphereProviderUtils.findHostEntity(vClient, hostName);
		if (hostSystem == null) {
			throw new VsphereFindHostSystemFromNameException(hostName);
		}
		String hostId = generateId((HostSystem) hostSystem);
		return getHostVms(vClient, (HostSystem) hostSystem, hostId, includeGuestInfo);
	}

	public List<VsphereVm> getHostVmsById(VsphereClient vClient, String hostId, boolean includeGuestInfo) {
		// Throws VsphereFindHostSystemFromIdException when no host's DNS-derived id matches.
		HostSystem hostSystem = getHostSystemById(vClient, hostId);
		return getHostVms(vClient, hostSystem, hostId, includeGuestInfo);
	}

	public List<VsphereVm> getHostVmsByHostContainer(VsphereClient vClient,
			VsphereHostContainer vsphereHostContainer, boolean includeGuestInfo) {
		return getHostVms(vClient, vsphereHostContainer, includeGuestInfo);
	}

	// get host networks
	public List<VsphereNetwork> getHostNetworksById(VsphereClient vClient, String hostId, boolean summary) {
		HostSystem hostSystem = getHostSystemById(vClient, hostId);
		if (hostSystem == null) {
			throw new VsphereFindHostSystemFromIdException(hostId);
		}
		return getHostNetworks(vClient, hostSystem, summary);
	}

	public List<VsphereNetwork> getHostNetworksByHostContainer(VsphereClient vClient,
			VsphereHostContainer vsphereHostContainer, boolean summary) {
		return getHostNetworks(vClient, vsphereHostContainer.getHostSystem(), summary);
	}

	/**
	 * Shared by the id-based and container-based entry points. Any error reading networks becomes
	 * a plain XSBException, and a null network array gives an empty list.
	 */
	private List<VsphereNetwork> getHostNetworks(VsphereClient vClient, HostSystem hostSystem,
			boolean summary) {
		Network[] networks = null;
		try {
			networks = hostSystem.getNetworks();
		} catch (Exception e) {
			throw new XSBException();
		}
		if (networks == null) {
			return Collections.emptyList();
		}
		Datacenter datacenter = VsphereProviderUtils.getDatacenter(hostSystem);
		String datacenterMorVal = datacenter.getMOR().getVal();
		String datacenterId = VsphereProviderDatacenter.generateId(datacenterMorVal, vClient.getSystemId());
		// The summary path does not use datacenterId; only the full network conversion receives
		// it.
		if (summary) {
			return vsphereProviderNetwork.getNetworkSummarys(vClient, networks);
		} else {
			return vsphereProviderNetwork.getNetworks(vClient, datacenterId, networks);
		}
	}

	// cluster

	// getClusterById
	public VsphereCluster getClusterById(VsphereClient vClient, String clusterId) {
		// The system-id prefix is stripped from clusterId to get the MOR value used to load the
		// entity.
		ClusterComputeResource cluster = getClusterEntityById(vClient, clusterId);
		return buildVsphereCluster(cluster, vClient.getSystemId());
	}

	public ClusterComputeResource getClusterEntityById(VsphereClient vClient, String clusterId) {
		String morVal = getClusterMorValFromId(clusterId);
		return getClusterEntityByMorVal(vClient, morVal);
	}

	/**
	 * Resolves the datacenter that holds the cluster so its id can be set on the result.
	 */
	private VsphereCluster buildVsphereCluster(ClusterComputeResource cluster, String systemId) {
		Datacenter datacenter = VsphereProviderUtils.getDatacenter(cluster);
		String datacenterMorVal = datacenter.getMOR().getVal();
		String datacenterId = VsphereProviderDatacenter.generateId(datacenterMorVal, systemId);
		return buildVsphereCluster(cluster, systemId, datacenterId);
	}

	private VsphereCluster buildVsphereCluster(ClusterComputeResource cluster, String systemId,
			String datacenterId) {
		VsphereCluster vCluster = new VsphereCluster();

		vCluster.setName(cluster.getName());
		// Stores the status enum's constant name as a string.
		vCluster.setOverallStatus(cluster.getOverallStatus().name());
		// For example, systemId "sys1" and cluster MOR "domain-c7" give "sys1.domain-c7";
		// getClusterMorValFromId reverses this.
		vCluster.setId(generateId(cluster, systemId));
		vCluster.setDatacenterId(datacenterId);
		return vCluster;

	}

	private ClusterComputeResource getClusterEntityByMorVal(VsphereClient vClient, String morVal) {
		// Loads the ClusterComputeResource for the given MOR value through the shared utility, on
		// the client's connection.
		return VsphereProviderUtils.getObjEntity(vClient, morVal, ClusterComputeResource.class);
	}

	// get clusters
	public List<VsphereCluster> getClusters(VsphereClient vClient) {
		List<VsphereCluster> vsphereClusters = new ArrayList<VsphereCluster>();
		// Each cluster found is converted with its own datacenter lookup, so clusters in different
		// datacenters get different datacenter ids.
		ManagedEntity[] clusters = VsphereProviderUtils.findClusterEntities(vClient);

		for (ManagedEntity me : clusters) {
			VsphereCluster vcluster = buildVsphereCluster((ClusterComputeResource) me,
					vClient.getSystemId());
			vsphereClusters.add(vcluster);
		}
		return vsphereClusters;
	}

	// get a cluster
	public VsphereCluster getCluster(VsphereClient vClient, String clusterId) {
		String morVal = getClusterMorValFromId(clusterId);
		ClusterComputeResource cluster = getClusterEntityByMorVal(vClient, morVal);
		return buildVsphereCluster(cluster, vClient.getSystemId());

	}

	// get cluster hosts
	public List<VsphereHost> getClusterHosts(VsphereClient vClient, String clusterId) {
		List<VsphereHost> vsphereHosts = new ArrayList<>();

		String morVal = getClusterMorValFromId(clusterId);
		ClusterComputeResource cluster = getClusterEntityByMorVal(vClient, morVal);
		// A null host array from the cluster is treated as a cluster with no hosts and returns the
		// empty list.
		HostSystem[] hostSystems = cluster.getHosts();

		if (hostSystems == null) {
			return vsphereHosts;
		}
		for (HostSystem hostSystem : hostSystems) {
			// Each host resolves its own datacenter through getVsphereHost.
			VsphereHost vhost = getVsphereHost(hostSystem, vClient);
			vsphereHosts.add(vhost);
		}
		return vsphereHosts;
	}

	// get cluster vms
	public List<VsphereVm> getClusterVmsById(VsphereClient vClient, String clusterId,
			boolean includeGuestInfo) {
		List<VsphereVm> vsphereVms = new ArrayList<>();
		ClusterComputeResource cluster = getClusterEntityById(vClient, clusterId);
		HostSystem[] hostSystems = cluster.getHosts();

		if (hostSystems == null) {
			return vsphereVms;
		}
		// The VMs of all the cluster's hosts are appended one host after another, so the list is
		// grouped by host in the order the cluster reports them.
		for (HostSystem hostSystem : hostSystems) {
			String hostId = generateId(hostSystem);
			List<VsphereVm> vsVms = getHostVms(vClient, hostSystem, hostId, includeGuestInfo);
			vsphereVms.addAll(vsVms);
		}

		return vsphereVms;
	}

	// get cluster networks
	public List<VsphereNetwork> getClusterNetworksById(VsphereClient vClient, String clusterId,
			boolean summary) {
		String morVal = getClusterMorValFromId(clusterId);
		ClusterComputeResource cluster = getClusterEntityByMorVal(vClient, morVal);
		if (cluster == null) {
			throw new VsphereFindHostSystemFromIdException(clusterId);
		}
		Network[] networks = null;
		try {
			// Networks are read from the cluster entity itself rather than gathered from its
			// hosts; failures become a plain XSBException.
			networks = cluster.getNetworks();
		} catch (Exception e) {
			throw new XSBException();
		}
		if (networks == null) {
			return Collections.emptyList();
		}
		Datacenter datacenter = VsphereProviderUtils.getDatacenter(cluster);
		String datacenterMorVal = datacenter.getMOR().getVal();
		String datacenterId = VsphereProviderDatacenter.generateId(datacenterMorVal, vClient.getSystemId());
		// As in getHostNetworks, only the full conversion uses the datacenter id.
		if (summary) {
			return vsphereProviderNetwork.getNetworkSummarys(vClient, networks);

		} else {
			return vsphereProviderNetwork.getNetworks(vClient, datacenterId, networks);
		}
	}

	public List<VsphereContent> getClusterContentsById(VsphereClient vClient, String vmId) {
		// Pure delegation to the folder provider; the argument is passed through unchanged.
		return vsphereProviderFolder.getClusterContentsById(vClient, vmId);
	}

	/**
	 * Caches host ids in hostIds keyed by host MOR value, so repeated calls for the same host skip
	 * the remote config fetch. If the computed id is null, Properties.setProperty throws
	 * NullPointerException. The catch below logs it, nothing is cached, and null is returned, so
	 * the next call tries again.
	 */
	public static String generateId(Properties hostIds, VsphereClient vClient,
			ManagedObjectReference hostMor) {
		String hostMorVal = hostMor.getVal();
		String hostId = hostIds.getProperty(hostMorVal);
		if (hostId == null) {
			try {
				HostSystem hostSystem = (HostSystem) MorUtil.createExactManagedObject(
						VsphereProviderUtils.getServerConnection(vClient), hostMor);
				hostId = generateId(hostSystem);
				hostIds.setProperty(hostMorVal, hostId);
			} catch (NullPointerException e) {
				logger.warn("", e);
				logger.warn(LogUtil.getMessage(null, LogMessages.FAILED_GENERATING_HOSTID,
						new Object[] { hostMorVal }));
			}

		}
		return hostId;
	}

	/**
	 * Same computation as the cached variant but with nothing stored; each call fetches the host's
	 * config again.
	 */
	public static String generateId(VsphereClient vClient, ManagedObjectReference hostMor) {
		String hostMorVal = hostMor.getVal();
		String hostId = null;
		try {
			HostSystem hostSystem = (HostSystem) MorUtil.createExactManagedObject(
					VsphereProviderUtils.getServerConnection(vClient), hostMor);
			hostId = generateId(hostSystem);
		} catch (NullPointerException e) {
			logger.warn("", e);
			logger.warn(LogUtil.getMessage(null, LogMessages.FAILED_GENERATING_HOSTID,
					new Object[] { hostMorVal }));
		}

		return hostId;
	}

	/**
	 * Returns null for a null host and also when the config, network or DNS config is missing; the
	 * latter case is logged with the host's MOR value.
	 */
	public static String generateId(HostSystem hostSystem) {
		if (hostSystem == null) {
			return null;
		}
		String hostId = null;
		try {
			HostDnsConfig networkDnsConfig = hostSystem.getConfig().getNetwork().getDnsConfig();
			hostId = generateId(networkDnsConfig);
		} catch (NullPointerException e) {
			logger.warn("", e);
			logger.warn(LogUtil.getMessage(null, LogMessages.FAILED_GENERATING_HOSTID,
					new Object[] { hostSystem.getMOR().getVal() }));
		}
		return hostId;

	}

	private static String generateId(HostDnsConfig networkDnsConfig) {
		// Uses plain string concatenation, so a null hostName or domainName shows up as the text
		// "null". For example, "ESX01" and "Example.Com" become "esx01.example.com". A null
		// networkDnsConfig throws NullPointerException, which the public callers catch.
		String hostFqdn = networkDnsConfig.getHostName() + "." + networkDnsConfig.getDomainName();
		return hostFqdn.toLowerCase();
	}

	private String generateId(ClusterComputeResource cluster, String systemId) {
		return generateClusterComputeResourceId(cluster.getMOR().getVal(), systemId);
	}

	public static String generateClusterComputeResourceId(String clusterMorVal, String systemId) {
		// The system id comes first so that getClusterMorValFromId can drop it by splitting at the
		// first dot.
		return systemId + "." + clusterMorVal;
	}

	public static String getClusterMorValFromId(String clusterId) {
		// Everything after the first '.' is taken, so "sys1.domain-c7" gives "domain-c7". With no
		// dot, indexOf returns -1 and the whole string is returned unchanged.
		int delimiterIndex = clusterId.indexOf('.');
		return clusterId.substring(delimiterIndex + 1);
	}

	/**
	 * Package-private equivalent of getClusterEntityById, for use by other providers in this
	 * package.
	 */
	ClusterComputeResource findClusterById(VsphereClient vClient, String id) {
		String morVal = VsphereProviderHost.getClusterMorValFromId(id);
		return getClusterEntityByMorVal(vClient, morVal);
	}

}
