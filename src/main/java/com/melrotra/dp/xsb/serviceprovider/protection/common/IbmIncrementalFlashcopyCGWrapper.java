/*
 * Creates and tracks incremental FlashCopy mappings for a set of source volumes, so that they are
 * handled together as one group. Call addVolumeInfo once, then createIncFlashcopies, then
 * syncIncMapping, then createIncrementalSnapshots, because each step iterates the volumes stored
 * by the first call or reads the volume-to-info map filled by the second. Shared state links the
 * steps. A volume whose mapping creation or sync fails is added to failedVolumeNames, and every
 * later step skips it by name. mDiskGrpId and the prefix computed once in addVolumeInfo go into
 * every storage call.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume.StorageIncVolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * it provides a intuitive frame work to deal with a set of volumes so that we do not lose any volume and keep track
 * of all volumes
 */
public class IbmIncrementalFlashcopyCGWrapper {
	
	private static final Logger logger = LoggerFactory.getLogger(IbmIncrementalFlashcopyCGWrapper.class);
	
	/**
	 * Holds the source volumes given to addVolumeInfo, not names. The set is used as passed, not
	 * copied, so changes the caller makes to it after the call show up here.
	 */
	Set<StorageVolume> srcVolumeToIncSnapName;
	
	/**
	 * Keyed by volume name, not by volume object, so two source volumes with the same name share
	 * one entry and are skipped together.
	 */
	Set<String> failedVolumeNames = new HashSet<String>();
	
	/**
	 * May be null from the constructor. In that case syncIncMapping fills it from the first disk
	 * id of the first volume it handles, and createIncrementalSnapshots then uses that value.
	 */
	String mDiskGrpId;
	
	boolean initialized = false;
	
	/**
	 * Filled by createIncFlashcopies. A volume whose creation returned null still gets an entry,
	 * with a null value, and its name is put in failedVolumeNames.
	 */
	Map<StorageVolume,StorageIncVolumeInfo> srcVolToIncVolInfo = new HashMap<StorageVolume,StorageIncVolumeInfo>();
	
	/**
	 * Set at the end of syncIncMapping even when some volumes failed, so it only shows that the
	 * sync pass ran to the end.
	 */
	boolean isIncrementalFlashcopyComplted = false;
	
	SnapshotNameCreationParam snapNameParam;
	
	/**
	 * Derived from the policy and sub-policy ids, and shared by all creation, existence-check,
	 * start and wait calls on every volume.
	 */
	String incSnapPrefix = null;
	
	boolean stretchVolume = false;
	
	
	public IbmIncrementalFlashcopyCGWrapper(String mDiskGroupId,SnapshotNameCreationParam snapNameParam){
		mDiskGrpId = mDiskGroupId;
		this.snapNameParam = snapNameParam;
	}
	
