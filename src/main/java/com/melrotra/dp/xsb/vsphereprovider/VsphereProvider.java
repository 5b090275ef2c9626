/*
 * Declares what a vSphere provider offers. It covers opening and closing sessions, looking up
 * inventory objects by name or id, and walking from an object to the hosts, VMs, datastores,
 * networks and other objects it holds. It also covers changed block tracking, snapshots created as
 * asynchronous tasks, backup, restore and datastore file copies. Nearly every method takes the
 * VsphereClient that openSession returns, so a session is opened first and handed to each later
 * call; closeSession and isSessionOpen act on that same value. The Associated lookups,
 * getLatestVersionIds, isCBTEnabledOnVM and disableCBT(VirtualMachine) take no VsphereClient.
 * Apart from the nested enums, only the five-argument openSession has a body.
 */
package com.melrotra.dp.xsb.vsphereprovider;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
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
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManager;

import net.sf.json.JSONObject;

/**
 * Every method except the default openSession is abstract, so an implementing class must supply
 * all of them, each overload separately.
 */
public interface VsphereProvider
{
	/**
	 * A constant key string; nothing in this interface reads it.
	 */
	public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.vsphereprovider.name";

	// Opens a session without a custom trust manager
	public default VsphereClient openSession(String server, String user, String pass, boolean ssl, String port)
	{
		// Delegates to the six-argument form with a null TrustManager, so every implementation of
		// that form must accept null for tm.
		return openSession(server, user, pass, ssl, port, null);
	}

	/**
	 * The port is a String and ssl is a separate flag, so parsing the port or choosing a default
	 * is left to the implementation; the returned VsphereClient is the value later calls take.
	 */
	public VsphereClient openSession(String server, String user, String pass, boolean ssl, String port, TrustManager tm);

	public void closeSession(VsphereClient session);

	/**
	 * closeSession returns nothing, so this is the only call the interface offers to learn whether
	 * a session is still open.
	 */
	public boolean isSessionOpen(VsphereClient session);

	public VsphereAboutInfo getAboutInfo(VsphereClient session);

	public VsphereVsphere getVsphere(VsphereClient session, String vsphereName);

	public VsphereVsphere getVsphereFromCatalog(VsphereClient session, String vsphereName);

	public List<VsphereHost> getHosts(VsphereClient session);

	public VsphereHost getHost(VsphereClient session, String name);

	public VsphereHost getHostById(VsphereClient session, String id);

	public VsphereHostContainer getHostContainerById(VsphereClient session, String id);

	/**
	 * A recursive flag appears on several lookups: host and cluster datastores and networks,
	 * cluster VMs, datacenter networks and resource pool datastores; the interface does not fix
	 * how deep it reaches.
	 */
	public List<VsphereDatastore> getHostDatastoresById(VsphereClient session, String id, boolean recursive);

	public List<VsphereDatastore> getHostDatastoresByHostContainer(VsphereClient session, VsphereHostContainer hostContainer, boolean recursive);

	public List<VsphereNetwork> getHostNetworksById(VsphereClient session, String id, boolean recursive);

	public List<VsphereNetwork> getHostNetworksByHostContainer(VsphereClient session, VsphereHostContainer hostContainer, boolean recursive);

	public List<VsphereCluster> getClusters(VsphereClient session);

	public VsphereCluster getClusterById(VsphereClient session, String id);

	public List<VsphereHost> getClusterHosts(VsphereClient session, String id);

	/**
	 * The two-argument overload sets no default for recursive; since neither form has a body, the
	 * implementation decides what the shorter call means.
	 */
	public List<VsphereVm> getClusterVmsById(VsphereClient session, String id);

	public List<VsphereVm> getClusterVmsById(VsphereClient session, String id, boolean recursive);

	public List<VsphereDatastore> getClusterDatastoresById(VsphereClient session, String id, boolean recursive);

	public List<VsphereNetwork> getClusterNetworksById(VsphereClient session, String id, boolean recursive);

	public List<VsphereContent> getClusterContentsById(VsphereClient session, String id);

	/**
	 * The same holds for every getHostInfo overload: the short form is separately abstract, so it
	 * need not match the long form called with true or with false.
	 */
	public List<VsphereVm> getVms(VsphereClient session);

	public List<VsphereVm> getVms(VsphereClient session, boolean getHostInfo);

