/*
 * Implements VsphereProvider as a facade that forwards each call to one of several Spring-injected
 * helpers, grouped by kind of vSphere object (session, host and cluster, VM, snapshot, datacenter,
 * datastore, folder, vApp, resource pool, network, protection), or to the VADP backup and restore
 * components. Most methods are one-line delegations that pass the caller's VsphereClient through
 * unchanged. A few do more: they combine two helper calls (host lookup, then conversion), filter a
 * result (snapshot by creation time), or answer locally with an empty list or an exception. The
 * VsphereClient that openSession returns is the handle that most other methods take. The class's
 * only mutable state of its own is a flag that makes the VADP backup path log its first use once.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereAPINotFoundException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAboutInfo;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreFile;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRespool;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRestoreDisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereTask;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;
import com.melrotra.dp.xsb.vsphereprovider.vijava.messages.LogMessages;
import com.melrotra.dp.xsb.vsphereprovider.vijava.vadp.VMwareBackup;
import com.melrotra.dp.xsb.vsphereprovider.vijava.vadp.VMwareRestore;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManager;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderImpl implements VsphereProvider {

	/**
	 * Used only by backup, to record the first call through the VADP path.
	 */
	private static final Logger logger = LoggerFactory.getLogger(VsphereProviderImpl.class);

	@Autowired
	private VsphereProviderSession vsphereProviderSession;

	/**
	 * Serves hosts and also clusters, including host and cluster VM, network and content lists.
	 */
	@Autowired
	private VsphereProviderHost vsphereProviderHost;
	
	/**
	 * Serves VM lists, virtual disks and NICs, CBT switching and changed-area queries.
	 */
	@Autowired
	private VsphereProviderVm vsphereProviderVm;

	/**
	 * Serves snapshot listing, lookup by id, asynchronous creation and task polling.
	 */
	@Autowired
	private VsphereProviderSnapshot vsphereProviderSnapshot;
	
	@Autowired
	private VsphereProviderDatacenter vsphereProviderDatacenter;

	/**
	 * Answers datastore lists for hosts, clusters, VMs and datacenters, and datastore-cluster
	 * queries.
	 */
	@Autowired
	private VsphereProviderDatastore vsphereProviderDatastore;

	@Autowired
	private VsphereProviderFolder vsphereProviderFolder;
	
	/**
	 * Also answers getRespoolVappsById, so resource-pool vApp lists come from here and not from
	 * the resource pool helper.
	 */
	@Autowired
	private VsphereProviderVapp vsphereProviderVapp;
	
	@Autowired
	private VsphereProviderRespool vsphereProviderRespool;
	
	@Autowired
	private VsphereProviderNetwork vsphereProviderNetwork;

	/**
	 * Backs only the backupVm path; backup and restore use the two VADP components below.
	 */
	@Autowired
	private VsphereProviderProtect vsphereProviderProtect;

	/**
	 * Used by backup and also handed to vmwareRestore on every restore call.
	 */
	@Autowired
	private VMwareBackup vmwareBackup;

	@Autowired
	private VMwareRestore vmwareRestore;

	/**
	 * Starts false and is set true by the first backup call; nothing resets it, so the info
	 * message appears once per instance.
	 */
	boolean newVadpMethod = false;

	@Override
	public VsphereClient openSession(String hostname, String username, String password, boolean isSsl, String port,
			TrustManager trustManager) {
		// The returned VsphereClient is the handle that the other inventory methods take as
		// vClient.
		return vsphereProviderSession.openSession(hostname, username, password, isSsl, port, trustManager);
	}
		
	@Override
	public void closeSession(VsphereClient vClient) {
		// Delegates the teardown to the session helper; afterwards isSessionOpen reports on the
		// same client object.
		vsphereProviderSession.closeSession(vClient);
	}
		
	@Override
	public boolean isSessionOpen(VsphereClient vClient) {
		return vsphereProviderSession.isSessionOpen(vClient);
	}
		
	@Override
	public VsphereAboutInfo getAboutInfo(VsphereClient vClient) {
		return vsphereProviderSession.getAboutInfo(vClient);
	}
		
	@Override
	public VsphereVsphere getVsphere(VsphereClient vClient, String vsphereId) {
		return vsphereProviderSession.getVsphere(vClient, vsphereId);
	}

	@Override
	public VsphereVsphere getVsphereFromCatalog(VsphereClient vClient, String vsphereId) {
		// notSupportedException always throws, so the return null after it is never reached; it is
		// there only because the compiler requires a return statement.
		notSupportedException();
		return null;
	}

	@Override
	public List<VsphereHost> getHosts(VsphereClient vClient) {
		return vsphereProviderHost.getHosts(vClient);
	}

	@Override
	public VsphereHost getHostById(VsphereClient vClient, String hostId) {
		// The host is resolved once by id; the same HostSystem is then converted with the same
		// client.
		HostSystem hostSystem = vsphereProviderHost.getHostSystemById(vClient, hostId);
		return vsphereProviderHost.getVsphereHost(hostSystem, vClient);
	}

	@Override
	public VsphereHostContainer getHostContainerById(VsphereClient vClient, String hostId) {

		HostSystem hostSystem = vsphereProviderHost.getHostSystemById(vClient, hostId);
		// Pairs the converted host with its raw HostSystem, so that the ...ByHostContainer methods
		// can be given this container in place of a host id.
		return new VsphereHostContainer(vsphereProviderHost.getVsphereHost(hostSystem, vClient), hostSystem);
	}

	@Override
	public VsphereHost getHost(VsphereClient vClient, String hostName) {
		return vsphereProviderHost.getHost(vClient, hostName);
	}

	@Override
	public List<VsphereDatastore> getHostDatastoresById(VsphereClient vClient, String hostId,
			boolean summary) {
		// The summary flag is passed unchanged; the datastore helper, not the host helper, answers
		// host datastores.
		return vsphereProviderDatastore.getHostDatastoresById(vClient, hostId, summary);
	}

	@Override
	public List<VsphereDatastore> getHostDatastoresByHostContainer(VsphereClient vClient,
			VsphereHostContainer vsphereHostContainer, boolean summary) {
		// Same as the id form but takes the container from getHostContainerById.
		return vsphereProviderDatastore.getHostDatastoresByHostContainer(vClient, vsphereHostContainer, summary);
	}

	@Override
	public List<VsphereNetwork> getHostNetworksById(VsphereClient vClient, String hostId, boolean summary) {
		// Host networks are answered by the host helper, while host datastores go to the datastore
		// helper.
		return vsphereProviderHost.getHostNetworksById(vClient, hostId, summary);
	}

	@Override
	public List<VsphereNetwork> getHostNetworksByHostContainer(VsphereClient vClient,
			VsphereHostContainer vsphereHostContainer, boolean summary) {
		return vsphereProviderHost.getHostNetworksByHostContainer(vClient, vsphereHostContainer, summary);
	}
	
	@Override
	public List<VsphereCluster> getClusters(VsphereClient vClient) {
		return vsphereProviderHost.getClusters(vClient);
	}

	@Override
	public VsphereCluster getClusterById(VsphereClient vClient, String clusterId) {
		return vsphereProviderHost.getClusterById(vClient, clusterId);
	}

	@Override
	public List<VsphereHost> getClusterHosts(VsphereClient vClient, String clusterId) {
		return vsphereProviderHost.getClusterHosts(vClient, clusterId);
	}

	@Override
	public List<VsphereVm> getClusterVmsById(VsphereClient vClient, String clusterId) {
		// The overload without includeGuestInfo passes false; every other two-form VM list in this
		// class follows the same pattern.
		return vsphereProviderHost.getClusterVmsById(vClient, clusterId, false);
	}

	@Override
	public List<VsphereVm> getClusterVmsById(VsphereClient vClient, String clusterId, boolean includeGuestInfo) {
		return vsphereProviderHost.getClusterVmsById(vClient, clusterId, includeGuestInfo);
	}

	@Override
	public List<VsphereDatastore> getClusterDatastoresById(VsphereClient vClient, String clusterId, boolean summary) {
		return vsphereProviderDatastore.getClusterDatastoresById(vClient, clusterId, summary);
	}

	@Override
	public List<VsphereNetwork> getClusterNetworksById(VsphereClient vClient, String clusterId, boolean summary) {
		return vsphereProviderHost.getClusterNetworksById(vClient, clusterId, summary);
	}

	@Override
	public List<VsphereContent> getClusterContentsById(VsphereClient vClient, String clusterId) {
		// Returns mixed cluster contents as VsphereContent entries, as built by the host helper.
		return vsphereProviderHost.getClusterContentsById(vClient, clusterId);
	}

	@Override
	public List<VsphereVm> getVms(VsphereClient vClient) {
		// Passes false for includeGuestInfo, the same as getVms(vClient, false).
		return vsphereProviderVm.getVms(vClient, false);
	}

	@Override
	public List<VsphereVm> getVms(VsphereClient vClient, boolean includeGuestInfo) {
		return vsphereProviderVm.getVms(vClient, includeGuestInfo);
	}

	@Override
	public List<VsphereVm> getVmsFromCatalog(VsphereClient vClient) {
		// Catalog lookups are not offered by this implementation; the call always throws
		// VsphereAPINotFoundException.
		notSupportedException();
		return null;
	}

	@Override
	public List<VsphereVm> getHostVmsById(VsphereClient vClient, String hostId) {
		return vsphereProviderHost.getHostVmsById(vClient, hostId, false);
	}

	@Override
	public List<VsphereVm> getHostVmsById(VsphereClient vClient, String hostId, boolean includeGuestInfo) {
		return vsphereProviderHost.getHostVmsById(vClient, hostId, includeGuestInfo);
	}

	@Override
	public List<VsphereVm> getHostVmsByHostContainer(VsphereClient vClient, VsphereHostContainer vsphereHostContainer) {
		// Takes the container from getHostContainerById; guest info is off in this overload.
		return vsphereProviderHost.getHostVmsByHostContainer(vClient, vsphereHostContainer, false);
	}

	@Override
	public List<VsphereVm> getHostVmsByHostContainer(VsphereClient vClient, VsphereHostContainer vsphereHostContainer, boolean includeGuestInfo) {
		return vsphereProviderHost.getHostVmsByHostContainer(vClient, vsphereHostContainer, includeGuestInfo);
	}

	@Override
	public List<VsphereVm> getHostVmsByName(VsphereClient vClient, String hostName) {
		// Lookup by host name goes to the host helper's getVms, not to the VM helper.
		return vsphereProviderHost.getVms(vClient, hostName, false);
	}

	@Override
	public List<VsphereVm> getHostVmsByName(VsphereClient vClient, String hostName, boolean includeGuestInfo) {
		return vsphereProviderHost.getVms(vClient, hostName, includeGuestInfo);
	}

	@Override
	public VsphereVm getVmById(VsphereClient vClient, String uuid) {
		// Looks up a single VM by the uuid string passed in.
		return vsphereProviderVm.getVmById(vClient, uuid);
	}

	@Override
	public VsphereVm getVmByIdFromCatalog(VsphereClient vClient, String uuid) {
		notSupportedException();
		return null;
	}

	@Override
	public void detachVdiskFromVm(VsphereClient vClient, String vmId, String vdiskUuid, boolean independentDiskOnly) {
		// The independentDiskOnly flag is forwarded unchanged; the detach itself happens in the VM
		// helper.
		vsphereProviderVm.detachVdiskFromVm(vClient, vmId, vdiskUuid, independentDiskOnly);
	}

	@Override
	public List<VsphereDatastore> getVmDatastoresById(VsphereClient vClient, String vmUuid) {
		// VM datastores come from the datastore helper, while VM networks below come from the VM
		// helper.
		return vsphereProviderDatastore.getVmDatastoresById(vClient, vmUuid);
	}

	@Override
	public List<VsphereNetwork> getVmNetworksById(VsphereClient vClient, String vmId) {
		return vsphereProviderVm.getVmNetworksById(vClient, vmId);
	}

	@Override
	public List<VsphereVdisk> getVirtualDisks(VsphereClient vClient, String vmId) {
		return vsphereProviderVm.getVirtualDisks(vClient, vmId);
	}

	@Override
	public VsphereVdisk getVirtualDiskById(VsphereClient vClient, String vdiskId) {
		return vsphereProviderVm.getVirtualDiskById(vClient, vdiskId);
	}

	@Override
	public List<VsphereVm> getVirtualDiskVmsById(VsphereClient vClient, String vdiskId) {
		// Always returns the immutable Collections.emptyList() without contacting vSphere; the
		// arguments are ignored, and adding to the result throws UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public List<VsphereVm> getVirtualDiskVmsById(VsphereClient vClient, String vdiskId, boolean includeGuestInfo) {
		// Same empty result as the shorter overload; includeGuestInfo has no effect.
		return Collections.emptyList();
	}

	@Override
	public List<VsphereVnic> getVirtualNics(VsphereClient vClient, String vmId) {
		return vsphereProviderVm.getVirtualNics(vClient, vmId);
	}

	@Override
	public VsphereVnic getVirtualNicById(VsphereClient vClient, String vnicId) {
		return vsphereProviderVm.getVirtualNicById(vClient, vnicId);
	}

	@Override
	public List<VsphereContent> getVmContentsById(VsphereClient vClient, String vmId) {
		return vsphereProviderVm.getVmContentsById(vClient, vmId);
	}

	@Override
	public enableCBTResult enableCBT(VsphereClient vClient, String vmId) {
		// Forwards by VM id and returns the helper's result object unchanged.
		return vsphereProviderVm.enableCBT(vClient, vmId);
	}
	
	@Override
	public disableCBTResult disableCBT(VsphereClient vClient, String vmId) {
		return vsphereProviderVm.disableCBT(vClient, vmId);
	}

	@Override
	public disableCBTResult disableCBT(VirtualMachine vm) {
		// This overload takes the VirtualMachine managed object directly, so no lookup by id is
		// involved.
		return vsphereProviderVm.disableCBT(vm);
	}

	@Override
	public List<Long> queryChangedDiskAreas(
			VsphereClient vClient, String vmId, VsphereSnapshot snapShot, int devKey, long capacity, String lastChangeId) {
		// Forwards devKey, capacity, snapshot and lastChangeId unchanged and returns the helper's
		// list of Long values as is.
		return vsphereProviderVm.queryChangedDiskAreas(vClient, vmId, snapShot, devKey, capacity, lastChangeId);
	}

	@Override
	public List<VsphereSnapshot> getSnapshots(VsphereClient vClient) {
		return vsphereProviderSnapshot.getSnapshots(vClient);
	}

	@Override
	public List<VsphereSnapshot> getVmSnapshotsById(VsphereClient vClient, String vmUuid) {
		// The VM-scoped list comes from the snapshot helper's two-argument getSnapshots.
		return vsphereProviderSnapshot.getSnapshots(vClient, vmUuid);
	}


	@Override
	public VsphereSnapshot getSnapshot(VsphereClient vClient, String vmUuid, Calendar createTime) {
		// Lists every snapshot of the VM through getVmSnapshotsById and then filters here by
		// creation time; createTime and each snapshot's create time must be non-null.
		List<VsphereSnapshot> snapshots = getVmSnapshotsById(vClient, vmUuid);

		// Linear scan that returns the first exact match, so if two snapshots share a creation
		// millisecond the earlier one in list order wins.
		for (VsphereSnapshot snapshot : snapshots) {
			Long snapshotCreateTime = snapshot.getCreateTime().getTimeInMillis();
			// Compares primitive long values, not Long references, so equal times always match;
			// with createTime at 1000 ms and snapshots at 999 and 1000 ms, the second is returned.
			if (createTime.getTimeInMillis() == snapshotCreateTime.longValue()) {
				return snapshot;
			}
		}

		// Reached when the VM has no snapshots or none matches to the millisecond; callers get
		// null, not an exception.
		return null;
	}

	@Override
	public VsphereSnapshot getSnapshotById(VsphereClient vClient, String snapId) {
		return vsphereProviderSnapshot.getSnapshotById(vClient, snapId);
	}

	public VsphereTask createSnapshotA(VsphereClient vClient, String vmUuid, String snapshotName, String description) {
		// Starts snapshot creation and returns a VsphereTask; that task can be given to
		// getAsyncTaskResult for its outcome and to getSnapshot(vClient, vmUuid, vTask) to resolve
		// the snapshot.
		return vsphereProviderSnapshot.createSnapshotA(vClient, vmUuid, snapshotName, description);
	}

	public VsphereTask getAsyncTaskResult(VsphereTask vsphereTask) {
		// Takes a task such as the one from createSnapshotA and returns the snapshot helper's task
		// result.
		return vsphereProviderSnapshot.getAsyncTaskResult(vsphereTask);
	}

	@Override
	public VsphereSnapshot getSnapshot(VsphereClient vClient, String vmUuid, VsphereTask vTask) {
		// Resolves the snapshot through the task object, unlike the overload above that matches on
		// creation time.
		return vsphereProviderSnapshot.getSnapshot(vClient, vmUuid, vTask);
	}

	
	@Override
	public List<VsphereDatacenter> getDatacenters(VsphereClient vClient) {
		return vsphereProviderDatacenter.getDatacenters(vClient);
	}

	
	@Override
	public VsphereDatacenter getDatacenter(VsphereClient vClient, String datacenterName) {
		// Looks up a datacenter by name; getDatacenterById below looks it up by id.
		return vsphereProviderDatacenter.getDatacenter(vClient, datacenterName);
	}

	@Override
	public VsphereDatacenter getDatacenterById(VsphereClient vClient, String datacenterId) {
		return vsphereProviderDatacenter.getDatacenterById(vClient, datacenterId);
	}

	@Override
	public VsphereDatacenter getDatacenterByHostId(VsphereClient vClient, String hostId) {
		// Finds the datacenter that holds the given host, through the datacenter helper.
		return vsphereProviderDatacenter.getDatacenterByHostId(vClient, hostId);
	}

	@Override
	public List<VsphereVm> getDatacenterVmsById(VsphereClient vClient, String datacenterId) {
		return vsphereProviderDatacenter.getDatacenterVmsById(vClient, datacenterId, false);
	}

	@Override
	public List<VsphereVm> getDatacenterVmsById(VsphereClient vClient, String datacenterId, boolean includeGuestInfo) {
		return vsphereProviderDatacenter.getDatacenterVmsById(vClient, datacenterId, includeGuestInfo);
	}

	@Override
	public List<VsphereHost> getDatacenterHostsById(VsphereClient vClient, String datacenterId) {
		return vsphereProviderDatacenter.getDatacenterHostsById(vClient, datacenterId);
	}

	@Override
	public List<VsphereNetwork> getDatacenterNetworksById(VsphereClient vClient, String datacenterId, boolean summary) {
		// The summary flag is forwarded unchanged to the datacenter helper.
		return vsphereProviderDatacenter.getDatacenterNetworksById(vClient, datacenterId, summary);
	}

	@Override
	public List<VsphereDatastore> getDatastores(VsphereClient vClient) {
		// The one-argument form takes no datacenter or summary flag; the three-argument overload
		// below narrows the list by datacenter id.
		return vsphereProviderDatastore.getDatastores(vClient);
	}

	@Override
	public List<VsphereDatastore> getDatastores(VsphereClient vClient, String datacenterId, boolean summary) {
		return vsphereProviderDatastore.getDatastores(vClient, datacenterId, summary);
	}

	@Override
	public VsphereDatastore getDatastore(VsphereClient vClient, String datastoreName) {
		return vsphereProviderDatastore.getDatastore(vClient, datastoreName);
	}

	@Override
	public VsphereDatastore getDatastoreById(VsphereClient vClient, String datastoreId) {
		return vsphereProviderDatastore.getDatastoreById(vClient, datastoreId);
	}

	@Override
	public VsphereDatastoreContainer getDatastoreContainerById(VsphereClient vClient, String datastoreId) {
		// Returns a container form of the datastore; the ...ByDatastoreContainer methods below
		// take it instead of an id.
		return vsphereProviderDatastore.getDatastoreContainerById(vClient, datastoreId);
	}

	@Override
	public List<VsphereHost> getDatastoreHostsById(VsphereClient vClient, String datastoreId) {
		return vsphereProviderDatastore.getDatastoreHostsById(vClient, datastoreId);
	}

	@Override
	public List<VsphereHost> getDatastoreHostsByDatastoreContainer(VsphereClient vClient,
			VsphereDatastoreContainer vsphereDatastoreContainer) {
		return vsphereProviderDatastore.getDatastoreHostsByDatastoreContainer(vClient, vsphereDatastoreContainer);
	}

	@Override
	public List<VsphereVm> getDatastoreVmsById(VsphereClient vClient, String datastoreId) {
		return vsphereProviderDatastore.getDatastoreVmsById(vClient, datastoreId, false);
	}

	@Override
	public List<VsphereVm> getDatastoreVmsById(VsphereClient vClient, String datastoreId, boolean includeGuestInfo) {
		return vsphereProviderDatastore.getDatastoreVmsById(vClient, datastoreId, includeGuestInfo);
	}

	@Override
	public List<VsphereVm> getDatastoreVmsByDatastoreContainer(VsphereClient vClient,
			VsphereDatastoreContainer vsphereDatastoreContainer) {
		return vsphereProviderDatastore.getDatastoreVmsByDatastoreContainer(vClient, vsphereDatastoreContainer, false);
	}

	@Override
	public List<VsphereVm> getDatastoreVmsByDatastoreContainer(VsphereClient vClient,
			VsphereDatastoreContainer vsphereDatastoreContainer, boolean includeGuestInfo) {
		return vsphereProviderDatastore.getDatastoreVmsByDatastoreContainer(vClient, vsphereDatastoreContainer, includeGuestInfo);
	}

	@Override
	public List<VsphereDatastoreFile> getDatastoreVmdkFilesByDatastoreContainer(VsphereClient vClient,
			VsphereDatastoreContainer vsphereDatastoreContainer) {
		// Forwards the container to the helper method named getDatastoreVmdkFilesById.
		return vsphereProviderDatastore.getDatastoreVmdkFilesById(vClient, vsphereDatastoreContainer);
	}

	@Override
	public List<VsphereDatastore> getDatastoresOfDRS(VsphereClient vClient, String dscId) {
		// Takes the same dscId value that getDatastoreCluster accepts.
		return vsphereProviderDatastore.getDatastoresOfDRS(vClient, dscId);
	}

	@Override
	public List<VsphereDatastoreCluster> getDatastoreClusters(VsphereClient vClient, String datacenterId) {
		return vsphereProviderDatastore.getDatastoreClusters(vClient, datacenterId);
	}

	@Override
	public VsphereDatastoreCluster getDatastoreCluster(VsphereClient vClient, String dscId) {
		return vsphereProviderDatastore.getDatastoreCluster(vClient, dscId);
	}

	@Override
	public VsphereFolder getFolderById(VsphereClient vClient, String folderId) {
		return vsphereProviderFolder.getFolderById(vClient, folderId);
	}

	@Override
	public List<VsphereContent> getFolderContentsById(VsphereClient vClient, String folderId) {
		return vsphereProviderFolder.getFolderContentsById(vClient, folderId);
	}

	@Override
	public List<VsphereContent> getDatacenterFoldersById(VsphereClient vClient, String datacenterId) {
		// Folder listings for a datacenter come from the datacenter helper, not the folder helper.
		return vsphereProviderDatacenter.getDatacenterFoldersById(vClient, datacenterId);
	}

	@Override
	public List<VsphereDatastore> getFolderDatastoresById(VsphereClient vClient, String folderId) {
		// Datastores under a folder come from the folder helper.
		return vsphereProviderFolder.getFolderDatastoresById(vClient, folderId);
	}

	@Override
	public List<VsphereVm> getFolderVmsById(VsphereClient vClient, String folderId) {
		return vsphereProviderFolder.getFolderVmsById(vClient, folderId, false);
	}

	@Override
	public List<VsphereVm> getFolderVmsById(VsphereClient vClient, String folderId, boolean includeGuestInfo) {
		return vsphereProviderFolder.getFolderVmsById(vClient, folderId, includeGuestInfo);
	}

	@Override
	public List<VsphereDatacenter> getFolderDatacentersById(VsphereClient vClient, String folderId) {
		return vsphereProviderFolder.getFolderDatacentersById(vClient, folderId);
	}

	@Override
	public List<VsphereVapp> getVapps(VsphereClient vClient) {
		return vsphereProviderVapp.getVapps(vClient);
	}
	
	@Override
	public VsphereVapp getVappById(VsphereClient vClient, String vappId) {
		return vsphereProviderVapp.getVappById(vClient, vappId);
	}
	
	@Override
	public List<VsphereContent> getVappContentsById(VsphereClient vClient, String vappId) {
		return vsphereProviderVapp.getVappContentsById(vClient, vappId);
	}

	@Override
	public List<VsphereContent> getVappSubEntitiesById(VsphereClient vClient, String vappId) {
		// Sub-entities are a separate query from getVappContentsById above, though both return
		// VsphereContent lists.
		return vsphereProviderVapp.getVappSubEntitiesById(vClient, vappId);
	}

	@Override
	public List<VsphereDatastore> getVappDatastoresById(VsphereClient vClient, String vappId) {
		return vsphereProviderVapp.getVappDatastoresById(vClient, vappId);
	}

	@Override
	public List<VsphereVm> getVappVmsById(VsphereClient vClient, String vappId) {
		return vsphereProviderVapp.getVappVmsById(vClient, vappId, false);
	}

	@Override
	public List<VsphereVm> getVappVmsById(VsphereClient vClient, String vappId, boolean includeGuestInfo) {
		return vsphereProviderVapp.getVappVmsById(vClient, vappId, includeGuestInfo);
	}

	@Override
	public List<VsphereVapp> getVappVappsById(VsphereClient vClient, String vappId) {
		return vsphereProviderVapp.getVappVappsById(vClient, vappId);
	}

	@Override
	public List<VsphereRespool> getVappRespoolsById(VsphereClient vClient, String vappId) {
		return vsphereProviderVapp.getVappRespoolsById(vClient, vappId);
	}

	@Override
	public List<VsphereRespool> getRespools(VsphereClient vClient) {
		return vsphereProviderRespool.getRespools(vClient);
	}
	
	@Override
	public VsphereRespool getRespoolById(VsphereClient vClient, String respoolId) {
		return vsphereProviderRespool.getRespoolById(vClient, respoolId);
	}

	@Override
	public List<VsphereContent> getRespoolContentsById(VsphereClient vClient, String respoolId) {
		// Forwards to the helper method named getResourcepoolContentsById.
		return vsphereProviderRespool.getResourcepoolContentsById(vClient, respoolId);
	}

	@Override
	public List<VsphereDatastore> getRespoolDatastoresById(VsphereClient vClient, String respoolId, boolean summary) {
		return vsphereProviderRespool.getRespoolDatastoresById(vClient, respoolId, summary);
	}

	@Override
	public List<VsphereVm> getRespoolVmsById(VsphereClient vClient, String respoolId) {
		return vsphereProviderRespool.getRespoolVmsById(vClient, respoolId, false);
	}

	@Override
	public List<VsphereVm> getRespoolVmsById(VsphereClient vClient, String respoolId, boolean includeGuestInfo) {
		return vsphereProviderRespool.getRespoolVmsById(vClient, respoolId, includeGuestInfo);
	}

	@Override
	public List<VsphereRespool> getRespoolRespoolsById(VsphereClient vClient, String respoolId) {
		return vsphereProviderRespool.getRespoolRespoolsById(vClient, respoolId);
	}

	@Override
	public List<VsphereVapp> getRespoolVappsById(VsphereClient vClient, String respoolId) {
		// Resource-pool vApps are answered by the vApp helper.
		return vsphereProviderVapp.getRespoolVappsById(vClient, respoolId);
	}
	
	@Override
	public List<VsphereNetwork> getNetworks(VsphereClient vClient) {
		return vsphereProviderNetwork.getNetworks(vClient);
	}
	
	@Override
	public VsphereNetwork getNetworkById(VsphereClient vClient, String networkId) {
		// Looks up a network by id; getNetworks lists all of them.
		return vsphereProviderNetwork.getNetworkById(vClient, networkId);
	}

	@Override
	public List<VsphereDatastore> getDatacenterDatastoresById(VsphereClient vClient, String datacenterId) {
		// Datacenter datastores by id are not offered here; getDatastores(vClient, datacenterId,
		// summary) is the available route.
		notSupportedException();
		return null;
	}

	/**
	 * Because the method declares no throws clause, VsphereAPINotFoundException is unchecked, so
	 * the public methods that call it need no throws declaration and callers need no catch.
	 */
	private void notSupportedException() {
		// A new exception is created on each call and carries no message or cause from this class.
		throw new VsphereAPINotFoundException();
	}

	//
	// associated
	//

	@Override
	public List<VsphereVm> getVMsAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
		// Every associated query takes a clientSessionId string instead of a VsphereClient, and
		// all of them are rejected with VsphereAPINotFoundException.
		notSupportedException();
		return null;
	}

	@Override
	public List<VsphereDatastore> getDatastoresAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
		notSupportedException();
		return null;
	}

	@Override
	public List<VsphereNetwork> getNetworksAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
		notSupportedException();
		return null;
	}

	@Override
	public List<VsphereVdisk> getVdiskAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
		notSupportedException();
		return null;
	}

	@Override
	public String[] getLatestVersionIds(String clientSessionId, String type, String[] ids) {
		// Version lookups by type and id are rejected the same way as the associated queries.
		notSupportedException();
		return null;
	}

	//
	// Backup/Restore
	//
	@Override
	public VsphereBackupVmResult backupVm(String timestamp, VsphereClient vClient, String vmId, VsphereBackupVmResult previousBackup, VsphereClient destinationvClient,
										  String destinationVMFolderMoId, String destinationResourcePoolMoId, String destinationVMName,
										  String proxySelection, List<Map<String, Object>> vadpProxies,
										  Map<String,String> datastores,
										  int options, int concurrent, int snapshotRetries, String snapshotName, VsphereBackupVmUpdater updater) {
		// Forwards every argument in the same order to the protection helper; this path is
		// separate from backup, which uses the VADP components.
		return vsphereProviderProtect.backupVm(timestamp, vClient, vmId, previousBackup, destinationvClient,
				destinationVMFolderMoId, destinationResourcePoolMoId, destinationVMName, proxySelection,
				vadpProxies, datastores, options, concurrent, snapshotRetries, snapshotName, updater);
	}

	/*
	 * Backs up a VM through the VADP backup path; the first use of this path is logged once.
	 */
	@Override
	public VsphereBackupVmResult backup(
		String hypervisorSessionId, long jobSessionId, VsphereClient vClient,
		VsphereBackupVmResult previousBackup, JSONObject candidate, 
		Map<String, String> datastoreNfsInfo, Map<String, List<String>> datastoreNfsInfos, Map<String, String> storageInfo,
		int options, int concurrent, int snapshotRetries, boolean fallbackToUnquiescedSnapshot, 
		String snapshotName, List<String> excludedVirtualDisks,
		VsphereBackupVmUpdater updater, String policyName, String vmGroupId,
		boolean isVmc, ResourceSummaryObserver vmSummaryObserver, String vmKey, String vmUUID,
		String vmInstanceUuid, String vmName, int nfsVersion, String storageProxyIp, Storage storage)
	{
		// The check-and-set means the first call through this instance logs the VADP message and
		// later calls skip it.
		if (!newVadpMethod) {
			logger.info(LogUtil.getMessage(null, LogMessages.NEW_VADP_BACKUP_METHOD_TARGET_DATASTORE));
			newVadpMethod = true;
		}

		// The argument order differs from this method's own signature: jobSessionId comes before
		// hypervisorSessionId, vmUUID fills the VM id slot, and vmInstanceUuid and vmName come
		// after vmKey. Keep this order when changing either side.
		return vmwareBackup.backup(jobSessionId, hypervisorSessionId, vClient, vmUUID, previousBackup,
			candidate, datastoreNfsInfo, datastoreNfsInfos, storageInfo, options, concurrent, 
			snapshotRetries, fallbackToUnquiescedSnapshot, snapshotName, excludedVirtualDisks,
			updater, policyName, vmGroupId, isVmc, vmSummaryObserver, vmKey, vmInstanceUuid, vmName,
			nfsVersion, storageProxyIp, storage);
    }

	/**
	 * Restore a single vm, which may contain 1 or more disks
	 *
	 * @param disks, a map of 'VsphereRestoreDisk' objects to restore
	 */
	@Override
	public boolean restore(String hypervisorSessionId, long jobSessionId, VsphereClient vClient, String vmId, String vmInstanceUuid, Object vadpProxyInfo,
			Map<String, VsphereRestoreDisk> disks, int concurrent, VsphereBackupVmUpdater updater, String policyName, boolean isVmc, ManagedObjectReference vmMor, int nfsVersion, Storage storage) {
		// Passes the shared vmwareBackup component through, and the boolean result comes straight
		// from the restore component.
		return vmwareRestore.restore(hypervisorSessionId, jobSessionId, vClient, vmId, vmInstanceUuid, vadpProxyInfo, disks, concurrent, updater, policyName, vmwareBackup, isVmc, vmMor, nfsVersion, storage);
	}

	@Override
	public void copyDatastoreFile(VsphereClient vClient, String datastoreName, String datacenterPath, String filePath, String destinationFullPath) throws XSBException {
		// Uses a static utility rather than an injected helper; any XSBException it raises reaches
		// the caller unchanged.
		VsphereProviderUtils.copyDatastoreFile(vClient, datastoreName, datacenterPath, filePath, destinationFullPath);
	}

	@Override
	public boolean isCBTEnabledOnVM(VirtualMachine vm) {
		// The interface name ends in VM but the helper's ends in Vm; the VirtualMachine object is
		// passed directly, with no lookup by id.
		return vsphereProviderVm.isCBTEnabledOnVm(vm);
	}

}