	/**
	 * A second call throws XSBException, so the volume set and prefix are fixed for the life of
	 * the wrapper.
	 */
	public void addVolumeInfo(Set<StorageVolume> srcVolumeToIncSnapName){
		if(initialized){
			throw new XSBException("The incremental flashcopy consistency group warpper is already initilized");
		}
		
		this.srcVolumeToIncSnapName = srcVolumeToIncSnapName;
		
		// Must be set before createIncFlashcopies, which passes the prefix to every mapping
		// creation.
		incSnapPrefix = getIncSnapPrefix();
		
		initialized = true;
	}
	
	
	public void createIncFlashcopies(){
		boolean isAllMappingCreated = true;
		
		for(StorageVolume srcVol : srcVolumeToIncSnapName){
			
	        // A new name is requested for each volume, not once for the whole group.
	        String incSnapshotName = getIncSnapshotName(snapNameParam);
			
			try {
					StorageIncVolumeInfo storageIncVolInfo = srcVol.createIncSnapshotToMimicCg(incSnapshotName, mDiskGrpId,incSnapPrefix);
					if(storageIncVolInfo == null){
						logger.info("The storage Inc volume info for source volume "+srcVol.getName()+" failed");
						// A null result marks the volume as failed but does not clear
						// isAllMappingCreated. Such a volume is listed in the log below only if
						// another volume also threw.
						failedVolumeNames.add(srcVol.getName());
					}
					
					srcVolToIncVolInfo.put(srcVol, storageIncVolInfo);
					LogUtil.jobLog(logger,"Created flashcopy incremental mapping for the source volume :"+srcVol.getName()+" on Storage "+srcVol.getStorageName());
					
			} catch (StorageConnectionException e) {
				logger.error("Connection to the storage "+srcVol.getStorageName()+" failed "+e.getMessage());
				isAllMappingCreated = false;
				failedVolumeNames.add(srcVol.getName());
			}catch (StorageSnapshotCreateException e ) {
				logger.error("Incremental mapping creation failed "+e.getMessage());	
				isAllMappingCreated = false;
				failedVolumeNames.add(srcVol.getName());
			} 
		}
		
		
		
		// Lists every name in the set, whether it failed by an exception or by a null result.
		if(!isAllMappingCreated && failedVolumeNames != null && failedVolumeNames.size() != 0){
			for(String volName : failedVolumeNames){
				logger.info("Unbale to create incremental flashcopy mapping for the volume "+volName);
			}
		}
		
		for(StorageVolume srcVol : srcVolumeToIncSnapName){
			
			String srcVolName = srcVol.getName();
			if(failedVolumeNames.contains(srcVolName)){
			}
		}
		LogUtil.jobLog(logger,"Finished creating of incremental mappings for all source volumes.");
	}
	
	
	/**
	 * Works in two passes, starting every mapping before waiting on any, so the copies run side by
	 * side. Volumes in failedVolumeNames are skipped, so a null map value is never read. A
	 * connection failure or a StorageIncSnapshotSyncException adds the volume to that set, which
	 * drops it from the later passes.
	 */
	public void syncIncMapping(){
		boolean isAllSynced = true;
		for(StorageVolume srcVol : srcVolumeToIncSnapName){
			if(failedVolumeNames.contains(srcVol.getName())){
				//skip volumes for which mapping creation is failed
				continue;
			}
			try {
				
				StorageIncVolumeInfo  incVolInfo = srcVolToIncVolInfo.get(srcVol);
				StorageVolume incVolume = incVolInfo.getIncVolume();
				 String incSnapshotId = incVolInfo.getIncSnapshotId();
				 // The existence check is made again for each volume on each pass, using the
				 // shared prefix, and its result goes to the start call.
				 boolean isalreadyExists = srcVol.isAlreadyExistingIncFlashcopyMapping(incSnapPrefix);
				 
				 // Only the first volume reached can set this, because once it is set the check is
				 // false for all later volumes.
				 if(mDiskGrpId == null){
					 mDiskGrpId = srcVol.getStorageDiskIds()[0];
				 }
					srcVol.startSyncDataToIncrementalVolume(incSnapshotId, isalreadyExists,incSnapPrefix);
					LogUtil.jobLog(logger,"Started incremental flashcopy "+incVolume.getName()+" on source volume "+srcVol.getName());
			} catch (StorageConnectionException e) {
				logger.error("Connection to the storage "+srcVol.getStorageName()+" failed "+e.getMessage());
				failedVolumeNames.add(srcVol.getName());
				isAllSynced = false;
			}catch (StorageIncSnapshotSyncException e ){
				logger.error("problem occureed while syncing the incremental flashcopy volume "+e.getMessage());	
				failedVolumeNames.add(srcVol.getName());
				isAllSynced = false;
			}
		}
		
		LogUtil.jobLog(logger,"Started all incremental flashcopy mappings ");
		
		
		for(StorageVolume srcVol : srcVolumeToIncSnapName){
			
			if(failedVolumeNames.contains(srcVol.getName())){
				//skip volumes for which mapping creation is failed
				continue;
			}
			
			try {
				StorageIncVolumeInfo  incVolInfo = srcVolToIncVolInfo.get(srcVol);
				StorageVolume incVolume = incVolInfo.getIncVolume();	
				 String incSnapshotId = incVolInfo.getIncSnapshotId();
				 // The wait call needs the same snapshot id, existence flag and prefix that were
				 // used to start this mapping.
				 boolean isalreadyExists = srcVol.isAlreadyExistingIncFlashcopyMapping(incSnapPrefix);
				 
				 if(mDiskGrpId == null){
					 mDiskGrpId = srcVol.getStorageDiskIds()[0];
				 }
				 srcVol.waitForSyncToComplete(incSnapshotId, isalreadyExists,incSnapPrefix);
			} catch (StorageConnectionException e) {
				logger.error("Connection to the storage "+srcVol.getStorageName()+" failed "+e.getMessage());
				failedVolumeNames.add(srcVol.getName());
				isAllSynced = false;
			}catch (StorageIncSnapshotSyncException e ){
				logger.error("problem occureed while syncing the incremental flashcopy volume "+e.getMessage());	
				failedVolumeNames.add(srcVol.getName());
				isAllSynced = false;
			}
		}
		
		// Also lists volumes that failed during mapping creation, since the set is shared with
		// createIncFlashcopies.
		if(!isAllSynced && failedVolumeNames != null && failedVolumeNames.size() != 0){
			for(String volName : failedVolumeNames){
				logger.info("Unbale to sync incremental flashcopy mapping for the volume "+volName);
			}
		}
		
		// Only volumes that got through creation, start and wait are reported as complete.
		for(StorageVolume srcVol : srcVolumeToIncSnapName){
			String SrcVolName = srcVol.getName();
			 if(failedVolumeNames.contains(SrcVolName)){
				 continue;
			 }
			 StorageIncVolumeInfo  incVolInfo = srcVolToIncVolInfo.get(srcVol);			 
			 StorageVolume incVolume = incVolInfo.getIncVolume();
			 LogUtil.jobLog(logger,"Completed synchronization of source volume "+SrcVolName+" to incremental volume "+incVolume.getName());
		}
		LogUtil.jobLog(logger,"Completed synchronization of incremental flashcopy mappings ");
		// Set even when some volumes failed.
		isIncrementalFlashcopyComplted = true;
	}
	