	public List<VsphereVm> getVmsFromCatalog(VsphereClient session);

	public List<VsphereVm> getHostVmsByName(VsphereClient session, String name);

	public List<VsphereVm> getHostVmsByName(VsphereClient session, String name, boolean getHostInfo);

	public List<VsphereVm> getHostVmsById(VsphereClient session, String id);

	public List<VsphereVm> getHostVmsById(VsphereClient session, String id, boolean getHostInfo);

	public List<VsphereVm> getHostVmsByHostContainer(VsphereClient session, VsphereHostContainer hostContainer);

	public List<VsphereVm> getHostVmsByHostContainer(VsphereClient session, VsphereHostContainer hostContainer, boolean getHostInfo);

	public VsphereVm getVmById(VsphereClient session, String id);

	public VsphereVm getVmByIdFromCatalog(VsphereClient session, String id);

	public List<VsphereDatastore> getVmDatastoresById(VsphereClient session, String id);

	public List<VsphereNetwork> getVmNetworksById(VsphereClient session, String id);

	/**
	 * Returns nothing and declares no checked exception, so a failed detach reaches the caller
	 * only as an unchecked exception or not at all.
	 */
	public void detachVdiskFromVm(VsphereClient session, String vmId, String vdiskId, boolean deletefiles);

	public List<VsphereVdisk> getVirtualDisks(VsphereClient session, String vmId);

	public VsphereVdisk getVirtualDiskById(VsphereClient session, String id);

	public List<VsphereVm> getVirtualDiskVmsById(VsphereClient session, String id);

	public List<VsphereVm> getVirtualDiskVmsById(VsphereClient session, String id, boolean getHostInfo);

	public List<VsphereVnic> getVirtualNics(VsphereClient session, String vmId);

	public VsphereVnic getVirtualNicById(VsphereClient session, String id);

	public List<VsphereContent> getVmContentsById(VsphereClient session, String id);

	public List<VsphereSnapshot> getVmSnapshotsById(VsphereClient session, String id);

	/**
	 * Return type of enableCBT: two outcomes and no failure value, so a failure cannot be reported
	 * through this type.
	 */
	public static enum enableCBTResult
	{
		CBT_ALREADY_ENABLED, CBT_JUST_ENABLED
	}

	public enableCBTResult enableCBT(VsphereClient session, String vmid);

	/**
	 * Returned by both disableCBT overloads, the session-and-id form and the VirtualMachine form.
	 */
	public static enum disableCBTResult
	{
		CBT_ALREADY_DISABLED, CBT_JUST_DISABLED
	}

	public disableCBTResult disableCBT(VsphereClient session, String vmid);

	/**
	 * Returns a flat List of Long; the interface fixes no pairing or order for those values, so
	 * callers depend on the implementation's layout.
	 */
	public List<Long> queryChangedDiskAreas(VsphereClient session, String vmid, VsphereSnapshot baseSnapshot, int diskNumber, long startOffset,
			String changeId);

	public List<VsphereSnapshot> getSnapshots(VsphereClient session);

	/**
	 * The three getSnapshot overloads select by name plus creation time, by id, or by a moid plus
	 * a task.
	 */
	public VsphereSnapshot getSnapshot(VsphereClient session, String snapshotName, Calendar creationTime);

	public VsphereSnapshot getSnapshotById(VsphereClient session, String snapshotId);

	public VsphereSnapshot getSnapshot(VsphereClient session, String moid, VsphereTask task);

	/**
	 * Returns a VsphereTask, the type that getAsyncTaskResult and getSnapshot(session, moid, task)
	 * accept, so the snapshot itself is fetched through the task rather than returned here.
	 */
	public VsphereTask createSnapshotA(VsphereClient session, String vmid, String name, String description);

	/**
	 * Takes no session, so whatever the implementation needs to finish the query must travel
	 * inside the VsphereTask.
	 */
	public VsphereTask getAsyncTaskResult(VsphereTask task);

	public List<VsphereDatacenter> getDatacenters(VsphereClient session);

	public VsphereDatacenter getDatacenter(VsphereClient session, String name);

	public VsphereDatacenter getDatacenterById(VsphereClient session, String id);

	public VsphereDatacenter getDatacenterByHostId(VsphereClient session, String id);

	public List<VsphereVm> getDatacenterVmsById(VsphereClient session, String id);

