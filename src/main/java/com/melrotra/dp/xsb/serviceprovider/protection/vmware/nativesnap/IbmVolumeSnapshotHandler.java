/*
 * Creates storage snapshots (flash copies) for a protection job's volumes, grouped by storage
 * server, and records each outcome on the volume's VolumeInfo. It then condenses older snapshots
 * according to the sub-policy's retention. findVolumesToSnapshot builds the server-to-volumes map
 * from datastore info. performVolumeSnapshots or performVolumeSafeGuard stores the task context
 * and snapshot info in fields, takes the job helper from the session context, and walks that map.
 * With incremental flash copy enabled, each server's volumes go through
 * IbmIncrementalFlashcopyCGWrapper and then catalogIncSnapshotData; otherwise each volume is
 * snapshotted and condensed one at a time. Because the bean is prototype-scoped and keeps per-job
 * state in fields, one of the two entry methods must run before the catalog-label methods, which
 * read taskContext.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.SafeguardParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorageVolume;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc2.IbmSvc2StorageVolume;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.ConfigurationProperty;
import com.melrotra.dp.xsb.service.preference.util.PreferenceUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import com.melrotra.dp.xsb.serviceprovider.protection.common.IbmIncrementalFlashcopyCGWrapper;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SnapshotNameCreationParam;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Class that takes care of creating snapshots/flashcopies of volumes
 * on the IBM SSs.
 *
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class IbmVolumeSnapshotHandler {
	private final static Logger logger = LoggerFactory.getLogger(IbmVolumeSnapshotHandler.class);
	/**
	 * Compared case-insensitively with the sub-policy type in catalogIncSnapshotData, so that
	 * Safeguard copies are never passed to condenseSnapshots2 or condenseIncFlashCopies.
	 */
	private static String SAFEGUARD="SAFEGUARD";
	
	/**
	 * Filled by setIncFlashCopyVolumeInfo and keyed by the source volume's getKey() value; a later
	 * record for the same source volume replaces the earlier one. Nothing in this class clears it,
	 * so entries build up across calls on the same instance.
	 */
	private Map<String, IBMIncFlashCopyVolume> incFcVolMap=new HashMap<String, IBMIncFlashCopyVolume>();
	
	/**
	 *@return Map of IBMIncFlashCopyVolume where key is primarykey of src vol  
	 */
	public Map<String, IBMIncFlashCopyVolume> getIncFcVolMap() {
		// Returns the live field itself, so changes the caller makes are seen by this handler and
		// the reverse.
		return incFcVolMap;
	}
	
	/**
	 * Set by each entry method; the catalog-label methods, getIncSnapPrefix and the partial-status
	 * flags all read it.
	 */
	private TaskContext taskContext;
	private IbmVolumeSnapshotsInfo volSnapshotInfo;
	private ProtectionJobHelper protectionJobHelper;
	/**
	 * Only performVolumeSnapshots(IbmVolumeSnapshotsInfo, TaskContext) sets this; it picks the
	 * incremental or the per-volume branch of the private performVolumeSnapshots.
	 */
	private boolean incFcEnabled;
	
	/**
	 * performVolumeSafeGuard does not refresh this, so it keeps the value from an earlier call on
	 * this instance, or false, which means stretching is requested.
	 */
	private boolean stretchingDisabled;
	
	
	/**
	 * Read once when the instance is built. A null value for condenseInBackup is treated like true
	 * at every condense gate, so condensing runs unless the preference is explicitly false.
	 */
	private Boolean condenseInBackup = (Boolean) PreferenceUtil.getValue("pref.job.condense.inBackup.vmware.ibmsvc");
	private Boolean condenseInMaintenance = (Boolean) PreferenceUtil.getValue("pref.job.condense.inMaintenance.vmware.ibmsvc");
	private Boolean condenseIncludeHasCondensed = (Boolean) PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.vmware.ibmsvc");
	private Integer condenseIncludeHasCondensedMax = (Integer) PreferenceUtil.getValue("pref.job.condense.includeHasCondensed.vmware.max");
	
	@Autowired
	private MessageUtils messageUtils;
	
	@Autowired
	private IBMVolumeHelperFactory ibmVolumeHelperFactory;
	
	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;

	/**
	 * Only logs the four condense preferences read by the field initializers, which run before
	 * this body.
	 */
	public IbmVolumeSnapshotHandler() {
		logger.info("VmBackupIbmSvc:CondenseInfo: Condense: InBackup="+condenseInBackup+", InMaintenance="+condenseInMaintenance+", IncludeHasCondensed="+condenseIncludeHasCondensed+"("+condenseIncludeHasCondensedMax+")");
	}
	
	/**
	 * This method calculates all the volumes that must be snapshotted. Filters are applied to reduce the number of snaps
	 * 
	 * @param datastoreStorages
	 * @return the map of volumes per each storage server
	 */
	public static Map<StorageServer,Set<VolumeInfo>> findVolumesToSnapshot(Map<String, List<DatastoreStorageInfo>> datastoreStorages) {
		
		// Servers become hash-map keys, and each server's volumes go into a HashSet, so a volume
		// reached through two datastores on the same server is kept once per the set's equality.
		// The outer map's keys are not used. Example: datastores D1 and D2 both on server S with
		// volume V give {S: {V}}.
		Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
		
		for (Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoreStorages.entrySet()) {
			for (DatastoreStorageInfo datastoreInfo : datastoresStoragesEntry.getValue()) {
				// Datastores not protectable by snapshot add nothing, and controller entries
				// without a storage server are skipped.
				if (datastoreInfo.isProtectableBySnapshot()) {
					for (DatastoreStorageInfo.StorageControllerAndVolume controllerAndVolume : datastoreInfo.getControllerAndVolumes()) {						
						StorageServer storageServer = controllerAndVolume.getStorageServer();
						if (storageServer == null)
							continue;

						// The set is created lazily the first time a server is seen, so servers
						// with no qualifying volume never appear and an empty input gives an empty
						// map.
						Set<VolumeInfo> volumes = volumesToSnapshot.get(storageServer);
						if (volumes == null) {
							volumes = new HashSet<VolumeInfo>();
							volumesToSnapshot.put(storageServer, volumes);
						}
						
						volumes.add(controllerAndVolume.getVolumeInfo());
					}
				}
			}
		}
		return volumesToSnapshot;
	}
	
	/**
	 * Provide an object that will provide status updates.
	 * 	
	 * @param statusUpdater
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		// Passes straight through to the injected MessageUtils, so it takes effect for the begin,
		// progress and end messages of later runs.
		this.messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * This method will perform snapshots of the volumes. Note that the snapshotted status
	 * of each volume will be updated in the volume info object params
	 * 
	 * @param volSnapshotInfo
	 * @param taskContext
	 */
	public void performVolumeSnapshots(IbmVolumeSnapshotsInfo volSnapshotInfo, TaskContext taskContext) {
		
		// Both fields must be set before getProtectionJobHelper runs, because it reads
		// taskContext, and the helper must be set before the two policy lookups below use it.
		this.taskContext = taskContext;
		this.volSnapshotInfo = volSnapshotInfo;
		
		getProtectionJobHelper();
		// Fixed for the whole run: true sends every server through the incremental
		// consistency-group branch.
		incFcEnabled=isIncFlashCopyEnabled(volSnapshotInfo.getSubPolicyName());
		stretchingDisabled=protectionJobHelper.isStretchingDisabled(volSnapshotInfo.getSubPolicyName());
		logger.info("DISABLE STRETCHING: "+stretchingDisabled);
		
		performVolumeSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(), volSnapshotInfo.isPrimary());
	}
	
	/**
	 * This method will perform snapshots of the volumes with copypool properties and retention info. Note that the snapshotted status
	 * of each volume will be updated in the volume info object params
	 * 
	 * @param volSnapshotInfo
	 * @param taskContext
	 */
	public void performVolumeSafeGuard(IbmVolumeSnapshotsInfo volSnapshotInfo, TaskContext taskContext) {
		
		this.taskContext = taskContext;
		this.volSnapshotInfo = volSnapshotInfo;
		
		getProtectionJobHelper();
		
		// An empty map returns before any begin or end message is sent.
		Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot = volSnapshotInfo.getNodeAndVolumesToSnapshot();
		
		// Note, IBM stuff puts explicit 1 second waits in order to ensure the DB is properly
		// synced up. It also puts explicit 1 second waits between the creation of
		// snapshots.
		
		if (serverAndVolumesToSnapshot.size() == 0) return;
		
		// Used only as the denominator of the per-volume progress message.
		int totalToSnapshot = getCountOfVolsToSnapshot(serverAndVolumesToSnapshot);
		
		messageUtils.safeGuardVolumesBeginMessages();
		
		
		int totalSnapshotted = 0;
		int volIndex = 1;
		
		// The retention count goes in as Safeguard retention days whatever the retention type; for
		// a count-based policy of 7 snapshots, the copies are sent with 7 days.
		PolicyUtils.RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());
		SafeguardParams sgParam = new SafeguardParams();
		sgParam.setRetentiondays(retentionInfo.getRetentionCount());
		
		for (Entry<StorageServer, Set<VolumeInfo>>serverVolumesEntry : serverAndVolumesToSnapshot.entrySet()) {
			
			StorageServer storageServer = serverVolumesEntry.getKey();
			// Each server is added to the catalog list before any of its volumes is tried, so it
			// is listed even if all of them fail. The list must already be non-null.
			volSnapshotInfo.getStorageServersToCatalog().add(storageServer);
			
			Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
			
			for (VolumeInfo volume : volumes) {
				StorageVolume storageVolume = volume.getStorageVolume();
				
				// The volumes on this path must be IbmSvcStorageVolume, because this cast sits
				// outside the try and any other type ends the whole method with a
				// ClassCastException.
				IbmSvcStorageVolume ibmStorageSourceVolume = (IbmSvcStorageVolume) storageVolume;
				
				// volIndex counts attempts, not successes, so the progress reads 1..N even when
				// some volumes fail.
				messageUtils.volumeSafeGuardMessage(storageServer.getName(), storageVolume.getName(), totalToSnapshot, volIndex++);
				
				try {
					waitOneSecond();
					
					StorageSnapshot snapshot = null;
					String snapshotName = getSnapshotName(volSnapshotInfo);
					
					waitOneSecond();
					
					String mdiskGrpId = null;
					// The pool is looked up by server id; without a map, or without an entry for
					// this server, null is passed to createSnapshot.
					if(volSnapshotInfo.getmDiskGrpId()!=null){
						mdiskGrpId = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
					}
					
					// The Safeguard parameters are passed only here; the stretch flag is the
					// inverse of the sub-policy's disable-stretching setting.
					snapshot = storageVolume.createSnapshot(snapshotName, mdiskGrpId, null, null, !stretchingDisabled, sgParam);
					
					LogUtil.jobLog(logger, "Storage Safeguard Snapshot "+snapshotName+" created for volume "+ storageVolume.getName());
					
					// Re-reads the new snapshot; if it cannot be found or its status check throws,
					// control goes to the catch and the volume stays unsnapshotted.
					checkSnapshot(storageVolume, snapshot);					
			
					// The volume's state is written only after the create and the check have both
					// passed, so a volume that failed partway keeps isSnapshotted false.
					volume.setSnapshotted(true);
					volume.setStorageSnapshot(snapshot);
					volume.setNodeId(storageServer.getId());
					volume.setHostName(storageServer.getName());
					totalSnapshotted++;
					volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
					volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
					volume.setSubPolicySubType("IBMSVC");
				} catch(Exception e){
	                	logger.info("Failed to create safeguard copy on volume " + e);
	                    logger.error("Failed to create a safeguard copy of volume " + storageVolume.getName() + " on server " + storageServer.getName());
	            }
				
				if (!volume.isSnapshotted()) {
					continue;
				}
				
		        //safeguard copies must not be condensed!!!
			} // end volume loop for single node and volumes
			
		} // end node loop
		
		// Reports only the volumes whose snapshot passed the check.
		messageUtils.safeGuardVolumesEndMessages(totalSnapshotted);
	}
	
	private  boolean isIncFlashCopyEnabled(String subPolicyName){
		return protectionJobHelper.isIncrementalFlashCopy(subPolicyName);
	}
	
	/**
	 * Collects the snap labels of every flash copy in the catalog for this volume that belongs to
	 * the given job and sub-policy. Needs taskContext with a "catalogProvider" session property,
	 * and the volume must be an IbmSvcStorageVolume.
	 */
	public Set<String> getCatalogedFlashCopyLabels(VolumeInfo storageVolume, String jobId, String subpolicyName){
		
		
		ProtectionCatalogProviderContext catalogProviderContext = 
				(ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");

		Set<String> labels = new HashSet<String>();		
		IbmSvcStorageVolume volume = (IbmSvcStorageVolume)storageVolume.getStorageVolume();
		
		List<IBMSVCFlashCopy> flashcopies = catalogProviderContext.getFlashCopies(volume.getIbmVolume().getName(), volume.getIbmVolume().getHost()); 
		for(IBMSVCFlashCopy flashcopy: flashcopies){
			// jobId and subpolicyName are the receivers of equals, so catalog entries with a null
			// job id or null sub-policy name just fail to match, while a null argument would
			// throw. Example: labels {A} and {A,B} from two matching copies give {A,B}.
			if(jobId.equals(flashcopy.getJobId()) && 
					flashcopy.getProtectionInfo() != null && 
					subpolicyName.equals(flashcopy.getProtectionInfo().getSubPolicyName()) &&
					flashcopy.getProtectionInfo().getSnapLabels() != null){
				labels.addAll(flashcopy.getProtectionInfo().getSnapLabels());
			}
		}
		
		return labels;
	}
	
	/**
	 * The same as getCatalogedFlashCopyLabels, but for volume snapshots of an
	 * IbmSvc2StorageVolume, read through getVolumeSnapshots.
	 */
	public Set<String> getCatalogedSnapshotLabels(VolumeInfo storageVolume, String jobId, String subpolicyName){
		
		
		ProtectionCatalogProviderContext catalogProviderContext = 
				(ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("catalogProvider");

		Set<String> labels = new HashSet<String>();		
		IbmSvc2StorageVolume volume = (IbmSvc2StorageVolume)storageVolume.getStorageVolume();
		
		List<IBMSVC2VolumeSnapshot> snapshotcopies = catalogProviderContext.getVolumeSnapshots(volume.getIbmVolume().getName(), volume.getIbmVolume().getHost()); 
		for(IBMSVC2VolumeSnapshot snapshot: snapshotcopies){
			if(jobId.equals(snapshot.getJobId()) && 
					snapshot.getProtectionInfo() != null && 
					subpolicyName.equals(snapshot.getProtectionInfo().getSubPolicyName()) &&
					snapshot.getProtectionInfo().getSnapLabels() != null){
				labels.addAll(snapshot.getProtectionInfo().getSnapLabels());
			}
		}
		
		return labels;
	}
	
	/**
	 * Merges the configured snapshot prefix with the labels the catalog already holds for this job
	 * and sub-policy, so condensing also considers snapshots made under those labels. Example:
	 * prefix "A" with cataloged {"A","B"} gives ["A","B"], in no fixed order.
	 */
	private List<String> getSnapPrefixes(VolumeInfo storageVolume, boolean isIbmSvc2){
		
		Set<String> prefixes = new HashSet<String>();
		prefixes.add(volSnapshotInfo.getSnapshotPrefix());
		
		if(isIbmSvc2){
			prefixes.addAll(getCatalogedSnapshotLabels(storageVolume, taskContext.getJobsessionContext().getJobId(), storageVolume.getSubPolicyName()));
		}else{
			prefixes.addAll(getCatalogedFlashCopyLabels(storageVolume, taskContext.getJobsessionContext().getJobId(), storageVolume.getSubPolicyName()));
		}
		
		return new ArrayList<String>(prefixes);
	}
	
	
	/**
	 * Does the actual work of performing the snapshots. Note that the snapshotted status
	 * of each volume will be updated in the volume info object params
	 * @param serverAndVolumesToSnapshot
	 * @param primary
	 */
	private void performVolumeSnapshots(Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot, boolean primary) {
		// Note, IBM stuff puts explicit 1 second waits in order to ensure the DB is properly
		// synced up. It also puts explicit 1 second waits between the creation of
		// snapshots.
		
		if (serverAndVolumesToSnapshot.size() == 0) return;
		
		// Total over all servers, used as the denominator in each volume's progress message.
		int totalToSnapshot = getCountOfVolsToSnapshot(serverAndVolumesToSnapshot);
		
		messageUtils.flashCopyVolumesBeginMessages(primary, incFcEnabled);
		
		
		int totalSnapshotted = 0;
		int volIndex = 1;
		
		if(incFcEnabled){			
			String mdiskGrpId=null;
			String mdiskIncGrpId = null;
			String IncMDiskGrpId = null;
			StorageVolume incFcVol = null;
			// Holds the source volumes of the current server only; it is replaced with a new set
			// for each server below.
			Set<StorageVolume> srcVolumeToIncSnapName =  new HashSet<StorageVolume>();
			for (Entry<StorageServer, Set<VolumeInfo>>serverVolumesEntry : serverAndVolumesToSnapshot.entrySet()){
				StorageServer storageServer = serverVolumesEntry.getKey();
				volSnapshotInfo.getStorageServersToCatalog().add(storageServer);
				mdiskGrpId = null;
				mdiskIncGrpId = null;
				srcVolumeToIncSnapName = new HashSet<StorageVolume>();
				if(volSnapshotInfo.getmDiskGrpId() != null){
					mdiskGrpId = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
				}
				if(volSnapshotInfo.getmDiskIncGrpId()!= null){
					mdiskIncGrpId = volSnapshotInfo.getmDiskIncGrpId().get(storageServer.getId());
				}
				// The incremental target pool prefers the server's inc pool and falls back to the
				// general pool. Example: inc map S1→"5" and general S1→"2" give "5"; with no inc
				// entry, "2"; with neither, the first volume's pool below.
				IncMDiskGrpId = mdiskIncGrpId!=null ? mdiskIncGrpId : mdiskGrpId;
				
				Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
				
				for (VolumeInfo volume : volumes){
					StorageVolume storageVolume = volume.getStorageVolume();
					srcVolumeToIncSnapName.add(storageVolume);
				
					// Only the first volume visited (hash-set order) supplies the pool, because
					// after that the id is no longer null.
					if(mdiskGrpId==null){/*This is to get the source volume pool id incase multidisk is not selected*/
						mdiskGrpId = volume.getStorageVolume().getStoragePoolId();
					}
					if(IncMDiskGrpId==null){
						IncMDiskGrpId = volume.getStorageVolume().getStoragePoolId();
					}
				}
				
				// Built from the same policy and label fields that getSnapshotName uses, so the
				// wrapper can create names in the same convention.
				SnapshotNameCreationParam snaapNameParam = new SnapshotNameCreationParam(volSnapshotInfo.getSnapshotLabel(), volSnapshotInfo.getPolicyId(), volSnapshotInfo.getSubPolicyName(), 
					volSnapshotInfo.getSubPolicyId(), volSnapshotInfo.getPolicyName(), ProtectionServiceProviderUtils.StorageTypeForUniquetId.ibmsvc);
				
				logger.info("Incremental backup mDiskGrpId: " + IncMDiskGrpId);
				
				// The calls must keep this order: add volumes, create the incremental flash-copy
				// volumes, sync their mappings, set stretching, then read the catalog data and
				// create the snapshots from it.
				IbmIncrementalFlashcopyCGWrapper ibmIncFcCgWrapper = new IbmIncrementalFlashcopyCGWrapper(IncMDiskGrpId, snaapNameParam);
				ibmIncFcCgWrapper.addVolumeInfo(srcVolumeToIncSnapName);
				//creates volumes
				ibmIncFcCgWrapper.createIncFlashcopies();
				//sync mapping
				ibmIncFcCgWrapper.syncIncMapping();
				ibmIncFcCgWrapper.setStretchVolume(!stretchingDisabled);
				
				// Maps each source volume to its incremental volume info; the snapshot step below
				// works from this map.
				Map<StorageVolume, StorageVolume.StorageIncVolumeInfo> srcToIncVolumeMap = ibmIncFcCgWrapper.getCatalogData();
				
				Map<StorageVolume, StorageSnapshot> srcVolToIncSnapshotMap = ibmIncFcCgWrapper.createIncrementalSnapshots(srcToIncVolumeMap);
				// Fewer snapshots than mapped volumes flags the whole job as partial but still
				// catalogs what was made. Example: 3 mapped, 2 snapshots gives partial.
				if(srcToIncVolumeMap.size() > srcVolToIncSnapshotMap.size()){
					LogUtil.jobLogError(logger, "creation of incremental snapshot(s) NOT completed.");
					taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL", true);
				}else{
					LogUtil.jobLog(logger, "creation of incremental snapshot(s) completed.");
				}
				
				// Called once per server, with that server's volume set, so the condense and end
				// messages there also run per server.
				catalogIncSnapshotData(srcVolToIncSnapshotMap, srcToIncVolumeMap, volumes, storageServer);
			}			
		}else{
			// Reset at the start of each server, so it holds the greatest condense time of the
			// current server only.
			String lastCondenseTime = "";
			for (Entry<StorageServer, Set<VolumeInfo>>serverVolumesEntry : serverAndVolumesToSnapshot.entrySet()) {
				StorageServer storageServer = serverVolumesEntry.getKey();
				volSnapshotInfo.getStorageServersToCatalog().add(storageServer);
				
				Set<VolumeInfo> volumes = serverVolumesEntry.getValue();
				// Set for the whole server once any of its volumes is IBMSVC2; that turns off the
				// server-level incremental condense after the loop.
				boolean ibmsvc2 = false;
				// Passed to condenseIncFlashCopies after the volume loop.
				Set<String> parsedVolumeIds = new HashSet<String>();
				lastCondenseTime = "";
				
				for (VolumeInfo volume : volumes) {
					StorageVolume storageVolume = volume.getStorageVolume();
					
					boolean isIbmSvc2 = false;
					IbmSvcStorageVolume ibmStorageSourceVolume = null;
					IBMSVCVolume ibmSourceVolume = null;
					IbmSvc2StorageVolume ibm2StorageSourceVolume = null;
					// A volume of neither type leaves both typed references null and isIbmSvc2
					// false, so it is handled like an IBMSVC volume.
					if(storageVolume instanceof IbmSvcStorageVolume){
						ibmStorageSourceVolume = (IbmSvcStorageVolume) storageVolume;
						ibmSourceVolume = ibmStorageSourceVolume.getIbmVolume();
					}else if (storageVolume instanceof IbmSvc2StorageVolume){
						ibm2StorageSourceVolume = (IbmSvc2StorageVolume)storageVolume;
						isIbmSvc2 = true;
						ibmsvc2 = true;
					}
					
					messageUtils.volumeFlashCopyMessage(storageServer.getName(), storageVolume.getName(), totalToSnapshot, volIndex++, primary);
					
					try {
						waitOneSecond();
						
						StorageSnapshot snapshot = null;
						String sourceVolName = storageVolume.getName();
						// The volume key identifies the source volume when incremental records are
						// keyed.
						String sourceVolumePk = storageVolume.getKey();
						String incSnapshotName = null;
						// A fresh name is computed for each volume from the same policy fields, so
						// the names follow one convention but are not guaranteed to be unique.
						String snapshotName = getSnapshotName(volSnapshotInfo);
						
						waitOneSecond();
						
						String storageServerName=storageServer.getName();
						String storageServerId=storageServer.getId();
						
						String mdiskGrpId=null;
						String mdiskIncGrpId = null;
						StorageVolume incFcVol = null;
						
						// Per-server pool lookups keyed by server id; either stays null when no
						// map or no entry exists.
						if(volSnapshotInfo.getmDiskGrpId() != null){
							mdiskGrpId = volSnapshotInfo.getmDiskGrpId().get(storageServer.getId());
						}
						
						if(volSnapshotInfo.getmDiskIncGrpId()!= null){
							mdiskIncGrpId = volSnapshotInfo.getmDiskIncGrpId().get(storageServer.getId());
						}
						
						if(incFcEnabled){
							messageUtils.beginIncrementalFlashCopyMessage(storageServer.getName(), sourceVolName);
							incSnapshotName = getSnapshotName(volSnapshotInfo);
							String incSnapPrefix = getIncSnapPrefix();
	
							StorageVolume.StorageIncVolumeInfo incFcVolInfo = storageVolume.createIncSnapshot(snapshotName, mdiskIncGrpId, incSnapPrefix);
							incFcVol=incFcVolInfo.getIncVolume();
							messageUtils.createIncFlashcopyMessage(incFcVol, storageServer.getName());
							setIncFlashCopyVolumeInfo(sourceVolumePk, incFcVolInfo, storageServerName, storageServerId);
							
							snapshot = incFcVol.createSnapshot(incSnapshotName, mdiskGrpId, null, null, null, null);
							
							checkSnapshot(incFcVol, snapshot);							
							
							IbmSvcStorageSnapshot incSnapshot = (IbmSvcStorageSnapshot)snapshot; 
							IBMSVCFlashCopy incFCActual = incSnapshot.getFlashCopy(); 
							incFCActual.setSourceVolumeId(ibmSourceVolume.getPrimaryKey());
							incFCActual.setSourceVolumeName(ibmSourceVolume.getName());
						}else{
							// No Safeguard parameters on this path; stretching is requested unless
							// the sub-policy disables it.
							snapshot = storageVolume.createSnapshot(snapshotName, mdiskGrpId, null, null, !stretchingDisabled, null);
							LogUtil.jobLog(logger, "Storage Snapshot "+snapshotName+" created for volume "+ storageVolume.getName());
							checkSnapshot(storageVolume, snapshot);							
						}						
						
						// Reached only when creation and the status check both succeeded.
						volume.setSnapshotted(true);
						volume.setStorageSnapshot(snapshot);
						volume.setNodeId(storageServer.getId());
						volume.setHostName(storageServer.getName());
						if(incFcVol!=null){
							VolumeInfo incVolInfo=new VolumeInfo(incFcVol.getName());
							incVolInfo.setIncFcVolume(incFcVol);
							incVolInfo.setSnapshotted(true);
							incVolInfo.setStorageSnapshot(snapshot);
							incVolInfo.setNodeId(storageServer.getId());
							incVolInfo.setHostName(storageServer.getName());
							incVolInfo.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
					    	incVolInfo.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
					    	if(isIbmSvc2){
					    		incVolInfo.setSubPolicySubType("IBMSVC2");
					    	}else{
					    		incVolInfo.setSubPolicySubType("IBMSVC");
					    	}
					    	volume.setIncFcVolInfo(incVolInfo);
					    	volume.setIncFcVolume(incFcVol);
						}
						totalSnapshotted++;
						volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
				    	volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
				    	// The sub-policy subtype records which SVC driver made the snapshot, so
				    	// later catalog steps can tell the two apart.
				    	if(isIbmSvc2){
				    		volume.setSubPolicySubType("IBMSVC2");
				    	}else{
				    		volume.setSubPolicySubType("IBMSVC");
				    	}
					} catch(Exception e){
	                    logger.info("Failed to create flashcopy on volume " + e);
	                    logger.error("Failed to create a flash copy of volume " + storageVolume.getName() + " on server " + storageServer.getName());
	                }
					
					if (!volume.isSnapshotted()) {
						continue;
					}
					
	                // Handle the condense (delete any old FlashCopies)				
					if (condenseInBackup == null || condenseInBackup) {
						// Only condense if we're in backup and the condense in backup directive is absent or true 
						try {
				            // Only one limit is set: a count-based policy fills numInstances and
				            // leaves ageInDays 0; any other type fills ageInDays. Example:
				            // NUMBER_OF_SNAPSHOTS with 7 gives 0:7.
				            PolicyUtils.RetentionInfo  retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());
				            
				            int ageInDays = 0;
				            int numInstances = 0;
				            
				            if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS) {
				                numInstances = retentionInfo.getRetentionCount();
				            } else {
				                ageInDays = retentionInfo.getRetentionCount();
				            }
				            
				            // Includes both the configured prefix and the labels already cataloged
				            // for this job and sub-policy.
				            List<String> snapshotPrefixes = getSnapPrefixes(volume, isIbmSvc2); 
				            logger.info("Condense request details:" + ageInDays + ":" + numInstances + ":" + snapshotPrefixes);
				            
				            StorageVolume incStorageVol = volume.getIncFcVolume();
				            if(incStorageVol != null){
				            	incStorageVol.condenseSnapshots(ageInDays, numInstances, snapshotPrefixes);
				            } else {
				                String condenseTime;
				            	if (!isIbmSvc2) {
				                    // condenseSnapshots2 returns a time string; the largest one is
				                    // kept by plain string comparison, so any non-empty value
				                    // beats the "" starting value.
				                    condenseTime = ibmStorageSourceVolume.condenseSnapshots2(ageInDays, numInstances, snapshotPrefixes);
				                } else {
				                    condenseTime =  ibm2StorageSourceVolume.condenseSnapshots2(ageInDays, numInstances, snapshotPrefixes);
				                }
				            	if (condenseTime != null && condenseTime.compareTo(lastCondenseTime)>0) {
				            		lastCondenseTime = condenseTime;
				            	}
				            }
				        } catch (Exception e) {
				            logger.error("Failed to condense flash copies of volume " + storageVolume.getName() + 
				            		" on server " + storageServer.getName() + ", reason: " + e.getMessage());

				        	taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL", true);
				        } // end try/catch for condense operation				
					}
				} // end volume loop for single node and volumes
				
				// The server-level incremental condense runs only when condensing is allowed, some
				// volume reported a condense time, and the server had no IBMSVC2 volume; the
				// server must then be an IbmSvcStorageServer for the cast.
				if ((condenseInBackup==null||condenseInBackup) && !lastCondenseTime.isEmpty() 
						&& !ibmsvc2) {
					try {
						((IbmSvcStorageServer)storageServer).condenseIncFlashCopies(new HashSet<String>(Arrays.asList(volSnapshotInfo.getSnapshotPrefix())), parsedVolumeIds, lastCondenseTime);
					} catch (StorageConnectionException e) {
						// A connection failure here is only logged; unlike a per-volume condense
						// failure, it does not mark the job partial.
						logger.info(e.getMessage(),e);
					}
				}
			} // end node loop
		}
		
		// Sent once for the whole run, after all servers, with the primary flag from the snapshot
		// info.
		messageUtils.flashCopyVolumesEndMessages(totalSnapshotted, primary);
	}
	
	/**
	 * Skips silently when either argument is null. Otherwise it waits for the array to show the
	 * new object, looks it up again by id and runs its status check; a failed lookup is rethrown
	 * as XSBException naming the snapshot.
	 */
	private void checkSnapshot(StorageVolume volume, StorageSnapshot snapshot) throws StorageConnectionException, StorageSnapshotGetException {
        if (volume == null || snapshot == null) {
            return;
        }
        
        // Now check state
        waitOneSecond();
        
        String snapName = snapshot.getName();
                
        try {
            // Only the local reference is replaced with the re-read object; the caller keeps its
            // own snapshot instance.
            snapshot = volume.getSnapshot(snapshot.getId());
        } catch (Exception e) {
            throw new XSBException("Newly created snapshot was not found: " + snapName, e);
        }
        
        snapshot.checkStatus();
    }
	
	/**
	 * Works in three passes: check each incremental snapshot and stamp its source volume on the
	 * flash copy, index the inc volume infos by source name, then update each VolumeInfo of the
	 * server and condense. Matching goes by volume name, so two source volumes with the same name
	 * on one server would share entries.
	 */
	private void catalogIncSnapshotData(Map<StorageVolume, StorageSnapshot> srcVolToIncSnapshotMap, Map<StorageVolume, StorageVolume.StorageIncVolumeInfo> srcToIncVolumeMap, Set<VolumeInfo> volumes, StorageServer storageServer) {
		int totalSnapshotted=0;
		Map<String, StorageSnapshot> srcVolToSnapshot = new HashMap<String, StorageSnapshot>();
		Map<String, StorageVolume.StorageIncVolumeInfo> srcVolNameToIncMap = new HashMap<String, StorageVolume.StorageIncVolumeInfo>();
		
		// Only snapshots that pass checkSnapshot get into srcVolToSnapshot, and through it, into
		// the volume updates below.
		for (Entry<StorageVolume, StorageSnapshot> entry : srcVolToIncSnapshotMap.entrySet()){
			StorageVolume srcVolume = entry.getKey();
			String srcVolName = srcVolume.getName();
			StorageSnapshot snapshot = entry.getValue();
			try {
				// A snapshot that fails the check is logged and left out of srcVolToSnapshot. Its
				// volume is not marked snapshotted below and has no inc VolumeInfo attached.
				checkSnapshot(srcVolume, snapshot);
			} catch (Exception e) {
				logger.error(e.getMessage());
				continue;
			}
			
			// These casts require IBMSVC source volumes and snapshots; a ClassCastException here
			// is not caught and ends the method.
			IbmSvcStorageVolume ibmStorageSourceVolume = (IbmSvcStorageVolume)srcVolume;
			IBMSVCVolume ibmSourceVolume = ibmStorageSourceVolume.getIbmVolume();

		
			IbmSvcStorageSnapshot incSnapshot = (IbmSvcStorageSnapshot)snapshot; 
			
			IBMSVCFlashCopy incFCActual = incSnapshot.getFlashCopy(); 
			// Records on the flash copy which source volume it belongs to, so cataloging can link
			// them.
			incFCActual.setSourceVolumeId(ibmSourceVolume.getPrimaryKey());
			incFCActual.setSourceVolumeName(ibmSourceVolume.getName());
			
			srcVolToSnapshot.put(srcVolName, snapshot);
			
		}
		
		// Indexes every incremental volume by its source volume's name, whether or not its
		// snapshot passed.
		for (Entry<StorageVolume, StorageVolume.StorageIncVolumeInfo> entry : srcToIncVolumeMap.entrySet()){
			StorageVolume storageVolume = entry.getKey();
			StorageVolume.StorageIncVolumeInfo incVolumeInfo = entry.getValue();
			incVolumeInfo.getIncVolume(); 
			srcVolNameToIncMap.put(storageVolume.getName(), incVolumeInfo);
		}

		// Case-insensitive match on the server's storage type, which picks the condense route for
		// volumes with an incremental volume.
		boolean isIbmSvc = storageServer.getStorageType().equalsIgnoreCase("ibmsvc");
		
		String lastCondenseTime = "";
		Set<String> parsedVolumeIds = new HashSet<String>();
		
		// A volume of the server is marked snapshotted here only when a snapshot was found for
		// it above.
		for (VolumeInfo volume : volumes){
			StorageVolume storageVolume = volume.getStorageVolume();
			StorageSnapshot snapshot = srcVolToSnapshot.get(storageVolume.getName());
			// Each volume of the set is expected to have an entry under its name in
			// srcToIncVolumeMap.
			StorageVolume.StorageIncVolumeInfo incVolumeInfo = srcVolNameToIncMap.get(storageVolume.getName());
			StorageVolume incFcVol = incVolumeInfo.getIncVolume();
			
			// Set from the name lookup, so a volume whose snapshot failed the check ends up
			// unsnapshotted with a null snapshot.
			volume.setSnapshotted(snapshot != null);
			volume.setStorageSnapshot(snapshot);
			volume.setNodeId(storageServer.getId());
			volume.setHostName(storageServer.getName());
			// The incremental-volume record is stored even when the snapshot for this volume
			// failed.
			setIncFlashCopyVolumeInfo(storageVolume.getKey(), incVolumeInfo, storageServer.getName(), storageServer.getId());
			
			// An incremental VolumeInfo is attached only when both the incremental volume and a
			// checked snapshot exist.
			if(incFcVol!=null && snapshot != null){
				VolumeInfo incVolInfo=new VolumeInfo(incFcVol.getName());
				incVolInfo.setIncFcVolume(incFcVol);
				incVolInfo.setSnapshotted(true);
				incVolInfo.setStorageSnapshot(snapshot);
				incVolInfo.setNodeId(storageServer.getId());
				incVolInfo.setHostName(storageServer.getName());
				incVolInfo.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
		    	incVolInfo.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
		    	incVolInfo.setSubPolicySubType("IBMSVC");
				volume.setIncFcVolInfo(incVolInfo);
				volume.setIncFcVolume(incFcVol);
			}
			
			totalSnapshotted++;
			volume.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
	    	volume.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
	    	volume.setSubPolicySubType("IBMSVC");
			
			if (!volume.isSnapshotted()) {
				continue;
			}
			
            // Handle the condense (delete any old FlashCopies)
            try {
                // Same retention split as the per-volume path: exactly one of ageInDays and
                // numInstances is non-zero.
                PolicyUtils.RetentionInfo  retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, volSnapshotInfo.getSubPolicyName());
                
                int ageInDays = 0;
                int numInstances = 0;
                
                if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS) {
                    numInstances = retentionInfo.getRetentionCount();
                } else {
                    ageInDays = retentionInfo.getRetentionCount();
                }
                
                // Unlike the per-volume path, only the configured prefix is used, not the labels
                // from the catalog.
                List<String> snapshotPrefixes = new ArrayList<String>();
    			snapshotPrefixes.add(volSnapshotInfo.getSnapshotPrefix());
    			
                logger.info("Condense request details:" + ageInDays + ":" + numInstances + ":" + snapshotPrefixes);
                
                StorageVolume incStorageVol = volume.getIncFcVolume();
                if(incStorageVol != null){
                	// On IBMSVC the volume id is collected for the server-level pass, and the
                	// volume is condensed only when the sub-policy type is not SAFEGUARD (compared
                	// case-insensitively).
                	if (isIbmSvc) {
                		if( (condenseInBackup==null || condenseInBackup)) {
	                		IbmSvcStorageVolume ibmVol = (IbmSvcStorageVolume)incStorageVol;
							parsedVolumeIds.add(ibmVol.getIbmVolume().getIbmSvcVolumeId());
							
							if( (volSnapshotInfo.getSubPolicyType().compareToIgnoreCase(SAFEGUARD)!=0) ){
							String volCondenseTime = ibmVol.condenseSnapshots2(ageInDays, numInstances, snapshotPrefixes);
							// Keeps the largest condense time by string comparison; it later
							// limits the server-level condenseIncFlashCopies call.
							if (volCondenseTime != null && volCondenseTime.compareTo(lastCondenseTime)>0) {
								lastCondenseTime = volCondenseTime;
							}
							}
                		}
					} else {
						// Other storage types condense the incremental volume directly, with no
						// time tracking and no Safeguard check.
						incStorageVol.condenseSnapshots(ageInDays, numInstances, snapshotPrefixes);
					}
                } else {
                	storageVolume.condenseSnapshots(ageInDays, numInstances, snapshotPrefixes);
				}
            } catch (Exception e) {
                logger.error("Failed to condense flash copies of volume " + storageVolume.getName() + 
                		" on server " + storageServer.getName() + ", reason: " + e.getMessage());

                taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL", true);
            } // end try/catch for condense operation				
		} // end volume loop for single node and volumes
		
		// Runs once per server after all its volumes are handled, only for IBMSVC servers where at
		// least one volume returned a condense time.
		if (isIbmSvc && !lastCondenseTime.isEmpty()) {
			try {
				if ((condenseInBackup==null||condenseInBackup) 
						&& (volSnapshotInfo.getSubPolicyType().compareToIgnoreCase(SAFEGUARD)!=0) ) {
					((IbmSvcStorageServer)storageServer).condenseIncFlashCopies(new HashSet<String>(Arrays.asList(volSnapshotInfo.getSnapshotPrefix())), parsedVolumeIds, lastCondenseTime);
				}
			} catch (StorageConnectionException e) {
				// Connection failures are logged but do not mark the job partial.
				logger.info(e.getMessage(),e);
			}
		}
		
		// Always reports as non-primary, once per server.
		messageUtils.flashCopyVolumesEndMessages(totalSnapshotted, false);
	}
	
	/**
	 * Builds the catalog record for an incremental flash-copy volume and stores it under the
	 * source volume key, replacing any earlier record. The inc volume must be an
	 * IbmSvcStorageVolume. The two branches store the same fields and differ only in the fresh
	 * flag.
	 */
	private void setIncFlashCopyVolumeInfo(String sourceVolPk, StorageVolume.StorageIncVolumeInfo storageIncFcVolInfo, String storageServerName, String storageServerId){
		
		
		StorageVolume incFcVol = storageIncFcVolInfo.getIncVolume();
		IBMSVCVolume incIbmVolume = ((IbmSvcStorageVolume)incFcVol).getIbmVolume();		
		boolean isFreshlyCreated = storageIncFcVolInfo.isFresh();
	
		if(isFreshlyCreated){
			IBMIncFlashCopyVolume ibmIncFcVol = new IBMIncFlashCopyVolume();
			ibmIncFcVol.setVolumeName(incFcVol.getName());
			ibmIncFcVol.setIncVolumePk(incIbmVolume.getPrimaryKey());
			ibmIncFcVol.setIsFreshlyCreated(true);
			ibmIncFcVol.setNodeName(storageServerName);
			ibmIncFcVol.setNodeId(storageServerId);
			ibmIncFcVol.setSourceVolumePk(sourceVolPk);
			// The record's primary key is the incremental snapshot id, not the volume's primary
			// key, which goes into IncVolumePk.
			ibmIncFcVol.setPrimaryKey(storageIncFcVolInfo.getIncSnapshotId());
			ibmIncFcVol.setFcVolId(incFcVol.getId());
			incFcVolMap.put(sourceVolPk, ibmIncFcVol);
		}else{
			IBMIncFlashCopyVolume ibmIncFcVol = new IBMIncFlashCopyVolume();
			ibmIncFcVol.setVolumeName(incFcVol.getName());
			ibmIncFcVol.setIsFreshlyCreated(false);
			ibmIncFcVol.setIncVolumePk(incIbmVolume.getPrimaryKey());
			ibmIncFcVol.setNodeName(storageServerName);
			ibmIncFcVol.setNodeId(storageServerId);
			ibmIncFcVol.setSourceVolumePk(sourceVolPk);
			ibmIncFcVol.setPrimaryKey(storageIncFcVolInfo.getIncSnapshotId());
			ibmIncFcVol.setIsFreshlyCreated(false);
			ibmIncFcVol.setFcVolId(incFcVol.getId());
			incFcVolMap.put(sourceVolPk, ibmIncFcVol);
		}
	}
	
	/**
	 * Pauses so that newly created objects are visible through the SVC API before the next call.
	 */
	private void waitOneSecond() {

		// There are usually seconds between object creation and being able to see those
		// objects in the IBM SVC API interface.   Sleeps in IBM libraries are commonly in 1 second
		// so we follow suit.
		
		try {
			// 1100 ms rather than exactly one second, which leaves a small margin over the
			// one-second waits.
			Thread.sleep(1100L);
		} catch (InterruptedException e) {
			// The interrupt is logged and not passed on, so the caller goes ahead as if the wait
			// had finished.
			logger.error("Thread interrupted...");
		}
	}
	
	
	/**
	 * Retrieves the protection job helper from the job session context.
	 */
	private void getProtectionJobHelper() {
		// Must run after taskContext is set; if the session has no "JOB_HELPER" property, the
		// field is null and the policy lookups that follow will fail.
		protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");		
	}
	
	
	/**
	 * Returns the number of flash copies that will actually be performed (not counting the
	 * existing instances).
	 * 
	 * @param serverAndVolumesToSnapshot
	 * @return
	 */
	private int getCountOfVolsToSnapshot(Map<StorageServer, Set<VolumeInfo>> serverAndVolumesToSnapshot) {
		// Sums the set sizes over all servers. Example: {S1: 3 volumes, S2: 2 volumes} gives 5.
		int count = 0;
		for (Entry<StorageServer, Set<VolumeInfo>>serverAndVolumes : serverAndVolumesToSnapshot.entrySet()) {
			Set<VolumeInfo> volumes = serverAndVolumes.getValue();			
			count += volumes.size();
		}
		
		return count;
	}
	
	
	/**
	 * Retrieves the "suggested" name of the flash copy.  However, it does not guarantee the
	 * name is unique, just that the naming convention is.
	 *  
	 */
	private String getSnapshotName(IbmVolumeSnapshotsInfo volSnapshotInfo) {
		// Built only from the sub-policy id, label, policy id and policy name, so repeated calls
		// within one run return the same name.
		return ProtectionServiceProviderUtils.getSnapshotName(volSnapshotInfo.getSubPolicyId(), 
				volSnapshotInfo.getSnapshotLabel(), volSnapshotInfo.getPolicyId(), volSnapshotInfo.getPolicyName(), ProtectionServiceProviderUtils.StorageTypeForUniquetId.ibmsvc);
	}
	
	private String getIncSnapPrefix() {
		// The policy id comes from the session's policy snapshot, not from
		// volSnapshotInfo.getPolicyId().
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
		return ProtectionServiceProviderUtils.getIncSnapshotPrefix(volSnapshotInfo.getSubPolicyId(), policyId);
	}
	
	 /**
     * Basic struct to hold the information necessary to perform the snapshot.
     */
    public static class IbmVolumeSnapshotsInfo {
    	/**
    	 * Servers mapped to the volumes to snapshot on each; the entry methods walk this map and
    	 * update its VolumeInfo objects in place.
    	 */
    	private Map<StorageServer, Set<VolumeInfo>> nodeAndVolumesToSnapshot;
    	private boolean primary;
    	/**
    	 * The entry methods add to this list, so the caller must set it to a mutable list first.
    	 */
    	private List<StorageServer> storageServersToCatalog;    	
    	
    	private String policyName;
    	private String snapshotLabel;
    	private long policyId;
    	private String subPolicyName;
    	private String subPolicyId;
    	private String subPolicyType;
    	/**
    	 * Stored only after the label rewrite in setSnapshotPrefix.
    	 */
    	private String snapshotPrefix;
    	/**
    	 * Keyed by storage server id; gives the pool for new snapshots on each server.
    	 */
    	private Map<String, String> mDiskGrpId;
    	private boolean incFlashCopy;
    	/**
    	 * Keyed by storage server id; gives the pool for incremental flash-copy volumes and falls
    	 * back to mDiskGrpId when it has no entry.
    	 */
    	private Map<String, String> mDiskIncGrpId;
    	
    	
		public Map<String, String> getmDiskIncGrpId() {
			return mDiskIncGrpId;
		}

		public void setmDiskIncGrpId(Map<String, String> mDiskIncGrpId) {
			this.mDiskIncGrpId = mDiskIncGrpId;
		}

		public boolean isIncFlashCopy() {
			return incFlashCopy;
		}

		public void setIncFlashCopy(boolean incFlashCopy) {
			this.incFlashCopy = incFlashCopy;
		}

		public Map<StorageServer, Set<VolumeInfo>> getNodeAndVolumesToSnapshot() {
			return nodeAndVolumesToSnapshot;
		}

		public void setNodeAndVolumesToSnapshot(Map<StorageServer, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
			this.nodeAndVolumesToSnapshot = nodeAndVolumesToSnapshot;
		}

		public boolean isPrimary() {
			return primary;
		}
		
		public void setPrimary(boolean primary) {
			this.primary = primary;
		}
		
		public List<StorageServer> getStorageServersToCatalog() {
			return storageServersToCatalog;
		}
		
		public void setStorageServersToCatalog(List<StorageServer> storageServersToCatalog) {
			this.storageServersToCatalog = storageServersToCatalog;
		}
		
		public String getSubPolicyName() {
			return subPolicyName;
		}
		
		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}
		
		public String getSubPolicyType() {
			return subPolicyType;
		}
		
		public void setSubPolicyType(String type) {
			this.subPolicyType = type;
		}
		
		public void setSnapshotPrefix(String snapshotPrefix) {
	        // The check is case-sensitive: only a leading "cecx_" or "CECX_" is replaced, each
	        // with its own configured prefix. Mixed case and null pass through unchanged. Example:
	        // "cecx_daily" becomes mirrorLabelPrefix followed by "daily".
	        if( snapshotPrefix != null && snapshotPrefix.length() >= 5 && snapshotPrefix.substring(0, 5).equals("cecx_")) {
	            // replaceFirst treats its pattern as a regex and its replacement as a replacement
	            // template, so "$" or "\" in the configured prefix would be read as special.
	            snapshotPrefix = snapshotPrefix.replaceFirst("cecx_", ConfigurationProperty.mirrorLabelPrefix);
	        } else if (snapshotPrefix != null && snapshotPrefix.length() >= 5 && snapshotPrefix.substring(0, 5).equals("CECX_")) {
	            snapshotPrefix = snapshotPrefix.replaceFirst("CECX_", ConfigurationProperty.GfcPre);
	        }
			
			this.snapshotPrefix = snapshotPrefix;
	    }
		public String getSnapshotPrefix() {
			return snapshotPrefix;
		}

		public String getPolicyName() {
			return policyName;
		}

		public void setPolicyName(String policyName) {
			this.policyName = policyName;
		}

		public String getSnapshotLabel() {
			return snapshotLabel;
		}

		public void setSnapshotLabel(String snapshotLabel) {
			this.snapshotLabel = snapshotLabel;
		}

		public long getPolicyId() {
			return policyId;
		}

		public void setPolicyId(long policyId) {
			this.policyId = policyId;
		}


		public Map<String, String> getmDiskGrpId() {
			return mDiskGrpId;
		}

		public void setmDiskGrpId(Map<String, String> mDiskGrpId) {
			this.mDiskGrpId = mDiskGrpId;
		}
		
		public String getSubPolicyId() {
			return subPolicyId;
		}

		public void setSubPolicyId(String subPolicId) {
			this.subPolicyId = subPolicId;
		}
    }
}
