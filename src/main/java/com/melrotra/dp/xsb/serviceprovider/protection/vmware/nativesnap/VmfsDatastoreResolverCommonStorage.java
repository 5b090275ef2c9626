/*
 * Matches the disk partitions of VMFS datastores against LUNs read from registered storage servers
 * of one storage type, and records which server and volume back each datastore.
 * resolveDatastoreStorages drives the flow: it picks VMFS datastores whose partitions all come
 * from a listed vendor matching the sub-policy subtype, and loads every server's LUNs into
 * storageServersAndLuns. It then matches each partition's disk id against those LUNs and writes
 * the matches into the shared DatastoreStorageInfo objects. Finally it logs a per-datastore
 * outcome and reports the count of resolved datastores through MessageUtils.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLunGetParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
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
public class VmfsDatastoreResolverCommonStorage {

	/**
	 * Joins the per-partition texts built in getDatastoreResolutionInformation into one detail
	 * string.
	 */
	private static final String MESSAGE_SEPARATOR = " ,";
	private static final Logger logger = LoggerFactory.getLogger(VmfsDatastoreResolverCommonStorage.class);
	private TaskStatusUpdater statusUpdater;

	private TaskContext taskContext;
	/**
	 * Filled once per resolve run by getStorageServersAndLuns and read by resolveDiskPartition; it
	 * stays empty when no servers or LUNs could be fetched, and then no partition resolves.
	 */
	private Map<StorageServer, Set<StorageLun>> storageServersAndLuns=new HashMap <>();
	/**
	 * Vendor names compared case-insensitively with each partition's trimmed vendor in
	 * findVmfsDatastores.
	 */
	private String[] commonStorageVendors={"PURE","IBM"};
	private ProtectionJobHelper protectionJobHelper;
	/**
	 * Set from the policy for the current sub-policy; printResolutionDetails uses it to log
	 * resolved, IA-mounted datastores as a warning instead of a job-log entry.
	 */
	private boolean skipIAMountDS;
	
    @Autowired
    private StorageSessionFactory storageSessionFactory;
    
	@Autowired
	private ProtectionUtils protectionUtils;
	
	@Autowired 
	private EnumMessageSource messageSource;
	
	@Autowired
	private MessageUtils messageUtils;
	 
	/**
	 * Needs taskContext to be set first, so it is called only after resolveDatastoreStorages
	 * stores the context.
	 */
	private void getProtectionJobHelper() {
		this.protectionJobHelper= (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}
	
	/**
	 * setStatusUpdater should be called before this method, because the updater is handed to
	 * MessageUtils here. Datastores that do not qualify are left untouched; qualifying ones are
	 * changed in place.
	 */
	public void resolveDatastoreStorages(Map<String, List<DatastoreStorageInfo>> datastoreStorages, 
			TaskContext taskContext,String subPolicyType, String subPolicyName, String subPolicySubType) {
		this.taskContext=taskContext;
		this.messageUtils.setStatusUpdater(statusUpdater);
		getProtectionJobHelper();
		List<DatastoreStorageInfo> vmfsDatastoreInfos=findVmfsDatastores(datastoreStorages, subPolicySubType);
		// With no qualifying datastores, no begin or end messages are sent and no storage session
		// is opened.
		if(vmfsDatastoreInfos.size()==0) return;
		messageUtils.resolveVmfsDatastoresBeginMessages(subPolicySubType);
		skipIAMountDS=PolicyUtils.isSkipIAMounts(protectionJobHelper, subPolicyName);
		
		// Loads every LUN up front, so each partition below is checked against the same in-memory
		// map instead of querying the servers again.
		getStorageServersAndLuns(subPolicySubType);
		
		for(DatastoreStorageInfo datastoreStorageInfo:vmfsDatastoreInfos) {
			
			List<VsphereDatastoreStorage.DiskPartition> diskPatitions=
					datastoreStorageInfo.getDatastoreStorage().getDiskPartitions();
			
			for (VsphereDatastoreStorage.DiskPartition diskPartition: diskPatitions){
				resolveDiskPartition(datastoreStorageInfo,diskPartition, subPolicyType,subPolicyName, subPolicySubType);
			}
			
		}
		
		
		printResolutionDetails(vmfsDatastoreInfos);
		int total=findResolvedDatastoresCount(vmfsDatastoreInfos);
		
		messageUtils.resolveVmfsDatastoresEndMessages(subPolicySubType,total);
	
		
	}
	
	
	



	/**
	 * Any failure to open the session or list servers is logged, not thrown. A server whose LUN
	 * listing fails or is empty is skipped, so the remaining servers still contribute.
	 */
	private void getStorageServersAndLuns(String subPolicySubType) {
		List<StorageServer> storageServers=null;
		StorageSession session=null;
		try {
			UserContext userContext=this.taskContext.getJobsessionContext().getRunAsUserContext();
			session=storageSessionFactory.getStorageSession(userContext);
	        storageServers = session.getServersByStorageType(subPolicySubType);
		}catch(Exception e) {
			logger.error("Failed to get "+subPolicySubType+" storages:"+e.getLocalizedMessage());
		}
		
		if(storageServers==null|| storageServers.isEmpty()) {
			logger.error("There are no "+subPolicySubType+" storage controllers registered...");
			return;
		}
		
	
		for(StorageServer storageServer:storageServers) {
			StorageLun[] storageLuns=null;
			StorageLunGetParams params=new StorageLunGetParams();
			// Volumes are requested with the LUNs because resolveDiskPartition reads
			// storageLun.getVolume() for each match.
			params.setWithVolumes(true);
			try {
				storageLuns=storageServer.getLuns(params);
				
			} catch (Exception e) {
				logger.error("Failed to get LUNS from  "+subPolicySubType+" storage server "+
			storageServer.getName()+":"+e.getLocalizedMessage()+
			" You can ignore the message if the resource in this policy does not use this storage.");
				continue;
			} 
			if(storageLuns==null||storageLuns.length==0) {
				logger.info("There are no storageLuns for storage controller");
				continue;
			}
			
			for(StorageLun storageLun:storageLuns) {
				logger.info("LUN information:"+storageLun.getNaaId());
				addToStorageServersAndLuns(storageServersAndLuns, storageServer, storageLun);
				
			}
		}
		
		session.close();
		
	}

	/**
	 * Groups LUNs by server, creating the set on the first LUN of a server; the HashSet drops LUNs
	 * that are equal by their equals method.
	 */
	private void addToStorageServersAndLuns(Map<StorageServer, Set<StorageLun>> storageServersAndLuns,
			StorageServer storageServer, StorageLun storageLun) {
		Set<StorageLun> storageLuns= storageServersAndLuns.get(storageServer);
		if(storageLuns==null) {
			storageLuns=new HashSet<>();
			storageServersAndLuns.put(storageServer, storageLuns);
		}
		storageLuns.add(storageLun);
		
	}

	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}
	
	
	/**
	 * Checks one partition against every LUN of every server. A LUN matches when its naa id occurs
	 * anywhere in the disk id, so a partition can match several LUNs, and each match is recorded.
	 * Disk names shorter than four characters make substring throw.
	 */
	private void resolveDiskPartition(DatastoreStorageInfo dsStorageInfo, 
			VsphereDatastoreStorage.DiskPartition diskPartition, String subPolicyType, String subPolicyName, String policySubType) {
		/**the naa id is the disk name after removing its first four characters*/
		String diskName=diskPartition.getDiskName();
		String diskId=diskName.substring(4);
		// Example: disk name "naa.6000ABC" gives "6000ABC", lowercased to "6000abc", which matches
		// a LUN whose naa id is "6000abc" or any part of it.
		diskId=diskId.toLowerCase();
		logger.info("Disk id is:"+diskId);
		for(Map.Entry<StorageServer, Set<StorageLun>> serverLunsEntry: storageServersAndLuns.entrySet()) {
			StorageServer storageServer=serverLunsEntry.getKey();
			Set<StorageLun> storageLuns=serverLunsEntry.getValue();
			
			for(StorageLun storageLun:storageLuns) {
				logger.info("Checking disk partition "+storageLun.getNaaId()+" against "+diskId);
				if(diskId.contains(storageLun.getNaaId())) {
					boolean isIAmounted=protectionUtils.isIAMounted(taskContext,storageLun.getNaaId());
					StorageVolume storageVolume=storageLun.getVolume();
					VolumeInfo volumeInfo=new VolumeInfo(storageVolume.getName(), null, null);
					volumeInfo.setStorageVolume(storageVolume);
					DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume=dsStorageInfo.addControllerAndVolume(storageServer, volumeInfo);
					dsStorageInfo.addToDiskStorageMap(diskPartition.getDiskName(), ctrlAndVolume);
					logger.info("Resolved disk partition "+diskPartition.getDiskName()+" to common storage volume:"+storageVolume.getName());
					// The datastore is marked resolved once any one of its partitions matches.
					// Nothing here sets it back to false, so unmatched partitions only show up in
					// the detail text.
					dsStorageInfo.setResolved(true);
					dsStorageInfo.setSubPolicyName(subPolicyName);
					dsStorageInfo.setSubPolicyType(subPolicyType);
					dsStorageInfo.setSubPolicySubType(policySubType);
					dsStorageInfo.setIAMounted(isIAmounted);
					
					
					
				}
			}
			
		}
		
		
	}


	private boolean isCommonStorageVendor(String storageVendor) {		
		for(String vendor:commonStorageVendors) {
			if(vendor.equalsIgnoreCase(storageVendor))
				return true;
		}
		return false;
	}
	
	/**
	 * Keeps a datastore only if it is VMFS and every partition passes the vendor test. A VMFS
	 * datastore with no partitions passes, because the loop finds nothing to reject.
	 */
	private List<DatastoreStorageInfo> findVmfsDatastores(Map<String, List<DatastoreStorageInfo>> datastoreStorages, String subPolicySubType) {
		List<DatastoreStorageInfo> vmfsDatastoreInfos=new ArrayList<>();
		
		for(Map.Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry: datastoreStorages.entrySet()){
			outer:
				for (DatastoreStorageInfo datastoreStorageInfo: datastoresStoragesEntry.getValue()){
					VsphereDatastoreStorage dsStorage= datastoreStorageInfo.getDatastoreStorage();
					if(dsStorage.getDatastoreType()==VsphereDatastoreStorage.DatastoreType.VMFS){
						List<VsphereDatastoreStorage.DiskPartition> diskPatitions=dsStorage.getDiskPartitions();
						for (VsphereDatastoreStorage.DiskPartition diskPartition: diskPatitions){
							String storageVendor=diskPartition.getVendor()==null?null:diskPartition.getVendor().trim();
							// A partition is rejected when its vendor is missing, not in
							// commonStorageVendors, or not contained in the subtype ignoring case.
							// Example: vendor "ABC " trims to "ABC", and if the list held "ABC",
							// subtype "abc-array" passes since "ABC-ARRAY" contains "ABC".
							if(storageVendor==null || !isCommonStorageVendor(storageVendor) ||
									!subPolicySubType.toUpperCase().contains(storageVendor.toUpperCase())) {
								// Leaves the partition loop and moves on to the next datastore, so
								// the rejected datastore is not added.
								continue outer;
							}
							
						}
						//all partitions for the datastore are from common storage vendors
						vmfsDatastoreInfos.add(datastoreStorageInfo);
						
					}
				}
		}
		return vmfsDatastoreInfos;
	
	}
	
	
	/**
	 * Each datastore gets one of three log outcomes: resolved but IA-mounted while skipping is on
	 * (warning), resolved (job log with details), or unresolved (error with details).
	 */
	private void printResolutionDetails(List<DatastoreStorageInfo> vmfsDatastoreInfos) {
		String details=null;
		for (DatastoreStorageInfo dsStorageInfo: vmfsDatastoreInfos){
			details=getDatastoreResolutionInformation(dsStorageInfo);
			if (dsStorageInfo.isResolved()){
				if(skipIAMountDS&&dsStorageInfo.isIAMounted()) {
					String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMFS_DATASTORE_IAMOUNTED, 
							new Object[] { dsStorageInfo.getName() });
					logger.warn(message);
				}else {
					String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMFS_DATASTORE_RESOLVED, 
							new Object[] { dsStorageInfo.getName(), details });
                    LogUtil.jobLog(logger, message);
				}
			} else {
				String message=messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VMFS_DATASTORE_RESOLUTION, 
						new Object[] { dsStorageInfo.getName(), details });
				logger.error(message);
			}
		}
		
	}
	
	/**
	 * Builds one text per partition: an error text with vendor and serial for partitions that have
	 * no mapped storage, otherwise a text naming the volume and server.
	 */
	private String getDatastoreResolutionInformation(DatastoreStorageInfo dsStorageInfo) {
		StringBuilder completeMessage=new StringBuilder();
		
		List<VsphereDatastoreStorage.DiskPartition> diskPatitions=dsStorageInfo.getDatastoreStorage().getDiskPartitions();
		for (VsphereDatastoreStorage.DiskPartition diskPartition: diskPatitions){
			DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume=dsStorageInfo.getStorageForDisk(diskPartition.getDiskName());
			String message;
			if (ctrlAndVolume==null){
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_DISK_PARTITION_RESOLUTION, 
						new Object[] { diskPartition.getDiskName(), diskPartition.getVendor(), StringUtils.getSerialNumberAsAsciString(diskPartition.getLunSerialNumber()) });
			}else{
				message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DISK_PARTITION_RESOLVED_NON_CLUSTER, 
							new Object[] { diskPartition.getDiskName(), ctrlAndVolume.getVolumeInfo().getName(), 
									ctrlAndVolume.getStorageServer().getName() });
			}
			// The separator goes only between entries, so two partitions give "text1 ,text2".
			if(completeMessage.length()>0) {
				completeMessage.append(MESSAGE_SEPARATOR);
			}
			completeMessage.append(message);
			
		}
		return completeMessage.toString();
	}
	
	/**
	 * Counts datastores marked resolved, including IA-mounted ones that printResolutionDetails
	 * logs as warnings.
	 */
	private int findResolvedDatastoresCount(List<DatastoreStorageInfo> vmfsDatastoreInfos) {
		int count=0;
		for (DatastoreStorageInfo dsStorageInfo: vmfsDatastoreInfos){
			if(dsStorageInfo.isResolved()) count++;
		}
		
		return count;
		
	}
	
}