	public List<VsphereVm> getDatacenterVmsById(VsphereClient session, String id, boolean getHostInfo);

	public List<VsphereHost> getDatacenterHostsById(VsphereClient session, String id);

	public List<VsphereDatastore> getDatacenterDatastoresById(VsphereClient session, String id);

	public List<VsphereNetwork> getDatacenterNetworksById(VsphereClient session, String id, boolean recursive);

	public List<VsphereDatastore> getDatastores(VsphereClient session);

	/**
	 * Narrows getDatastores by a host id and a boolean; the one-argument form takes neither.
	 */
	public List<VsphereDatastore> getDatastores(VsphereClient session, String hostId, boolean vmfsOnly);

	public VsphereDatastore getDatastore(VsphereClient session, String name);

	public VsphereDatastore getDatastoreById(VsphereClient session, String id);

	public VsphereDatastoreContainer getDatastoreContainerById(VsphereClient session, String id);

	public List<VsphereHost> getDatastoreHostsById(VsphereClient session, String id);

	public List<VsphereHost> getDatastoreHostsByDatastoreContainer(VsphereClient session, VsphereDatastoreContainer datastoreContainer);

	public List<VsphereVm> getDatastoreVmsById(VsphereClient session, String id);

	public List<VsphereVm> getDatastoreVmsById(VsphereClient session, String id, boolean getHostInfo);

	public List<VsphereVm> getDatastoreVmsByDatastoreContainer(VsphereClient session, VsphereDatastoreContainer datastoreContainer);

	public List<VsphereVm> getDatastoreVmsByDatastoreContainer(VsphereClient session, VsphereDatastoreContainer datastoreContainer, boolean getHostInfo);

	public List<VsphereDatastoreFile> getDatastoreVmdkFilesByDatastoreContainer(VsphereClient session, VsphereDatastoreContainer datastoreContainer);

	public List<VsphereDatastore> getDatastoresOfDRS(VsphereClient session, String storagePodId);

	public List<VsphereDatastoreCluster> getDatastoreClusters(VsphereClient session, String dc);

	public VsphereDatastoreCluster getDatastoreCluster(VsphereClient session, String id);

	public VsphereFolder getFolderById(VsphereClient session, String id);

	public List<VsphereContent> getFolderContentsById(VsphereClient session, String id);

	public List<VsphereVm> getFolderVmsById(VsphereClient session, String id);

	public List<VsphereVm> getFolderVmsById(VsphereClient session, String id, boolean getHostInfo);

	public List<VsphereDatacenter> getFolderDatacentersById(VsphereClient session, String id);

	public List<VsphereContent> getDatacenterFoldersById(VsphereClient session, String id);

	public List<VsphereDatastore> getFolderDatastoresById(VsphereClient session, String id);

	public List<VsphereVapp> getVapps(VsphereClient session);

	public VsphereVapp getVappById(VsphereClient session, String id);

	public List<VsphereContent> getVappContentsById(VsphereClient session, String id);

	public List<VsphereContent> getVappSubEntitiesById(VsphereClient session, String id);

	public List<VsphereDatastore> getVappDatastoresById(VsphereClient session, String id);

	public List<VsphereVm> getVappVmsById(VsphereClient session, String id);

	public List<VsphereVm> getVappVmsById(VsphereClient session, String id, boolean getHostInfo);

	public List<VsphereVapp> getVappVappsById(VsphereClient session, String id);

	public List<VsphereRespool> getVappRespoolsById(VsphereClient session, String id);

	public List<VsphereRespool> getRespools(VsphereClient session);

	public VsphereRespool getRespoolById(VsphereClient session, String id);

	public List<VsphereContent> getRespoolContentsById(VsphereClient session, String id);

	public List<VsphereDatastore> getRespoolDatastoresById(VsphereClient session, String id, boolean recursive);

	public List<VsphereVm> getRespoolVmsById(VsphereClient session, String id);

	public List<VsphereVm> getRespoolVmsById(VsphereClient session, String id, boolean getHostInfo);

	public List<VsphereRespool> getRespoolRespoolsById(VsphereClient session, String id);

	public List<VsphereVapp> getRespoolVappsById(VsphereClient session, String id);

	public List<VsphereNetwork> getNetworks(VsphereClient session);

	public VsphereNetwork getNetworkById(VsphereClient session, String id);

