/*
 * Runs one protection task for the virtual machines or datastores that a policy selects. It reads
 * the policy and job session, collects the VMs and datastores to protect, then takes VM snapshots,
 * runs a CBT backup to target datastores, or does both, as the sub-policy allows. Per-run state
 * lives in instance fields that performBackup fills in a fixed order and later steps read, so the
 * helpers depend on that call order. After a CBT pass it unmounts or rescans the target datastores
 * and unmaps their storage volumes. Once the main try block is entered, results and selections are
 * published to the job session for cataloging however that block exits.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;
import com.melrotra.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.DatastoreDestination;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo.StorageControllerAndVolume;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.StorageControllers;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt.CbtBackupHandler;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt.CbtBackupHandler.CbtBackupOptions;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt.CbtBackupHandler.CbtBackupResult;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.RetentionInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.VmSnapshotPolicyOptions;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot.VmSnapshotHandler;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot.VmSnapshotHandler.VmSnapshotNameOptions;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.vmware.vim25.mo.HostSystem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new instance for each lookup. This matters because every
 * run keeps its task, policy and collected objects in instance fields, and one shared instance
 * would mix two runs.
 */
@Component
@Scope(value="prototype")
public class SnapshotProviderSP implements SnapshotProvider {

    private static final Logger logger = LoggerFactory.getLogger(SnapshotProviderSP.class);
    
    private StorageControllers controllers;
    
    /**
     * Both fields are set at the start of performBackup, and every private helper reads them, so
     * no helper may be called before that.
     */
    private EndeavourPolicyDTO policyDTO;
    private TaskContext  taskContext;
    
    /**
     * Created by setupStatusUpdater and handed to several collaborators, so progress from all of
     * them is reported against the same task.
     */
    private TaskStatusUpdater statusUpdater;

    /**
     * Source VMs grouped by a string key. Filled by getVmsAndDatastores, returned by
     * getVmsToBackup and published for cataloging.
     */
    private Map<String, Set<SourceVmInfo>> vmsToBackup = new HashMap<>();
    /**
     * Datastores keyed by vCenter URL. A CBT pass adds its target datastores here, so after such a
     * pass the map holds both sources and targets when it is published as SOURCE_DATASTORES.
     */
    private Map<String, Set<DatastoreInfo>> datastoresToBackup = new HashMap<>();
    /**
     * Replaced as a whole by getDatastoreSorages with the storage found for the datastores to back
     * up.
     */
    private Map<String, List<DatastoreStorageInfo>> primarySnapshotDatastoreStorages = new HashMap<>();
    /**
     * Collects, per vCenter, the storage of the CBT target datastores. The map is final and is
     * only appended to.
     */
    private final Map<String, List<DatastoreStorageInfo>> cbtTargetDatastoreStorages = new HashMap<>();
    /**
     * These two volume maps are merged by getIbmProtectedVolumes into a new map for cataloging.
     */
    private Map<StorageServer, Set<VolumeInfo>> ibmPrimaryVolumesToSnapshot = new HashMap<>();
    private Map<StorageServer, Set<VolumeInfo>> ibmVadpVolumesToSnapshot = new HashMap<>();

    private final List<StorageServer> storageServersToCatalog = new ArrayList<StorageServer>();
    /**
     * Loaded by getVadpBackupInfo during a CBT pass and written back by saveVadpBackupInfo. It
     * stays null when no CBT pass runs, which saveVadpBackupInfo checks.
     */
    private VadpBackupInfo vadpBackupInfo;
    
    /**
     * Filled by getPolicyInformation. subPolicyName then selects the sub-policy for every
     * PolicyUtils and protectionJobHelper lookup in the run.
     */
    private String policyName;
    private String subPolicyName;
    private String subPolicyId;
    private String subPolicyLabel;
    
    private ProtectionJobHelper protectionJobHelper;
    private Map<String, Object> policySpec; 
    private VmSnapshotPolicyOptions vmSnapshotPolicyOptions; 
    private String mirrorLabel;
    /**
     * Computed once near the start of the run, so every VM snapshot taken in the run gets the same
     * name.
     */
    private String snapshotName;
    private Set<String> snapLabels;
    
    private ProtectionCatalogProviderContext vmwareCatalogProvider;
    
    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private VsphereClient vsphereClient;
	
    @Autowired
    private VmfsDatastoreResolverNetapp vmfsDatastoreResolverNetapp;

	@Autowired
	private MessageUtils messageUtils;
	
	@Autowired
	private SourceObjectsCollector sourceObjectCollector;
	
	@Autowired
	private VSphereObjectsCollector vsphereObjectsCollector;
	
	@Autowired
	private VmSnapshotHandler vmSnapshotHandler;
	
	@Autowired
	private CbtBackupHandler cbtBackupHandler;

	@Autowired
	private ProtectionUtils protectionUtils;

	@Autowired
	private VmwareNetappProtectionProviderUtils utils;

