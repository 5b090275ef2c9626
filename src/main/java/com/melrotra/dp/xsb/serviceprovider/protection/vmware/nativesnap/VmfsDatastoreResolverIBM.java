/*
 * Picks out VMFS datastores whose disk partitions all report an IBM vendor, then matches each
 * partition to an IBM SVC volume by searching the NAA ids of LUNs read from the run-as user's
 * registered IBM storage controllers. resolveDatastoreStorages is the single entry point: it
 * filters the datastores, reads the sub-policy name and type from the job session, builds a
 * controller-to-LUN map, then marks matched DatastoreStorageInfo objects resolved and attaches
 * controller, volume and sub-policy data to them. Finally it logs each datastore's outcome and
 * reports the resolved count through MessageUtils. The filtered list and LUN map are instance
 * state, and prototype scope makes the container create a new instance per lookup.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLunGetParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.provider.service.StorageProviderService;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage.DiskPartition;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo.StorageControllerAndVolume;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class VmfsDatastoreResolverIBM {
	private static final Logger logger = LoggerFactory.getLogger(VmfsDatastoreResolverIBM.class);
	private TaskContext taskContext;
	/**
	 * Filled by findIbmDatastoreStorages and never cleared, so calling resolveDatastoreStorages
	 * twice on one instance appends the same datastores again.
	 */
	private List<DatastoreStorageInfo> ibmDatastoreStorages = new ArrayList<DatastoreStorageInfo>();
	/**
	 * Filled by getStorageServersAndLuns and searched by resolveDiskPartition; LUNs equal under
	 * their equals method collapse into one entry of the set.
	 */
	private Map<StorageServer, Set<StorageLun>> storageServersAndLuns = new HashMap<StorageServer, Set<StorageLun>>();
	private TaskStatusUpdater statusUpdater;
	private String subPolicyName;
	private String subPolicyType;
	private static final String MESSAGE_SEPARATOR = " ,";
	/**
	 * Starts true and is only recomputed once at least one IBM datastore is found;
	 * printResolutionDetails reads it to decide whether a resolved, IA-mounted datastore gets only
	 * a warning.
	 */
	private boolean skipIAMountDS = true;
	private ProtectionJobHelper protectionJobHelper;
	@Autowired
	private ProtectionUtils protectionUtils;
	@Autowired
	private StorageProviderService storageFactory;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private MessageUtils messageUtils;

	public VmfsDatastoreResolverIBM() {
	}
	/**
	 * Reads the helper stored under "JOB_HELPER", so taskContext must already be assigned by
	 * resolveDatastoreStorages.
	 */
	private void getProtectionJobHelper()
	{
		this.protectionJobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}
	/**
	 * The order matters: the sub-policy fields and the LUN map must be ready before
	 * resolveDiskPartition runs, because it copies the fields into each resolved datastore and
	 * searches the map.
	 */
	public void resolveDatastoreStorages(Map<String, List<DatastoreStorageInfo>> allDatastoreStorages, TaskContext taskContext) {
		this.taskContext = taskContext;
		findIbmDatastoreStorages(allDatastoreStorages);

		// Returning here skips the begin and end messages entirely when no datastore qualifies.
		if (ibmDatastoreStorages.size() == 0) {
			return;
		}

		messageUtils.resolveVmfsDatastoresBeginMessages("IBM");
		getSubPolicyNameAndType();
		getStorageServersAndLuns();
		getProtectionJobHelper();
		skipIAMountDS = PolicyUtils.isSkipIAMounts(protectionJobHelper, subPolicyName);
		

		for(DatastoreStorageInfo ibmDatastoreStorageInfo : ibmDatastoreStorages) {
			List<DiskPartition> diskPatitions = ibmDatastoreStorageInfo.getDatastoreStorage().getDiskPartitions();

			for(DiskPartition diskPartition : diskPatitions) {
				resolveDiskPartition(ibmDatastoreStorageInfo, diskPartition);
			}
		}		
		
		// Counted only after every partition is processed, since any one matching partition can
		// flip a datastore to resolved.
		int total = findResolvedDatastoresCount();
		printResolutionDetails(ibmDatastoreStorages);
		messageUtils.resolveVmfsDatastoresEndMessages("IBM", total);
	}

	/**
	 * Builds one text per partition and joins them; two partitions give "msgA ,msgB". Partitions
	 * with no stored controller and volume get the error text, and for a NETAPP vendor the serial
	 * number is converted to ASCII form first.
	 */
	private String getDatastoreResolutionInformation(DatastoreStorageInfo dsStorageInfo) {
		StringBuilder completeMessage = new StringBuilder();
		List<DiskPartition> diskPatitions = dsStorageInfo.getDatastoreStorage().getDiskPartitions();

		for(DiskPartition diskPartition : diskPatitions) {
			StorageControllerAndVolume ctrlAndVolume = dsStorageInfo.getStorageForDisk(diskPartition.getDiskName());
			String message;
			if(ctrlAndVolume == null) {
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_DISK_PARTITION_RESOLUTION,
						new Object[]{
						diskPartition.getDiskName(),
						diskPartition.getVendor(),
						"NETAPP".equalsIgnoreCase(diskPartition.getVendor()) ? StringUtils.getSerialNumberAsAsciString(diskPartition.getLunSerialNumber()) : diskPartition.getLunSerialNumber()
				});
			} else {
				message = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_DISK_PARTITION_RESOLVED_NON_CLUSTER,
						new Object[]{
						diskPartition.getDiskName(),
						ctrlAndVolume.getVolumeInfo().getName(),
						ctrlAndVolume.getStorageServer().getName()
				});
			}
			// The separator goes only between entries, never before the first.
			if(completeMessage.length() > 0) {
				completeMessage.append(MESSAGE_SEPARATOR);
			}
			completeMessage.append(message);
		}
		return completeMessage.toString();
	}

	/**
	 * Each datastore ends in one of three log outcomes: resolved but skipped as IA-mounted
	 * (warning), resolved (job log with details), or unresolved (error with details).
	 */
	private void printResolutionDetails(List<DatastoreStorageInfo> vmfsDatastoreInfos) {
		for (DatastoreStorageInfo dsStorageInfo : vmfsDatastoreInfos) {
			String details = getDatastoreResolutionInformation(dsStorageInfo);
			if(dsStorageInfo.isResolved()) {      
				if (skipIAMountDS && dsStorageInfo.isIAMounted())
				{
					String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMFS_DATASTORE_IAMOUNTED,
							new Object[]{dsStorageInfo.getName()});
					logger.warn(message);
				}
				else {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMFS_DATASTORE_RESOLVED,
							new Object[]{dsStorageInfo.getName(), details});
					LogUtil.jobLog(logger, message);
				}
			} else {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VMFS_DATASTORE_RESOLUTION,
						new Object[]{dsStorageInfo.getName(), details});
				logger.error(message);
			}
		}
	}

	/**
	 * Also hands the updater to MessageUtils, which writes the begin and end resolution messages.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
		messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * The disk id is the disk name minus its first four characters, lowercased; a name such as
	 * "naa.600A0B" gives "600a0b". A name shorter than four characters makes substring throw. A
	 * LUN matches when its NAA id contains this id, and the loop does not stop at the first match,
	 * so each matching LUN on any controller is recorded.
	 */
	private void resolveDiskPartition(DatastoreStorageInfo dsStorageInfo, DiskPartition diskPartition) {
		String diskName = diskPartition.getDiskName();
		String diskId = diskName.substring(4);
		diskId = diskId.toLowerCase();
		logger.info("Disk id is:" + diskId);

		//For each of the IBM svc controllers, for each of the luns of that controller,
		//if the lun naaID contains the disk id of the diskPartition, we found the IBM volume.
		for(Map.Entry<StorageServer, Set<StorageLun>> serverLunsEntry : storageServersAndLuns.entrySet()) {
			StorageServer storageServer = serverLunsEntry.getKey();
			Set<StorageLun> storageLuns = serverLunsEntry.getValue();
			for(StorageLun storageLun : storageLuns) {
				if(storageLun.getNaaId().contains(diskId)) {
					// IA-mount status is checked per match, and the last match decides the value
					// stored on the datastore.
					boolean isIAmounted = protectionUtils.isIAMounted(taskContext, diskId);
					StorageVolume storageVolume = storageLun.getVolume(); 
					VolumeInfo volumeInfo = new VolumeInfo(storageVolume.getName(), null, null);
					volumeInfo.setStorageVolume(storageVolume);
					StorageControllerAndVolume ctrlAndVolume = dsStorageInfo.addControllerAndVolume(storageServer, volumeInfo);
					dsStorageInfo.addToDiskStorageMap(diskPartition.getDiskName(), ctrlAndVolume);
					logger.info("Resolved disk partition " + diskPartition.getDiskName() + " to IBM volume:" + storageVolume.getName());
					// One matching partition is enough to mark the whole datastore resolved;
					// partitions left unmatched still show the error text in the detail message.
					dsStorageInfo.setResolved(true);
					dsStorageInfo.setSubPolicyName(subPolicyName);
					dsStorageInfo.setSubPolicyType(subPolicyType);
					dsStorageInfo.setSubPolicySubType("IBMSVC");	
					dsStorageInfo.setIAMounted(isIAmounted);
				}
			}
		}
	}

	/**
	 * Keeps a VMFS datastore only if every partition's vendor contains "IBM" ignoring case; a null
	 * vendor rejects it, while a datastore with no partitions passes. The same info appearing
	 * under two map keys is added twice.
	 */
	private void findIbmDatastoreStorages(Map<String, List<DatastoreStorageInfo>> allDatastoreStorages) {
		for(Map.Entry<String, List<DatastoreStorageInfo>> storageEntry : allDatastoreStorages.entrySet() ) {

			List<DatastoreStorageInfo> datastoreStorages = storageEntry.getValue();

			for(DatastoreStorageInfo datastoreStorageInfo : datastoreStorages) {
				VsphereDatastoreStorage datastoreStorage = datastoreStorageInfo.getDatastoreStorage(); 
				if(datastoreStorage.getDatastoreType() == VsphereDatastoreStorage.DatastoreType.VMFS) {
					List<DiskPartition> diskPatitions = datastoreStorage.getDiskPartitions();
					boolean isIbmDatastore = true;
					for(DiskPartition diskPartition : diskPatitions) {
						String storageVendor = diskPartition.getVendor();
						if(storageVendor == null || !storageVendor.toUpperCase().contains("IBM")) {
							isIbmDatastore = false;
							break;
						}
					}
					if(isIbmDatastore) {
						ibmDatastoreStorages.add(datastoreStorageInfo);
					}
				}
			}
		}
	}

	/**
	 * Chooses the "ibmsvc2" or "ibmsvc" storage type via isIBMSVC2Backup. If listing fails, the
	 * list stays empty and nothing can resolve; a failure on one controller only skips that
	 * controller.
	 */
	private void getStorageServersAndLuns() {
		List<Storage> allStorages = new ArrayList<Storage>();
		try {
			UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
			if(isIBMSVC2Backup())
			{
				allStorages.addAll(storageFactory.findAllStoragesByUserAndType(userContext, "ibmsvc2"));
			}
			else
			{
				allStorages.addAll(storageFactory.findAllStoragesByUserAndType(userContext, "ibmsvc"));
			}
		} catch (Exception e) {
			logger.error("Failed to get IBM storages:" + e.getLocalizedMessage());
		}

		// When this returns, the map stays empty, so every IBM partition ends unresolved and is
		// logged as an error.
		if(allStorages == null || allStorages.size() == 0) {
			logger.error("There are no IBM storage controllers registered...");
			return;
		}

		for(Storage storage : allStorages) {
			String storageId = storage.getId();
			logger.info("Storage information:" + storageId + ":" + storage.getName());

			StorageServer storageServer = null;
			try {
				storageServer = storage.getStorageServer(storageId);
			} catch(Exception e) {
				logger.error("Failed to get IBM storage server " + storageId + ":" + e.getLocalizedMessage());
				continue;
			}

			StorageLun [] storageLuns = null;
			StorageLunGetParams params = new StorageLunGetParams();
			// Volumes must be loaded with the LUNs because resolveDiskPartition reads
			// storageLun.getVolume() to build the VolumeInfo.
			params.setWithVolumes(true);

			try {
				storageLuns = storageServer.getLuns(params);
			} catch(Exception e) {
				logger.error("Failed to get LUNS from IBM storage server " + storageServer.getName() + ":" + e.getLocalizedMessage() + " You can ignore the message if the resource in this policy does not use this storage.");
				continue;
			}

			if(storageLuns == null || storageLuns.length == 0) {
				logger.info("There are no luns for storage controller");
				continue;
			}

			for(StorageLun storageLun : storageLuns) {
				logger.info("LUN information:" + storageLun.getNaaId());
				addToStorageServersAndLuns(storageServersAndLuns, storageServer, storageLun);
			}
		}
	}

	/**
	 * Get-or-create: the first LUN seen for a controller creates its set; later LUNs join it.
	 */
	private void addToStorageServersAndLuns(Map<StorageServer, Set<StorageLun>> storageServersAndLuns, StorageServer storageServer, StorageLun storageLun) {
		Set<StorageLun> storageLuns = storageServersAndLuns.get(storageServer);
		if(storageLuns == null) {
			storageLuns = new HashSet<StorageLun>();
			storageServersAndLuns.put(storageServer, storageLuns);
		}
		storageLuns.add(storageLun);
	}

	private int findResolvedDatastoresCount() {
		int count = 0;
		for(DatastoreStorageInfo dsStorageInfo : ibmDatastoreStorages) {
			if(dsStorageInfo.isResolved()) {
				count++;
			}
		}
		return count;
	}
	/**
	 * For a storage-workflow policy, snapshot is checked first, then global mirror, then
	 * safeguard, and the first match wins; if none match, both fields stay as they were. Other
	 * policies read the plain "subpolicyName" and "subpolicyType" session properties.
	 */
	private void getSubPolicyNameAndType()
	{
		if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext()))
		{
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			if(swfPolicyInfo.isIbmBackup("SNAPSHOT"))
			{
				this.subPolicyName = swfPolicyInfo.getIbmSvcPrimarySnapshotSubPolicyName();
				this.subPolicyType = "SNAPSHOT";
			}
			else if(swfPolicyInfo.isIbmGlobalMirrorBackup())
			{
				this.subPolicyName = swfPolicyInfo.getIbmSvcGlobalMirrorSubPolicyName();
				this.subPolicyType = "MIRROR";
			}
			else if(swfPolicyInfo.isIbmSafeGuardBackup())
			{
				this.subPolicyName = swfPolicyInfo.getIbmSvcSafeGuardSubPolicyname();
				this.subPolicyType = "SAFEGUARD";
			}		
		}
		else{
			this.subPolicyName = (String) this.taskContext.getJobsessionContext().getProperty("subpolicyName");
			this.subPolicyType = (String) this.taskContext.getJobsessionContext().getProperty("subpolicyType");
		}
	}

	/**
	 * True only for a storage-workflow policy whose info reports an IBM SVC2 snapshot backup;
	 * every other case falls back to the "ibmsvc" storage type.
	 */
	private boolean isIBMSVC2Backup()
	{
		if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext()))
		{
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			if(swfPolicyInfo.isIbmSVC2Backup("SNAPSHOT"))
			{
				return true;
			}
		}
		else 
		{
			return false;
		}
		return false;
	}
}