	/**
	 * The four Associated lookups take a resource string and an array of VsphereAssociatedArgs but
	 * no VsphereClient, so any connection must come from those arguments or the implementation's
	 * own state.
	 */
	public List<VsphereVm> getVMsAssociated(String resource, VsphereAssociatedArgs[] objects);

	public List<VsphereDatastore> getDatastoresAssociated(String resource, VsphereAssociatedArgs[] objects);

	public List<VsphereNetwork> getNetworksAssociated(String resource, VsphereAssociatedArgs[] objects);

	public List<VsphereVdisk> getVdiskAssociated(String resource, VsphereAssociatedArgs[] objects);

	/**
	 * Takes the session as a String, unlike the rest of the interface, and sets no rule linking
	 * the returned array's length or order to ids.
	 */
	public String[] getLatestVersionIds(String session, String type, String[] ids);

	/**
	 * Works on a vim25 VirtualMachine the caller already holds, with no VsphereClient.
	 */
	public boolean isCBTEnabledOnVM(VirtualMachine vm);

	/**
	 * Single-bit values 1, 2, 4 and 8, so any set of options packs into one int with OR; for
	 * example QUIESCE with OVERWRITE gives 1 | 4 = 5, and (flags & opt.getFlag()) != 0 tests one
	 * option.
	 */
	public static enum BackupVMOptions
	{
		BACKUP_VM_QUIESCE(1), BACKUP_VM_DEBUG(2), BACKUP_VM_OVERWRITE(4), BACKUP_VM_FULLMODE_VADP(8);

		/**
		 * Assigned only in the constructor, so each constant's bit never changes.
		 */
		private int flag;

		private BackupVMOptions(int f)
		{
			this.flag = f;
		}

		public int getFlag()
		{
			return flag;
		}
	}

	/**
	 * Takes a VsphereBackupVmResult and also returns one; flags is a plain int, so nothing in the
	 * signature rejects bits outside BackupVMOptions.
	 */
	public VsphereBackupVmResult backupVm(String groupName, VsphereClient sourceClient, String sourceVmId, VsphereBackupVmResult result, 
			VsphereClient targetClient, String dataStoreName, String targetVmName, String folderName, String respoolName, List<Map<String, Object>> disksList,
			Map<String, String> networksMap, int timeout, int flags, int INITIAL_WAIT_SECS, String targetUsername, VsphereBackupVmUpdater updater); 

	/**
	 * Has both an int flags and a separate boolean quiesce although BackupVMOptions has a quiesce
	 * bit; the signature leaves it to the implementation how the two relate.
	 */
	public VsphereBackupVmResult backup(String sourceHostName, long sourceId, VsphereClient sourceClient, VsphereBackupVmResult result,
			JSONObject targetConfig, Map<String, String> targetProperties, Map<String, List<String>> sourceDisksMap, Map<String, String> sourceNetworkMap,
			int timeout, int flags, int compress, boolean quiesce, String origins, List<String> sourceId_disks, VsphereBackupVmUpdater updater, 
			String tokens, String label, boolean isEncrypted, ResourceSummaryObserver resourceSummaryObserver,
			String sourceHostId, String targetHostName, String targetUsername, String applicationOrigin, 
			int mediaGroupId, String mediaPoolName, Storage storage);

	/**
	 * Returns only a boolean, so detail beyond success or failure must come some other way;
	 * selectedServers is typed Object, so the implementation sets which shapes it accepts.
	 */
	public boolean restore(String targetName, long jobId, VsphereClient targetClient, String configId, String hostId, 
			Object selectedServers, Map<String, VsphereRestoreDisk> restorableMap, int flags, VsphereBackupVmUpdater updater,
			String roveringServers, boolean registerVms, ManagedObjectReference poolForRecoveredVMs, int timeout, Storage storage);

	/**
	 * The only method here with a throws clause, so XSBException is the declared way a copy
	 * failure reaches the caller.
	 */
	public void copyDatastoreFile(VsphereClient sourceClient, String src, String dstDir,
			String dstDataCenter, String dstHost) 
		throws XSBException;

	/**
	 * An overload that works on a vim25 VirtualMachine without a session and returns the same
	 * disableCBTResult as the id-based form.
	 */
	public disableCBTResult disableCBT(VirtualMachine vm);
}