	/**
	 * Drives one run from start to end. The setup calls before the try block must keep their
	 * order, because printSnapshotPolicyOptions and getSnapshotName need both the job helper and
	 * the sub-policy name to be set first. An exception thrown during that setup escapes without
	 * reaching the finally block, so nothing is published in that case.
	 */
	@Override
	public void performBackup(TaskContext taskContext, EndeavourPolicyDTO policyDTO) {
		this.taskContext = taskContext;
		//extract user context
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();		

		this.policyDTO = policyDTO;
        // The spec comes from the policy snapshot in the job session. isDatastoreBackup reads its
        // view setting, and the spec is published as POLICY_SPEC.
        policySpec = taskContext.getJobsessionContext().getPolicySnapshot().getSpec();

		// Get the catalog provider
		getCatalogProvider();

		// Set the status updater
		setupStatusUpdater(taskContext);

		// Get protection job helper
		getProtectionJobHelper();
        
		// Get the necessary information from policy
		getPolicyInformation();

		// Print the snapshot policy options
		printSnapshotPolicyOptions();

		// Every exit from here, including cancel returns and caught exceptions, runs the finally
		// block. That block sets the summary task to the task status (COMPLETED unless an
		// exception marked it FAILED) and publishes the cataloging properties.
		try {
			// Get the snapshot name. This is used in several places below
			snapshotName = getSnapshotName();

			// Get the storage controllers
			getStorageControllers(userId);

			// Cancellation is only polled between steps, so a step that is already running is not
			// interrupted. Returning here still runs the finally block, which publishes whatever
			// has been collected so far.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}

			// Get vms and datastores 
			getVmsAndDatastores();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}

			// If there is no resource to backup, return
	        statusUpdater.setPercentDone(5);
			// When the map for the active view is null or empty, the run ends here without an
			// exception, and the summary task gets the current task status.
			if (!isAnyResourceToBackup()) return;

	        // Get the storages for the selected datastores
	        getDatastoreSorages(userId);
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}

