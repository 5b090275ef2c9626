/*
 * Holds what a recovery job knows about one ESX host: its URI, name, vCenter URI and managed
 * object references, its initiators and the initiator chosen for each storage server, the storage
 * hosts and static iSCSI targets grouped by storage server key, and the URIs of hosts in its
 * cluster. Cluster members are stored only as URIs and are turned back into EsxHost objects
 * through the job context in getClusterHosts. setVersion parses the product version into major,
 * minor and update numbers, which supports(VM) and supports(Datastore) compare against VM hardware
 * and datastore versions. getVMwareHost and isRequired look the host up by the name that setHost
 * records.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EsxHost implements Host {
	private static final Logger logger = LoggerFactory.getLogger(EsxHost.class);

	private final String uri;
	private String host;
	private String name;
	private String vCenterUri;
	private String[] initiators;
	private String[] fcInitiators;
	/**
	 * Storage server key to the iSCSI initiator chosen for it; a non-null entry is what makes
	 * isIscsi true for that key.
	 */
	private Map<String, String> netappInitiator = new HashMap<String, String>();
	/**
	 * Storage server key to the FC initiator chosen for it; a non-null entry is what makes isFc
	 * true for that key.
	 */
	private Map<String, String> usedFcInitiator = new HashMap<String, String>();
	/**
	 * Storage server key to the set of storage host keys registered through addStorageHost;
	 * getStorageHost searches only the set for the requested key.
	 */
	private Map<String, Set<String>> storageGroupHostKeys = new HashMap<String, Set<String>>();
	private String[] remoteNfsServers;
	private String datacenter;
	/**
	 * Starts as an empty set, but setClusterHostUris stores whatever set it is given, including
	 * null.
	 */
	private Set<String> clusterHostUris = new HashSet<String>();
	private boolean isPrimary;
	private String version;
	/**
	 * Filled by setVersion and left at 0 until a version with at least two numeric parts is set. A
	 * NumberFormatException keeps fields already assigned, so "7.x" sets major to 7 and keeps the
	 * earlier minor and update.
	 */
	int versionMajor;
	int versionMinor;
	int versionUpdate;
	/**
	 * Storage server key to a map from target IQN to target, so adding a second target with the
	 * same IQN replaces the first.
	 */
	private Map<String, Map<String, IscsiTarget>> staticIscsiTargets = new HashMap<String, Map<String, IscsiTarget>>();
	private String mor;
	private String clusterMor;
	private boolean isRemote;

	/**
	 * Only the URI is set; every other field waits for its setter.
	 */
	public EsxHost(String uri) {
		this.uri = uri;
	}

	/**
	 * The URI is the catalog's self link and the vCenter URI its vSphere link; setVersion also
	 * parses the product version into numbers.
	 */
	EsxHost(Catalog.Host catalogHost) {
		uri = catalogHost.getLinks().getSelf();
		setName(catalogHost.getName());
		setVCenterUri(catalogHost.getLinks().getVSphere());
		setVersion(catalogHost.getConfigProductVersion());
	}

	/**
	 * The URI is the vCenter URI joined with "api/vsphere/<nodeId>/host/<name>", or the bare name
	 * when Util.newUrl throws. No version is set, so both supports methods accept everything until
	 * setVersion is called.
	 */
	EsxHost(final String name, final VCenter vcenter) {

		String url;
		try {
			url = Util.newUrl(vcenter.getUri(),
					"api/vsphere/" + vcenter.getNodeId() + "/host/" + name);
		} catch (Exception e) {
			url = name;
		}
		this.uri = url;
		setName(name);
		setVCenterUri(vcenter.getUri());
	}
	
	

	@Override
	public String getUri() {
		return uri;
	}

	/**
	 * Looks the host up by the name stored by setHost; the result is whatever the context returns
	 * for that name.
	 */
	public VMwareHost getVMwareHost(VMwareContext vc) {
		return vc.getVMwareHost(host);
	}

	public void setHost(VMwareHost host) {
		this.host = host.getName();
	}

	public String getHost() {
		return host;
	}

	/**
	 * Stores a host name directly; the int argument is unused and only separates this overload
	 * from setHost(VMwareHost).
	 */
	public void setHost(String host, int dummy) {
		this.host = host;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType(JobsessionContext jc, VMwareNetAppJobContext vnajc) {
		return vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
				LogMessages.ESX_SERVER);
	}

	public String getVCenterUri() {
		return vCenterUri;
	}

	public void setVCenterUri(String vCenterUri) {
		this.vCenterUri = vCenterUri;
	}

	/**
	 * A remote host takes the job context's remote vCenter, any other host the local one.
	 */
	public VCenter getVCenter(VMwareNetAppJobContext vnajc) {
		if (isRemote())
			return vnajc.getRemoteVCenter();

		return vnajc.getLocalVCenter();

	}

	@Override
	public String[] getIscsiInitiators() {
		return initiators;
	}

	public void setIscsiInitiators(String[] initiators) {
		this.initiators = initiators;
	}

	@Override
	public String[] getFcInitiators() {
		return fcInitiators;
	}

	public void setFcInitiators(String[] initiators) {
		this.fcInitiators = initiators;
	}

	public String getUsedIscsiInitiator(String storageServerKey) {
		return netappInitiator.get(storageServerKey);
	}

	public void setUsedIscsiInitiator(String storageServerKey, String initiator) {
		netappInitiator.put(storageServerKey, initiator);
	}

	public Map<String, String> getUsedIscsiInitiators() {
		return netappInitiator;
	}

	/**
	 * Replaces the map object, so later setUsedIscsiInitiator calls write into the caller's map.
	 */
	public void setUsedIscsiInitiators(Map<String, String> usedIscsiInitiator) {
		this.netappInitiator = usedIscsiInitiator;
	}

	public String getUsedFcInitiator(String storageServerKey) {
		return usedFcInitiator.get(storageServerKey);
	}

	public void setUsedFcInitiator(String storageServerKey, String initiator) {
		usedFcInitiator.put(storageServerKey, initiator);
	}

	public Map<String, String> getUsedFcInitiators() {
		return usedFcInitiator;
	}

	public void setUsedFcInitiators(Map<String, String> usedFcInitiator) {
		this.usedFcInitiator = usedFcInitiator;
	}

	@Override
	public StorageHost getStorageHost(StorageContext sc,
			String storageServerKey, String serverGroupKey) {
		Set<String> keys = storageGroupHostKeys.get(storageServerKey);
		if (keys != null) {
			for (String key : keys) {
				StorageHost storageHost = sc.getStorageHost(key);
				if (storageHost != null
						&& storageHost.isServerGroup(serverGroupKey))
					return storageHost;
			}
		}

		return null;
	}

	@Override
	public void addStorageHost(StorageHost storageHost) {
		Set<String> keys = storageGroupHostKeys.get(storageHost
				.getStorageServerKey());
		if (keys == null) {
			keys = new HashSet<String>();
			storageGroupHostKeys.put(storageHost.getStorageServerKey(), keys);
		}
		keys.add(storageHost.getKey());
	}

	public Map<String, Set<String>> getStorageGroupHostKeys() {
		return storageGroupHostKeys;
	}

	public void setStorageGroupHostKeys(
			Map<String, Set<String>> storageGroupHostKeys) {
		this.storageGroupHostKeys = storageGroupHostKeys;
	}

	/**
	 * Recording a null initiator for a key counts as not using iSCSI for it.
	 */
	public boolean isIscsi(String storageServerKey) {
		return null != getUsedIscsiInitiator(storageServerKey);
	}

	public boolean isFc(String storageServerKey) {
		return null != getUsedFcInitiator(storageServerKey);
	}

	public String[] getRemoteNfsServers() {
		return remoteNfsServers;
	}

	public void setRemoteNfsServers(String[] remoteNfsServers) {
		this.remoteNfsServers = remoteNfsServers;
	}

	/**
	 * Passes this host's remote NFS server list, null if it was never set, to the target's lookup.
	 */
	public Collection<StorageNetInterface> getStorageNfsNetInterfaces(
			StorageContext sc, RecoveryPoint.Snapshot.Target target) {
		return target.getStorageNfsNetInterfaces(sc, getRemoteNfsServers());
	}

	public String getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(String datacenter) {
		this.datacenter = datacenter;
	}

	/**
	 * Logs one line per stored URI, or one line when the set is null, then returns the live set,
	 * so changes made by the caller change this host.
	 */
	public Set<String> getClusterHostUris() {

		String infoMsg = "";
		if (null == clusterHostUris) {
			infoMsg = String
					.format("ESX_CLUSTERHOSTURI: For ESX host (%s), GET found no ESX cluster hosts.",
							null != getName() ? getName() : "null");
			logger.info(infoMsg);
		} else {
			for (String clusterHostUri : clusterHostUris) {
				infoMsg = String
						.format("ESX_CLUSTERHOSTURI: For ESX host (%s), GET found ESX cluster URI (%s).",
								null != getName() ? getName() : "null",
								null != clusterHostUri ? clusterHostUri
										: "null");
				logger.info(infoMsg);
			}
		}

		return clusterHostUris;
	}

	/**
	 * Logs each incoming URI, then keeps the given set itself rather than a copy of it.
	 */
	public void setClusterHostUris(Set<String> clusterHostUris) {

		String infoMsg = "";
		if (null == clusterHostUris) {
			infoMsg = String
					.format("ESX_CLUSTERHOSTURI: For ESX host (%s), SET called with no ESX cluster hosts.",
							null != getName() ? getName() : "null");
			logger.info(infoMsg);
		} else {
			for (String clusterHostUri : clusterHostUris) {
				infoMsg = String
						.format("ESX_CLUSTERHOSTURI: For ESX host (%s), SET ESX cluster URI (%s).",
								null != getName() ? getName() : "null",
								null != clusterHostUri ? clusterHostUri
										: "null");
				logger.info(infoMsg);
			}
		}

		this.clusterHostUris = clusterHostUris;
	}

	/**
	 * Resolves each stored URI through the job context. A URI that does not resolve is logged and
	 * still added as a null element, so the list always has one entry per URI and callers must
	 * allow for null entries.
	 */
	public List<Host> getClusterHosts(VMwareNetAppJobContext vnajc) {

		String infoMsg = "";

		List<Host> clusterHosts = new ArrayList<Host>(clusterHostUris.size());
		for (String clusterHostUri : clusterHostUris) {
			EsxHost esxHost = vnajc.getEsxHost(clusterHostUri);
			if (null == esxHost) {
				infoMsg = String
						.format("ESX_CLUSTERHOST: For ESX host (%s), GET found no ESX cluster host with URI (%s).",
								null != getName() ? getName() : "null",
								null != clusterHostUri ? clusterHostUri
										: "null");
				logger.info(infoMsg);
			} else {
				infoMsg = String
						.format("ESX_CLUSTERHOST: For ESX host (%s), GET found ESX cluster host (%s) with URI (%s).",
								null != getName() ? getName() : "null",
								null != esxHost.name ? esxHost.name : "null",
								null != clusterHostUri ? clusterHostUri
										: "null");
				logger.info(infoMsg);
			}
			clusterHosts.add(esxHost);
		}
		return clusterHosts;
	}

	/**
	 * Records only the cluster host's URI, so getClusterHosts returns it only if the job context's
	 * getEsxHost also knows that URI.
	 */
	public void addClusterHost(EsxHost clusterHost) {

		String infoMsg = "";

		if (null == clusterHost) {
			infoMsg = String
					.format("ESX_CLUSTERHOST: For ESX host (%s), ADD ESX cluster host called with (null) cluster host.",
							null != getName() ? getName() : "null");
			logger.info(infoMsg);
		} else {
			infoMsg = String
					.format("ESX_CLUSTERHOST: For ESX host (%s), ADD ESX cluster host (%s) with URI (%s).",
							null != getName() ? getName() : "null",
							null != clusterHost.name ? clusterHost.name
									: "null",
							null != clusterHost.uri ? clusterHost.uri : "null");
			logger.info(infoMsg);
		}

		clusterHostUris.add(clusterHost.getUri());
	}

	/**
	 * Removal is by URI; a URI not in the set leaves it unchanged.
	 */
	public void removeClusterHost(EsxHost clusterHost) {
		String infoMsg = "";

		if (null == clusterHost) {
			infoMsg = String
					.format("ESX_CLUSTERHOST: For ESX host (%s), REMOVE ESX cluster host called with (null) cluster host.",
							null != getName() ? getName() : "null");
			logger.info(infoMsg);
		} else {
			infoMsg = String
					.format("ESX_CLUSTERHOST: For ESX host (%s), REMOVE ESX cluster host (%s) with URI (%s).",
							null != getName() ? getName() : "null",
							null != clusterHost.name ? clusterHost.name
									: "null",
							null != clusterHost.uri ? clusterHost.uri : "null");
			logger.info(infoMsg);
		}

		clusterHostUris.remove(clusterHost.getUri());
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Splits on dots and parses the first two parts and, if present, the third. For example,
	 * "6.7.2" gives 6, 7 and 2, and "7.0" gives 7, 0 and 0. A one-part string such as "7" is
	 * stored but leaves the numbers as they were.
	 */
	public void setVersion(String version) {
		this.version = version;
		if (version != null) {
			String[] versions = version.split("\\.");
			if (versions.length >= 2) {
				try {
					versionMajor = Integer.parseInt(versions[0]);
					versionMinor = Integer.parseInt(versions[1]);
					if (versions.length > 2)
						versionUpdate = Integer.parseInt(versions[2]);
					else
						versionUpdate = 0;
				} catch (NumberFormatException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Stores the string without parsing, so the numeric fields keep their earlier values; the int
	 * argument is unused.
	 */
	public void setVersion(String version, int dummy) {
		this.version = version;
	}

	public int getMinorVersion() {
		return versionMinor;
	}

	public void setMinorVersion(int versionMinor) {
		this.versionMinor = versionMinor;
	}

	public int getMajorVersion() {
		return versionMajor;
	}

	public void setMajorVersion(int versionMajor) {
		this.versionMajor = versionMajor;
	}

	/**
	 * A null version means unknown, so any VM passes. Otherwise the highest VM hardware version
	 * allowed is 18 on 7.0.1, 19 on other 7.x, 15 on 6.7 and later 6.x, 13 on 6.5, 11 on other
	 * 6.x, 10 on 5.5 and later 5.x, 9 on 5.1, 8 on 5.0 and 7 on 4.x. Any other major version, such
	 * as 8, is logged and rejected.
	 */
	public boolean supports(VM vm) {
		if (this.version == null)
			return true;

		int vmVersion = vm.getVersion();

		if (this.versionMajor == 7 && this.versionMinor >= 0) {
			// For example, version "7.0.1" with VM version 19 returns false, while "7.0.2" allows
			// it.
			if (this.versionMinor == 0 && this.versionUpdate == 1)
				return vmVersion <= 18;

			return vmVersion <= 19;
		}
		else if (this.versionMajor == 6 && this.versionMinor >= 7) {
			if (this.versionMinor <= 7 && this.versionUpdate < 2)
				return vmVersion <= 15;

			return vmVersion <= 15;
		}
		else if (this.versionMajor == 6 && this.versionMinor == 5) {
			return vmVersion <= 13;
		}
		else if (this.versionMajor == 6) {
			return vmVersion <= 11;
		}
		else if (this.versionMajor == 5 && this.versionMinor >= 5) {
			return vmVersion <= 10;
		}
		else if (this.versionMajor == 5 && this.versionMinor == 1) {
			return vmVersion <= 9;
		}
		else if (this.versionMajor == 5 && this.versionMinor == 0) {
			return vmVersion <= 8;
		}
		else if (this.versionMajor == 4) {
			return vmVersion <= 7;
		}

		logger.info("VM version " + vmVersion
				+ " is not supported by ESXi " + this.version);

		return false;
	}

	/**
	 * Both a null host version and a datastore version of 0 are accepted. Otherwise the limit is 6
	 * for 6.5 and later, 5 for 5.x and 6.0 through 6.4, and 3 for 4.x and earlier. For example,
	 * host 6.0 with datastore version 6 returns false.
	 */
	public boolean supports(Datastore ds) {
		if (this.version == null)
			return true;

		int dsVersion = ds.getVersion();

		if (dsVersion == 0)
			return true;

		if (this.versionMajor > 6 || (this.versionMajor == 6 && this.versionMinor >= 5)) {
			return dsVersion <= 6;
		}
		else if (this.versionMajor >= 5) {
			return dsVersion <= 5;
		}
		else if (this.versionMajor <= 4) {
			return dsVersion <= 3;
		}
		else
			return false;
	}

	public Map<String, Map<String, IscsiTarget>> getStaticIscsiTargets() {
		return staticIscsiTargets;
	}

	public void setStaticIscsiTargets(
			Map<String, Map<String, IscsiTarget>> staticIscsiTargets) {
		this.staticIscsiTargets = staticIscsiTargets;
	}

	/**
	 * Creates the inner map on first use for a storage server key; a target whose IQN is already
	 * present replaces the old one.
	 */
	public void addStaticIscsiTarget(String storageServerKey,
			IscsiTarget iscsiTarget) {
		Map<String, IscsiTarget> map = staticIscsiTargets.get(storageServerKey);
		if (map == null) {
			map = new HashMap<String, IscsiTarget>();
			staticIscsiTargets.put(storageServerKey, map);
		}

		map.put(iscsiTarget.getIqn(), iscsiTarget);
	}

	/**
	 * Removal is by IQN; an unknown storage server key is ignored.
	 */
	public void removeStaticIscsiTarget(String storageServerKey,
			IscsiTarget iscsiTarget) {
		Map<String, IscsiTarget> map = staticIscsiTargets.get(storageServerKey);
		if (map != null)
			map.remove(iscsiTarget.getIqn());
	}

	/**
	 * Returns false at once for non-IA jobs or an empty disk map, before any VMware lookup.
	 * Otherwise it is true as soon as one VM in the source or target disk map (isSource chooses
	 * which) has a host name equal to this host's VMwareHost name.
	 */
	public boolean isRequired(VMwareNetAppJobContext vnajc, VMwareContext vc,
			boolean isSource) {
		if (!vnajc.isIA())
			return false;

		Map<String, List<VmDisk>> vmVmDisks = vnajc
				.getVmDiskListsByTargetVM(isSource);
		if (vmVmDisks.isEmpty())
			return false;

		VMwareHost vmwarehost = getVMwareHost(vc);
		for (String vmUri : vmVmDisks.keySet()) {
			VM vm = vnajc.getVM(vmUri);
			VMwareVM vmwarevm = vm.getVMwareVM(vc);
			if (vmwarehost.getName().equals(vmwarevm.getHostName()))
				return true;
		}

		return false;
	}

	public String getMor() {
		return mor;
	}

	public void setMor(String mor) {
		this.mor = mor;
	}

	public String getClusterMor() {
		return clusterMor;
	}

	public void setClusterMor(String clusterMor) {
		this.clusterMor = clusterMor;
	}

	/**
	 * The cluster reference takes precedence; the host's own reference is used only while no
	 * cluster reference is set.
	 */
	public String getHostOrClusterMor() {
		if (clusterMor != null)
			return clusterMor;

		return mor;
	}

	/**
	 * Keeps no state and ignores its argument.
	 */
	public void setRescanNeeded(boolean rescanNeeded) {
	}

	public boolean isRemote() {
		return isRemote;
	}

	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}
}