	public boolean isIncFlashcopiesCompleted(){
		return isIncrementalFlashcopyComplted;
	}
	
	
	/**
	 * Every value in the map must be non-null. Each entry gets its own generated snapshot name,
	 * taken on the incremental volume. Entries that throw or return null, and volumes that failed
	 * to sync, are left out, so the result can be smaller than the input.
	 */
	public Map<StorageVolume,StorageSnapshot> createIncrementalSnapshots(Map<StorageVolume,StorageIncVolumeInfo> srcToIncVolumeMap){
		
    	Map<StorageVolume,StorageSnapshot> srcVolToIncSnapshotMap = new HashMap<StorageVolume,StorageSnapshot>();
    	
    	Iterator<Entry<StorageVolume, StorageIncVolumeInfo>> srcToIncVolumeMapEntries =  srcToIncVolumeMap.entrySet().iterator();
    	while(srcToIncVolumeMapEntries.hasNext()){
    		Entry<StorageVolume, StorageIncVolumeInfo> entry = srcToIncVolumeMapEntries.next();
    		
    		StorageVolume srcVolume = entry.getKey();
    		
    		String srcVolumeName = srcVolume.getName();
    		if(failedVolumeNames.contains(srcVolumeName)){
    			continue;
    		}
    		
    		StorageIncVolumeInfo incStorageVolumeInfo = entry.getValue();
    		
    		StorageVolume incStorageVolume = incStorageVolumeInfo.getIncVolume();
    		
    		// Each incremental volume gets its own generated name, made with the same parameters
    		// as the other snapshot names.
    		String storageSnapshotName = getSnapshotName(snapNameParam);
    		
    		String description= null;
    		String replicationgroupName= null;
    	   	try {
				// Uses mDiskGrpId as it stands now, which syncIncMapping may have filled in, and
				// passes null for the third argument, the description and the replication group
				// name.
				StorageSnapshot incStorageSnapshot = incStorageVolume.createSnapshot(storageSnapshotName, mDiskGrpId, null,description,stretchVolume, replicationgroupName);
				if(incStorageSnapshot!= null){
					   srcVolToIncSnapshotMap.put(srcVolume, incStorageSnapshot);
					   LogUtil.jobLog(logger,"Created snapshot "+incStorageSnapshot.getName()+" on incremental volume "+incStorageVolume.getName());
				}
				
			} catch (StorageConnectionException | StorageSnapshotCreateException e) {
				// The failure is only logged. The volume is not added to failedVolumeNames and is
				// left out of the returned map.
				logger.error("Failed to create incremental snapshot for incremental volume  "+incStorageVolume.getName()+". Reason: "+e.getMessage());
			}
    	}
    	
		return srcVolToIncSnapshotMap;
	}
	
	/**
	 * Returns the live map, not a copy, including null values for volumes whose mapping creation
	 * returned null.
	 */
	public Map<StorageVolume,StorageIncVolumeInfo>  getCatalogData(){
		return srcVolToIncVolInfo;
	}
	
	private String getSnapshotName(SnapshotNameCreationParam snapNameParam){
		String nameGenerated = ProtectionServiceProviderUtils.getSnapshotName(
				snapNameParam.getSubPolicyId(), snapNameParam.getSnapshotLabel(),
				snapNameParam.getPolicyId(), snapNameParam.getPolicyName(),
				snapNameParam.getStorageType());
		return nameGenerated;
	}
	
	private String getIncSnapshotName(SnapshotNameCreationParam snapNameParam){
		String nameGenerated = ProtectionServiceProviderUtils.getIncrementalSnapshotName(
				snapNameParam.getSubPolicyId(), snapNameParam.getSnapshotLabel(),
				snapNameParam.getPolicyId(), snapNameParam.getPolicyName(),
				snapNameParam.getStorageType());
		return nameGenerated;
	}
	
	/**
	 * Built only from the sub-policy and policy ids, so every wrapper made with the same pair gets
	 * the same prefix.
	 */
	private String getIncSnapPrefix(){
		Long policyId = snapNameParam.getPolicyId();
		return ProtectionServiceProviderUtils.getIncSnapshotPrefix(snapNameParam.getSubPolicyId(),policyId);
	}

	public boolean isStretchVolume() {
		return stretchVolume;
	}

	public void setStretchVolume(boolean stretchVolume) {
		this.stretchVolume = stretchVolume;
	}
	

}