	        // Progress moves through fixed milestones: 5 after collection, 10 after the storage
	        // lookup, 25 before snapshotting and 60 when the passes are done. The helpers share
	        // the same updater and may report values in between.
	        statusUpdater.setPercentDone(10);
	        // If it is primary snapshot backup
			if (isPrimarySnapshotBackup()) {
	            resolveNFSDatastoreStorages();
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}

				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}

		        statusUpdater.setPercentDone(25);
				// Find the VMs that will be primary-snapshotted and the datastores
				// that will be primary-snapshotted
				findVmsAndDatastoresForPrimarySnapshot();
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}

				// Perform the snapshots
                performPrimarySnapshotBackups(userId);
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}
			}

			// If it is cbt backup
			if (isCbtBackup()) {
				// Find the VMs that will be vadp backed up
				findVmsAndDatastoresForCBTBackup();
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}

				// Perform the CBT backups
				performCBTBackups();
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}

			}            
	        statusUpdater.setPercentDone(60);

		} catch (Exception e) {
			// Any exception from the steps above, including a policy with no source selections,
			// becomes a logged localized message and a FAILED task status instead of being
			// rethrown.
			String description = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_PROTECTING_VM,
					new Object[] { e.getMessage() }); 
			logger.error(description);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
			return;
		} finally {
	        SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
	        if (summaryTaskInfo != null)
	            summaryTaskInfo.setExecutionResult(JobAndTaskContextUtils.getTaskStatus(taskContext));

			// Publishing runs on success, failure and cancel alike, so cataloging sees the maps in
			// whatever state the run reached.
			setInfoForCataloging();
		}
	}

	/**
	 * Reads the snapshot options fresh for this sub-policy into the field that deleteVmSnapshots
	 * also reads. The finally block removes the VM snapshots after the pass, even when it was
	 * cancelled or threw, whenever the policy asked for snapshots. That is the same flag
	 * performVmSnapshots checks.
	 */
	private void performPrimarySnapshotBackups(UserContext userId) {

		vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, subPolicyName);
		try {
			performVmSnapshots(userId);
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
		} finally {
			if (vmSnapshotPolicyOptions.isTakeSnapshot()) {
				deleteVmSnapshots(userId);
			}
		}
	}

	/**
	 * Deletes the VM snapshots for every collected VM, with the per-ESX concurrency taken from the
	 * policy options.
	 */
	private void deleteVmSnapshots(UserContext userId) {
		
		vmSnapshotHandler.deleteVmSnapshots(vmsToBackup, 
				vmSnapshotPolicyOptions.getConcurrentSnapshotsEsx(), 
				taskContext);
	}



	/**
	 * Builds the options for one CBT pass and runs it. The options come from the sub-policy's
	 * destination target and resources, the collected VMs, the snapshot options, and the saved
	 * datastore mapping and previous backup metadata. Afterwards it records the target datastores
	 * and their storage, and its finally block releases the targets on each vCenter.
	 */
	private void performCBTBackups() {

		vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, subPolicyName);

		Map<String, Object>	destinationTarget = protectionJobHelper.getDestinationTarget(subPolicyName);
		List<Object> destinationResource = protectionJobHelper.getDestinationResources(subPolicyName);
		CbtBackupOptions backupOptions = new CbtBackupOptions();
		backupOptions.setDestinationTarget(destinationTarget);
		backupOptions.setDestinationResource(destinationResource);
		backupOptions.setVmsToBackup(vmsToBackup);
		backupOptions.setVmSnapshotPolicyOptions(vmSnapshotPolicyOptions);
		
		// Reusing the saved info lets a later run of the same job and sub-policy find the earlier
		// datastore mapping and CBT metadata. On a first run, both start empty.
		vadpBackupInfo = getVadpBackupInfo();
		backupOptions.setCbtDatastoreMapping(vadpBackupInfo.getDatastoreDestinations());
		backupOptions.setPreviousBackupMetadata(vadpBackupInfo.getVdapMetadata());

		String subPolicySubType = protectionJobHelper.getSubPolicySubType(subPolicyName);
		backupOptions.setSubPolicySubType(subPolicySubType);
		
		CbtBackupResult backupResult = null;

		// The backup info is persisted whether or not the pass completes. If the handler throws,
		// the exception then propagates to the catch block in performBackup.
		try {
			backupResult = cbtBackupHandler.performCbtBackups(backupOptions, taskContext);
		} finally {
			saveVadpBackupInfo();
		}

		// Target datastores are grouped by vCenter URL, the same key used by datastoresToBackup.
		Map<String, Set<DatastoreInfo>> allTargetDatastores = backupResult.getTargetDatastores();
		try {

			// Merging the targets into datastoresToBackup makes them part of the published
			// SOURCE_DATASTORES. For example, if vCenter A had source datastores ds1 and ds2 and
			// the pass used target t1, the set for A becomes ds1, ds2 and t1. A vCenter that has
			// only targets gets a new set.
			for (Entry<String, Set<DatastoreInfo>> datastoresEntry : allTargetDatastores.entrySet()) {
				String vCenterUrl = datastoresEntry.getKey();
				Set<DatastoreInfo> targetDatastores = datastoresEntry.getValue();

				// Get the list of datastores in the vCenter
				Set<DatastoreInfo> vCenterDatastores = datastoresToBackup.get(vCenterUrl);

				if (vCenterDatastores == null) {
					vCenterDatastores = new HashSet<DatastoreInfo>();
					datastoresToBackup.put(vCenterUrl, vCenterDatastores);
				}

				vCenterDatastores.addAll(targetDatastores);
			}

			// Add the target datastore storages to the main list here.
			Map<String, List<DatastoreStorageInfo>> allTargetDatastoreStorages = backupResult.getTargetDatastoreStorages();
			// Target storages are appended per vCenter, so entries for the same vCenter from the
			// result accumulate in one list.
			for (Entry<String, List<DatastoreStorageInfo>> datstoreStorageEntry : allTargetDatastoreStorages.entrySet()) {
				String vCenterUrl = datstoreStorageEntry.getKey();
				List<DatastoreStorageInfo> targetDatastoreStorages = datstoreStorageEntry.getValue();

				// Get the list of target datastore storages in the vCenter
				List<DatastoreStorageInfo> vCenterTargetDatastoreStorages = cbtTargetDatastoreStorages.get(vCenterUrl);

				if (vCenterTargetDatastoreStorages == null) {
					vCenterTargetDatastoreStorages = new ArrayList<DatastoreStorageInfo>();
					cbtTargetDatastoreStorages.put(vCenterUrl, vCenterTargetDatastoreStorages);
				}
				
				vCenterTargetDatastoreStorages.addAll(targetDatastoreStorages);
			}

		} finally {
			// Unmount the NFS datastores, unmap the IBM volumes and for VMFS datastores mark them for HBA rescans.
			for (Entry<String, Set<DatastoreInfo>> vCenterDatastores : allTargetDatastores.entrySet()) {
				String vCenterUrl = vCenterDatastores.getKey();
				Set<DatastoreInfo> datastores = vCenterDatastores.getValue();

				//<ds mor, <host mor>>
				Map<String, Set<String>> nfsDatastoresToUnmount = new HashMap<String, Set<String>>();
				// These three collections are rebuilt for each vCenter. They hold the NFS
				// datastores to unmount, the other datastores whose hosts need a rescan, and the
				// storage volumes to unmap, grouped by storage server.
				Map<String, Set<String>> vmfsDatastoresToUnmount = new HashMap<String, Set<String>>();
				Map<StorageServer, Set<VolumeInfo>> ibmVolumesToUnmap = new HashMap<StorageServer, Set<VolumeInfo>>();

				for (DatastoreInfo datastoreInfo : datastores) {
					// A datastore with no storage provider cannot be classified, so it is left out
					// of all three collections.
					if (datastoreInfo.getStorageProvider() == null) {
						logger.error("Datastore " + datastoreInfo.getDatastoreName() + " does not have a storage type. It will not be unmounted.");
						continue;
					}
					datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
					
				    // An NFS datastore is unmounted from its hosts; the hosts of any other
				    // datastore are rescanned.
				    Map<String, Set<String>> datastoresToUnmount = datastoreInfo.getStorageProvider() == VadpBackupInfo.StorageProvider.NETAPP_NFS ? nfsDatastoresToUnmount : vmfsDatastoresToUnmount;
				    // The host recorded in the datastore info is added first, then every host that
				    // vCenter reports as mounting the datastore, so each mounting host is handled.
				    // The sets keep each host only once per datastore.
				    addToMountedDatastores(datastoreInfo.getDatastoreMOR(), datastoreInfo.getHostMor(), datastoresToUnmount);
					addAllMountedHosts(vCenterUrl, datastoreInfo, datastoresToUnmount);
				    List<StorageControllerAndVolume> storageControllerAndVolumes = datastoreInfo.getDatastoreStorgaeInfo().getControllerAndVolumes();
					// Only entries that have a storage server are queued for unmapping; entries
					// without one are skipped.
					for (StorageControllerAndVolume storageControllerAndVolume : storageControllerAndVolumes) {
						StorageServer storageServer = storageControllerAndVolume.getStorageServer();
						VolumeInfo volumeInfo = storageControllerAndVolume.getVolumeInfo();
						if (storageServer != null) {
							addToIbmVolumesToUnmap(storageServer, volumeInfo, ibmVolumesToUnmap);
						}
					}
				} //each datastore

				// Unmount the nfs datastores
				if (nfsDatastoresToUnmount.size() > 0)
					unmountCbtDatastores(vCenterUrl, nfsDatastoresToUnmount);

				// The steps run in the order unmount NFS, unmap volumes, then rescan, so the
				// rescan happens after the volumes have been unmapped from the hosts.
				if (ibmVolumesToUnmap.size() > 0)
					unmapIbmVolumesFromHosts(ibmVolumesToUnmap);
				
				// Rescan hosts HBAs for the volumes that have been unmapped.
				if (vmfsDatastoresToUnmount.size() > 0)
					rescanHostHbas(vCenterUrl, vmfsDatastoresToUnmount);
				
				// The check opens a vCenter session and looks up each target datastore by name.
				// Any datastore still found is logged as not unmounted.
				if(allTargetDatastores.size() > 0)
					checkDataStoresUnmounted(allTargetDatastores);

			}
	    }
    }
	/**
	 * this function is used to  Verifying  DataStore unmounted or not.
	 * @param allTargetDatastores
	 */
	private void checkDataStoresUnmounted(
			Map<String, Set<DatastoreInfo>> allTargetDatastores) {
		
		if(allTargetDatastores==null || allTargetDatastores.size()==0)
			return;
		
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
		for (Entry<String,Set<DatastoreInfo>> vCenterDatastoresEntry : allTargetDatastores.entrySet()) {
			String vsphereUrl = vCenterDatastoresEntry.getKey();
			Set<DatastoreInfo> datastoresInfo = vCenterDatastoresEntry.getValue();
			
			// One session is opened per vCenter entry, and it is destroyed in finally whether or
			// not the lookups succeed.
			VsphereSession vSphereSession=null;
			try{
				//Get VsphereProv Context
				VsphereProvCtx vSphereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vsphereUrl, userId)));
				//Iterate all the datastores
				for(DatastoreInfo dataStoreInfo : datastoresInfo){
					String dataStoreName=dataStoreInfo.getDatastoreName();
					VsphereDatastore vsphereDatastore = vsphereClient.getDatastoreByName(vSphereContext, dataStoreName);
					// Finding the datastore by name means it is still present. This is only logged
					// and does not change the task status.
					if(vsphereDatastore!=null){
						//Error message is failed to Unmount DataStore
						String message = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.ERROR_DATASTORE_NOT_UNMOUNTED,
								new Object[]{dataStoreName});
						
						logger.error(message);
						
					}
				}
					
			}catch (Exception e){
				
			}finally{
				if(vSphereSession!=null)
					vsphereClient.DestroySession(vSphereSession);//close vCenter Connection
			}
			
		}
		
	}

	/**
	 * Adds the host to the set of hosts the datastore is mounted on
	 * @param dsMor
	 * @param hostMor
	 * @param mountedDatastores
	 */
	private void addToMountedDatastores(String dsMor, String hostMor, Map<String, Set<String>> mountedDatastores) {
		// Builds a multimap from datastore MOR to host MORs. A host added twice for the same
		// datastore is kept once, because the values are hash sets.
		Set<String> hosts = mountedDatastores.get(dsMor);
		if (hosts == null) {
			hosts = new HashSet<String>();
			mountedDatastores.put(dsMor, hosts);
		}
		
		hosts.add(hostMor);

	}

    /**
     * Opens its own vCenter session for this datastore and adds each host that vCenter lists as
     * mounting it to the given map, under the datastore's MOR. A null host list or a failed lookup
     * is logged and leaves the map unchanged. The caller has already added the host recorded in
     * the datastore info.
     */
    private void addAllMountedHosts(String vCenterUrl, DatastoreInfo datastoreInfo,
            Map<String, Set<String>> vmfsDatastoresToUnmount) {
    	
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
    	
		VsphereSession vSphereSession = null;
    	try {
    		//Get VsphereProv Context
    		VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vCenterUrl, userId)));
            HostSystem[] hosts = vsphereClient.getDatastoreMountedHosts(vSpehereContext, datastoreInfo.getDatastoreMOR());
            if (hosts != null) {
                logger.info("Number of hosts mounted for datastore " + datastoreInfo.getDatastoreName() + ":" + hosts.length);
                for (HostSystem host : hosts) {
                    logger.info("Adding host " + host.getName() + " to the list of mounted hots");
                    addToMountedDatastores(datastoreInfo.getDatastoreMOR(), host.getMOR().get_value(), vmfsDatastoresToUnmount);
                }
            } else {
                logger.error("Failed to get the mounted hosts for datastore:" + datastoreInfo.getDatastoreName());
            }
        } catch (Exception e){
            logger.error("Failed to get mounted hosts for datastore: " + datastoreInfo.getDatastoreName() + ":" + e.getLocalizedMessage());
        } finally {
			if (vSphereSession != null)
				vsphereClient.DestroySession(vSphereSession);//close vCenter Connection
		}
	}

	/**
	 * Groups volumes by storage server, creating the set on first use, so unmapIbmVolumesFromHosts
	 * can walk them server by server.
	 */
	private void addToIbmVolumesToUnmap(StorageServer storageServer, VolumeInfo volumeInfo,
			Map<StorageServer, Set<VolumeInfo>> ibmVolumesToUnmap) {
		Set<VolumeInfo> volumes = ibmVolumesToUnmap.get(storageServer);
		if (volumes  == null) {
			volumes = new HashSet<VolumeInfo>();
			ibmVolumesToUnmap.put(storageServer, volumes);
		}
		
		volumes.add(volumeInfo);
	}

	/**
	 * Removes each datastore from each host it was recorded on, using one session for the whole
	 * vCenter. Begin and end messages bracket the work, and the session is destroyed in finally.
	 */
	private void unmountCbtDatastores(String vsphereUrl, Map<String, Set<String>> mountedDatastores) {	
		
		messageUtils.unmountDatastoresBeginMessage();
		LogUtil.jobLog(logger, "Unmounting destination datastores");
		
		//extract user context
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();		
		
		VsphereSession vSphereSession = null;
		try {
			//Get VsphereProv Context
			VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vsphereUrl, userId)));
			
			// Unmount all datastores mounted
			for (Entry<String, Set<String>> datastoreEntry : mountedDatastores.entrySet()) {
	            String dsMor = datastoreEntry.getKey();
	            Set<String> hostMors = datastoreEntry.getValue();
	            
	            for (String hostMor : hostMors){
	                vsphereClient.removeDatastore(vSpehereContext, hostMor, dsMor);
        	}
			}
		} catch (Exception e) {		   
		} finally {
			if (vSphereSession != null)
				vsphereClient.DestroySession(vSphereSession);//close vCenter Connection
		}
		
		messageUtils.unmountDatastoresEndMessage();
	}	

	
	/**
	 * For each queued volume, unmaps every LUN of its storage volume from the volume's mapped host
	 * name. A volume with no LUNs is skipped. Failures are logged per volume, and the loop moves
	 * on to the next volume.
	 */
	private void unmapIbmVolumesFromHosts(Map<StorageServer, Set<VolumeInfo>> ibmVolumes) {
		if (ibmVolumes == null || ibmVolumes.size() == 0)
			return;
		
		for (Entry<StorageServer, Set<VolumeInfo>> ibmVolumeEntry : ibmVolumes.entrySet()) {
			Set<VolumeInfo> volumeInfos = ibmVolumeEntry.getValue();
			
			for (VolumeInfo volumeInfo : volumeInfos) {
				StorageVolume storageVolume = volumeInfo.getStorageVolume();
				try {
					StorageLun []luns = storageVolume.getLuns();
					if (luns == null || luns.length == 0) 
						continue;
					
					for (StorageLun storageLun : luns) {
						// An unmap failure here skips the remaining LUNs of this volume, because
						// the catch blocks sit outside this loop.
						storageLun.unmap(volumeInfo.getMappedHostName());
						}
				} catch (StorageConnectionException | StorageLunGetException e) {
					logger.error("Failed to connect to storage/find the luns");
				} catch (StorageLunUnmapException e) {
					logger.error("Failed to unmap luns");
				}
			}

		}
	}

	/**
	 * Collects the hosts of all the given datastores into one set, so each host is rescanned once
	 * even if it mounted several targets. For example, ds1 on hosts h1 and h2 plus ds2 on h2 gives
	 * two rescans, one for h1 and one for h2.
	 */
	private void rescanHostHbas(String vsphereUrl, Map<String, Set<String>> mountedDatastores) {
		if (mountedDatastores == null || mountedDatastores.size() == 0)
			return;
		
		messageUtils.unmountDatastoresBeginMessage();
		LogUtil.jobLog(logger, "Rescanning HBAs after unmapping volumes");
		
		//extract user context
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();		
		VsphereSession vSphereSession = null;
		try {
			//Get VsphereProv Context
			VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vsphereUrl, userId)));
            Set<String> allHostMors = new HashSet<String>();

			// Get a collective list of all the hosts that were mounted
			for (Entry<String, Set<String>> datastoreEntry : mountedDatastores.entrySet()) {
	            Set<String> hostMors = datastoreEntry.getValue();
	            allHostMors.addAll(hostMors);
			}

			for (String hostMor: allHostMors) {
				// A failed rescan is logged to the job with the exception text, or with a fixed
				// hint when that text is null or empty. The remaining hosts are still rescanned.
				try{
				    vsphereClient.rescanStorage(vSpehereContext, hostMor, false);
				}catch(Exception e){
				    String message = e.getLocalizedMessage();
				    if(message==null || message.isEmpty())
				        message="Please refer vcenter logs for details";
				    LogUtil.jobLogError(logger, "Failed to rescan hbas. "+message);
				}
			}
		} catch (Exception e) {
		} finally {
			if (vSphereSession != null)
				vsphereClient.DestroySession(vSphereSession);//close vCenter Connection
		}
		
		messageUtils.unmountDatastoresEndMessage();
	}
	
	/**
	 * Looks up the latest saved backup info under a key built from the job id and sub-policy name.
	 * When none exists, it returns a new one with an empty datastore mapping and empty per-VM
	 * metadata, so the CBT pass gets a non-null value.
	 */
	private VadpBackupInfo getVadpBackupInfo() {
		String jobId =  taskContext.getJobsessionContext().getJobId();
		String pk = PolicyUtils.getVadpBackupInfoPrimaryKey(jobId, subPolicyName); 
		VadpBackupInfo vadpBackupInfo = (VadpBackupInfo)vmwareCatalogProvider.getLatestInstanceUsingPk(new VadpBackupInfo(), 
				pk, false);
		if (vadpBackupInfo != null) return vadpBackupInfo;
		
		List<DatastoreDestination> datastoreMappings = new ArrayList<>();
		Map<String, VsphereBackupVmResult> vmCbtMetadata = new HashMap<>();
		vadpBackupInfo = new VadpBackupInfo(datastoreMappings, vmCbtMetadata);
		return vadpBackupInfo;
	}

	/**
	 * Returns at once when no CBT info was loaded. The key, policy name and sub-policy name are
	 * set before persisting, so getVadpBackupInfo finds this record under the same key next time.
	 */
	private void saveVadpBackupInfo() {
		if (vadpBackupInfo == null) return;
		
		String jobId =  taskContext.getJobsessionContext().getJobId();
		String pk = PolicyUtils.getVadpBackupInfoPrimaryKey(jobId, subPolicyName);
		vadpBackupInfo.setPrimaryKey(pk);
		vadpBackupInfo.setPolicyName(policyName);
		vadpBackupInfo.setSubPolicyName(subPolicyName);

		vmwareCatalogProvider.persistProviderObjects(null, null, new VadpBackupInfo[] { vadpBackupInfo });

	}

    /**
     * One updater is shared by this class, the helper beans and the STATUS_UPDATER job session
     * property, so all progress is reported against the same task. It must be set up before any
     * helper reports progress.
     */
    private void setupStatusUpdater(TaskContext taskContext) {
        statusUpdater = new TaskStatusUpdater(taskContext);
        messageUtils.setStatusUpdater(statusUpdater);
        vmfsDatastoreResolverNetapp.setStatusUpdater(statusUpdater);
        sourceObjectCollector.setStatusUpdater(statusUpdater);
        vsphereObjectsCollector.setStatusUpdater(statusUpdater);
        protectionUtils.setStatusUpdater(statusUpdater);
        
        taskContext.getJobsessionContext().setProperty("STATUS_UPDATER", statusUpdater);
    }

    /**
     * Publishes the run's results as job session properties for cataloging. These are the
     * collected VMs and datastores, the protected storage volumes, the selection paths, the policy
     * spec, the storage servers to catalog, a ProtectionInfo record and the task status name.
     */
    private void setInfoForCataloging() {
        
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS", vmsToBackup);
        
        Map<StorageServer, Set<VolumeInfo>> ibmProtectedVols = getIbmProtectedVolumes();
        
        taskContext.getJobsessionContext().setProperty("IBM_PROTECTED_VOLUMES", 
        		ibmProtectedVols);
        
        taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", datastoresToBackup);
                
        taskContext.getJobsessionContext().setProperty("SOURCE_SELECTION_PATHS",
                sourceObjectCollector.getSelectionPaths());
        
        taskContext.getJobsessionContext().setProperty("POLICY_SPEC", policySpec);        
        taskContext.getJobsessionContext().setProperty("IBM_NODES_TO_CATALOG", storageServersToCatalog);
        
        ProtectionInfo protectionInfo = new ProtectionInfo();
        protectionInfo.setPolicyName(policyName);
        protectionInfo.setSubPolicyName(subPolicyName);
        protectionInfo.setSubPolicyLabel(subPolicyLabel);
        // The protection time is the current time in milliseconds, taken when publishing rather
        // than when the snapshots were made.
        protectionInfo.setProtectionTime(new Date().getTime());
        
        // The sub-policy type and sub-type are read from job session properties, not from the job
        // helper.
        String subPolicyType = (String)taskContext.getJobsessionContext().getProperty("subpolicyType");
        protectionInfo.setSubPolicyType(subPolicyType);
        
        String subPolicySubType = (String)taskContext.getJobsessionContext().getProperty("subpolicySubType");        
        protectionInfo.setSubPolicySubType(subPolicySubType);
        
        protectionInfo.setMirrorLabel(mirrorLabel);
        // The labels are copied into a new list only when the set is present.
        if (snapLabels != null) protectionInfo.setSnapLabels(new ArrayList<String>(snapLabels));        
        taskContext.getJobsessionContext().setProperty("PROTECTION_INFO", protectionInfo);

        XSBStatus status = JobAndTaskContextUtils.getTaskStatus(taskContext);
        // The status is stored as its enum name string.
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SNAPSHOT_TASK_STATUS",  status.name());
        
    }

	/**
	 * Publishes the collected VMs, the primary volumes to snapshot and the datastores under job
	 * session keys.
	 */
	private void setInfoForIbmGlobalMirror() {
        
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS", vmsToBackup);

    	taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_IBM_VOLS_TO_PROTECT", 
        		ibmPrimaryVolumesToSnapshot);
        
        taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", 
        		datastoresToBackup);

    }

    /**
     * Returns a fresh map into which protectionUtils gathers entries from both volume maps; the
     * fields are passed as sources.
     */
    private Map<StorageServer, Set<VolumeInfo>> getIbmProtectedVolumes() {
        Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<>();
        protectionUtils.getProtectedVolumes(this.ibmPrimaryVolumesToSnapshot, snapshottedVolsMap);
        protectionUtils.getProtectedVolumes(this.ibmVadpVolumesToSnapshot, snapshottedVolsMap);
        return snapshottedVolsMap;
    }


	/**
	 * Does nothing when the policy turns off VM snapshots. Otherwise it builds the name, label and
	 * description and hands all collected VMs to the snapshot handler, together with the policy
	 * options and the shared updater.
	 */
	private void performVmSnapshots(UserContext userId) {
		if (!vmSnapshotPolicyOptions.isTakeSnapshot()) return;

		String vmSnapshotName = getVmSnapshotName();
		String snapshotLabel = PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
		String snapshotDesc = getVmSnapshotDescription(); 
		
		VmSnapshotNameOptions vmSnapshotNameOptions = new VmSnapshotNameOptions(vmSnapshotName, snapshotLabel, snapshotDesc);
		vmSnapshotHandler.setStatusUpdater(statusUpdater);
		vmSnapshotHandler.performVmSnapshots(vmsToBackup, 
				vmSnapshotPolicyOptions, 
				vmSnapshotNameOptions, 
				taskContext);

    }

	/**
	 * Returns the run-wide name that performBackup computed at the start.
	 */
	private String getVmSnapshotName() {
	    return snapshotName;
	}

	/**
	 * Builds the name from the sub-policy id, the snapshot label, the policy id and the policy
	 * name, for the vmware storage type. It needs getPolicyInformation and the job helper to have
	 * been set up first.
	 */
	private String getSnapshotName(){
        return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, getSnapshotLabel(), 
                policyDTO.getId(), policyName, StorageTypeForUniquetId.vmware);
	}
	
    private String getSnapshotPrefix(){
        return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getSnapshotLabel(), 
                policyDTO.getId());
    }
    
	/**
	 * The description is a localized message filled with the policy's name and id.
	 */
	private String getVmSnapshotDescription() {
		String description = messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.INFO_VM_SNAPSHOT_DESCRIPTION,
        		new Object[] { policyDTO.getName(), policyDTO.getId() });
        return description;
	}

	/**
	 * Marks, on the collected objects themselves, which datastores and VMs can be protected by
	 * snapshot. Datastores are checked only in datastore view, while VMs are checked every time.
	 * The CBT pass reads the VM flags later.
	 */
	private void findVmsAndDatastoresForPrimarySnapshot() {
	    if( isDatastoreBackup() ) {
    		// Check which datastores can be protected by snapshot
    		for (Map.Entry<String, Set<DatastoreInfo>> datastoresEntry  : datastoresToBackup.entrySet()) {
    			Set<DatastoreInfo> datastores = datastoresEntry.getValue();
    			for (DatastoreInfo datastore : datastores) {
    				datastore.checkIfDatastoreProtectableBySnapshot();
    			}
    		}
	    }
		
		for (Map.Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			for (SourceVmInfo sourceVmInfo : sourceInfoEntry.getValue()) {
				sourceVmInfo.checkIfVmProtectableBySnapshot();
			}
		}
	}

	/**
	 * Does the same marking for CBT, passing the sub-policy name and sub-type. VMs already flagged
	 * as protectable by snapshot are skipped, which relies on the snapshot marking having run
	 * earlier in the same run.
	 */
	private void findVmsAndDatastoresForCBTBackup() {
		String subPolicySubType = protectionJobHelper.getSubPolicySubType(subPolicyName);

	    if( isDatastoreBackup() ) {
    		for (Map.Entry<String, Set<DatastoreInfo>> datastoresEntry  : datastoresToBackup.entrySet()) {
    			Set<DatastoreInfo> datastores = datastoresEntry.getValue();
    			for (DatastoreInfo datastore : datastores) {
    				datastore.checkIfDatastoreProtectableByCBT(subPolicyName, subPolicySubType);
    			}
    		}
	    }
		// Check which VMs can be protected by CBT backup
		for (Map.Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {

			for (SourceVmInfo sourceVmInfo : sourceInfoEntry.getValue()) {
				// If the vm is protectable by snapshot, skip
				if (sourceVmInfo.isProtectableBySnapshot())
					continue;

				sourceVmInfo.checkIfVmProtectableByCBT(subPolicyName, subPolicySubType);
			}
		}
	}

	private void resolveNFSDatastoreStorages() {
	}	


	/**
	 * Fills vmsToBackup and datastoresToBackup from the policy's source selection. In datastore
	 * view the chosen datastores come first and their VMs are derived from them; in VM view the
	 * chosen VMs come first and their datastores are derived. Either way, the VMs' virtual disks
	 * are gathered afterwards. A cancel, or an empty or null first selection, returns early and
	 * leaves the other map unchanged.
	 */
	private void getVmsAndDatastores() {
		// Get vms and datastores from the source
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();		
		
		boolean skipReadOnlyDS = skipReadOnlyDatastore();
		
		// The IA-mounted skip is fixed to true for collection.
		boolean skipIAMountedDS = true;
		// Collect source objects
         sourceObjectCollector.collectSourceObjects(taskContext, skipReadOnlyDS, skipIAMountedDS);
		// If datastore backup, backup VMs in the datastores
		if (isDatastoreBackup()) {
			datastoresToBackup = sourceObjectCollector.getSelectedDatastores();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
				return;

			if (datastoresToBackup == null || datastoresToBackup.size() == 0) 
				return;

			// Get the VMs in these datastores
			vmsToBackup = vsphereObjectsCollector.getVMsFromDatastores(datastoresToBackup, userId, skipReadOnlyDS, taskContext);
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) 
				return;
			
			vsphereObjectsCollector.getVmVDisks(vmsToBackup, userId);
		} else {

			vmsToBackup = sourceObjectCollector.getSelectedVms();
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) 
				return;
			
			if (vmsToBackup == null || vmsToBackup.size() == 0) 
				return;

			// Get datastores for the backup. Backing up a vm implies backing up its datastores
			datastoresToBackup = vsphereObjectsCollector.getVmDatastores(vmsToBackup, userId, skipReadOnlyDS, taskContext);
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) 
				return;
			
			vsphereObjectsCollector.getVmVDisks(vmsToBackup, userId);
		}
	}

    /**
     * Only the map for the active view is checked: datastores in datastore view, VMs otherwise. A
     * null or empty map logs a localized error and returns false.
     */
    private boolean isAnyResourceToBackup() {
	    if( isDatastoreBackup()){
	        if(datastoresToBackup == null || datastoresToBackup.size() == 0){
	            String message =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NO_DATASTORES_TO_BACKUP);
	            logger.error(message);
	            return false;
	        }
	    }
	    else{
            if(vmsToBackup == null || vmsToBackup.size() == 0){
                String message =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NO_VMS_TO_BACKUP);
                logger.error(message);
                return false;
            }
	    }
        return true;
    }


    private boolean isAnyStorageControllerAvailable() {
        return true;
    }


	/**
	 * Looks up the storage behind each datastore to back up and replaces
	 * primarySnapshotDatastoreStorages with the result.
	 */
	private void getDatastoreSorages(UserContext userId){
        
	    primarySnapshotDatastoreStorages = vsphereObjectsCollector.getDatastoreStorages(datastoresToBackup, userId);
	    
    }

	private void getStorageControllers(UserContext userId) {
	    // Get the selection url
	    String selectionUrl = getAnySourceSelectionUrl();
	}


    /**
     * Returns the href of the first source selection. A policy with no selections throws
     * InvalidPolicyDefinitionException, which the catch block in performBackup turns into a FAILED
     * status.
     */
    private String getAnySourceSelectionUrl() {
        List<PolicyUtils.PolicySelection> selections = PolicyUtils.getSourceSelections(protectionJobHelper);
        if (selections.size() < 1) 
        	throw new InvalidPolicyDefinitionException("Invalid policy definition. No sources selected.");
        
        return selections.get(0).getHref();
    }

    /**
     * Read from the JOB_HELPER job session property, which must be set before performBackup runs.
     * The cast throws ClassCastException if another type is stored there.
     */
    private void getProtectionJobHelper() {
        protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
    }

	/**
	 * Read from the catalogProvider job session property. The backup info for CBT is loaded from
	 * and saved to this provider.
	 */
	private void getCatalogProvider() {
		vmwareCatalogProvider = (ProtectionCatalogProviderContext)taskContext
				.getJobsessionContext().getProperty("catalogProvider");
		
	}

	/**
	 * Reads the policy name, the sub-policy name, id and label. From here on, subPolicyName picks
	 * the sub-policy for every policy lookup.
	 */
	private void getPolicyInformation() {
		policyName = policyDTO.getName();
		subPolicyName = PolicyUtils.getSnapshotPolicyName(taskContext);
        subPolicyId = PolicyUtils.getSubPolicyId(taskContext);
		subPolicyLabel = PolicyUtils.getSnapshotPolicyLabel(taskContext);
	}
	
    /**
     * Reads the retention, snapshot options, snapshot label and skip flags only to report them
     * through messageUtils; nothing here changes the run.
     */
    private void printSnapshotPolicyOptions() {
        RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, subPolicyName);
        VmSnapshotPolicyOptions vmSnapshotOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, subPolicyName);
        boolean sysPolicies = PolicyUtils.isDisableSystemPolicy(protectionJobHelper, subPolicyName);
        boolean skipReadOnlyDs = PolicyUtils.isSkipReadOnlyDatastores(protectionJobHelper, subPolicyName);
        boolean skipUnsupportedVms = PolicyUtils.isSkipUnsupportedVms(protectionJobHelper, subPolicyName);
		boolean skipIAMounts = PolicyUtils.isSkipIAMounts(protectionJobHelper, subPolicyName);

		String snapshotLabel = PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
        
		messageUtils.snapshotPolicyOptionsMessage(retentionInfo, vmSnapshotOptions, sysPolicies, 
        		skipReadOnlyDs, skipUnsupportedVms, snapshotLabel, skipIAMounts);
    }

	/**
	 * Returns the field itself, not a copy, so callers see later changes. Before performBackup
	 * collects anything, it is an empty map.
	 */
	@Override
	public Map<String, Set<SourceVmInfo>> getVmsToBackup() {
		return vmsToBackup;
	}

	@Override
	public Map<String, Set<DatastoreInfo>> getDatastoresToBackup() {
		return datastoresToBackup;
	}

    @Override
    public boolean runSnapScript(TaskContext taskContext, Map<String, Set<SourceVmInfo>> vmsBackedUp, boolean isPreSnap) {
        return false;
    }

    /**
     * The view is read from the policy spec, so this needs policySpec to be set by performBackup
     * first.
     */
    private boolean isDatastoreBackup() {
        return PolicyUtils.isDatastoreView(policySpec);
    }

    /**
     * Each of these checks asks PolicyUtils about the current sub-policy. Primary snapshot and CBT
     * are independent flags.
     */
    private boolean isPrimarySnapshotBackup(){
        return PolicyUtils.isPrimarySnapshotBackup(protectionJobHelper, subPolicyName);
    }
    
	private boolean isIbmBackup() {
		return PolicyUtils.isIbmBackup(protectionJobHelper, subPolicyName);
	}

	private boolean isCbtBackup() {
		return PolicyUtils.isCbtBackup(protectionJobHelper, subPolicyName);
	}
	
	private boolean skipReadOnlyDatastore(){
		return PolicyUtils.isSkipReadOnlyDatastores(protectionJobHelper, subPolicyName);
	}

    private String getSnapshotLabel(){
        return PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
    }

}
