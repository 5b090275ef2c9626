/*
 * Removes catalog entries for snapshots that the catalog still records but that are no longer
 * found on storage, for one protection job session. condenseCatalog reads the job session
 * properties into fields and must run first, because every other method reads those fields. Cloud
 * storage gateway volumes are handled first: the snapshots listed on the gateway are compared with
 * the recovery catalog's cloud snapshots. Common storage follows, first per consistency group and
 * then per volume, comparing live snapshot names with cataloged copies. Each entry found missing
 * is passed to the shared condense helper.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.cloud.CloudProvider;
import com.melrotra.dp.xsb.cloud.CloudProviderFactory;
import com.melrotra.dp.xsb.cloud.StorageGateway;
import com.melrotra.dp.xsb.cloud.types.CloudProviderNode;
import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, which matters because condenseCatalog stores
 * per-task state in fields.
 */
@Component
@Scope(value = "prototype")
public class CatalogCondense {
	private static final Logger logger = LoggerFactory.getLogger(CatalogCondense.class);
	
	/**
	 * Taken from the job session's "catalogProvider" property; stale entries are condensed through
	 * it and storage copies are looked up in it.
	 */
	private ProtectionCatalogProviderContext catalogProviderContext;
	private ProtectionInfo policyProtectionInfo;
	/**
	 * One helper instance shared by the cloud and per-volume condense paths.
	 */
	private com.melrotra.dp.xsb.serviceprovider.protection.common.CatalogCondense catCondense = new com.melrotra.dp.xsb.serviceprovider.protection.common.CatalogCondense();

	private TaskContext taskContext;
	private String subPolicyName;
	private String subPolicyId;
	private ProtectionJobHelper jobHelper;
	@Autowired
	private StorageVolumeHelperFactory storageVolumeHelperFactory;	
	@Autowired
	private StorageSessionFactory storageSessionFactory;	
	@Autowired
	private CloudProviderFactory cloudProviderFactory;
	@Autowired
	private MessageUtils messageUtils;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private EnumMessageSource messageSource;
	private AppCatalogProviderContext appCatalogProviderContext;


	/**
	 * Fills the task, catalog, job helper and protection info fields before anything reads them,
	 * then condenses gateway volumes before common storage, between the begin and end status
	 * messages.
	 */
	public void condenseCatalog(TaskContext taskContext) {
		this.taskContext = taskContext;
        catalogProviderContext =(ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");    
        // A new application catalog context is built on each call; it is passed only to the
        // per-volume storage snapshot condense.
        appCatalogProviderContext = new AppCatalogProviderContext((ApplicationCatalogProvider) catalogFactory.getCatalog("application", null).connect(null),
        		taskContext.getJobsessionContext(), null);
		TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext
				.getJobsessionContext().getProperty(
						"STATUS_UPDATER");

		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");	
        // The updater is set before the begin message so that all messages from this run reach the
        // task status.
        messageUtils.setStatusUpdater(statusUpdater);
		policyProtectionInfo = (ProtectionInfo) taskContext.getJobsessionContext().getProperty("PROTECTION_INFO");

		messageUtils.condenseCatalogBeginMessage();
		
		condenseCatalogCloudStorageGateway(taskContext);
		condenseCatalogCommonStorage(taskContext);
		
		messageUtils.condenseCatalogEndMessage();
	}

	/**
	 * Returns the policy's snapshot labels with duplicates removed; the order follows HashSet
	 * iteration, not the original label list.
	 */
	private List<String> getSnapPrefixes(VolumeInfo storageVolume) {
		Set<String> prefixes = new HashSet<String>(); 
		prefixes.addAll(policyProtectionInfo.getSnapLabels());
		return new ArrayList<String>(prefixes);
	}
	
	// cataloged snapshot labels of the volume plus the snapshot prefix of its sub-policy
	private List<String> getSnapPrefixes(StorageServer storageServer, VolumeInfo volume) {
		// The SWF policy info maps a sub-policy name to its id.
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");		
		StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer, volume.getStorageVolume());
		// Labels already cataloged for this job and sub-policy, so that older snapshots with those
		// labels are still matched.
		Set<String> prefixes = volHelper.getCatalogedSnapshotLabels(
				taskContext.getJobsessionContext().getJobId(),
				volume.getSubPolicyName());
		String subPolicyId =swfPolicyInfo.getSubPolicyIdFromSubPolicyName(volume.getSubPolicyName());
		// When the SWF info has no id for the name, the job helper resolves it instead.
		if(subPolicyId == null)
			subPolicyId= jobHelper.getSubPoilicyId(volume.getSubPolicyName());
		// Because the prefix is added to a set, it appears only once if it matches a cataloged
		// label.
		prefixes.add(jobHelper.getSnapshotPrefix(subPolicyId, volume.getSubPolicyName(),taskContext.getJobsessionContext().getPolicySnapshot().getId()));
		
		return new ArrayList<String>(prefixes);		
	}


		    
    /**
     * Copies every cloud snapshot that the catalog records for the volume and host into a separate
     * list; no filtering is applied.
     */
    public List<CloudSnapshot> getCatalogedSnapshots(ProtectionCatalogProviderContext vCatProvider, String volumeId, String host) {
        List<CloudSnapshot> snapshots = vCatProvider.getCloudSnapshots(volumeId, host);
        List<CloudSnapshot> matchingSnaps = new ArrayList<CloudSnapshot>();
        	for(CloudSnapshot snap:snapshots){
        			matchingSnaps.add(snap);
        	}
		return matchingSnaps;
	}
	
	/**
	 * Returns the cataloged snapshots whose ids are absent from the live list. For example, live
	 * [a, b] and cataloged [a, c] give [c].
	 */
	public List<CloudSnapshot> getSnapshotsNotInStorage(List<CloudSnapshot> snapshotList, String volumeId, String host){
		List<String> liveSnapshotNames=new ArrayList<String>();
		for(CloudSnapshot snap:snapshotList){
			// Only snapshots whose description starts with "ECXsnapshot" count as live; other
			// entries in the listing are ignored.
			if(snap.getDescription().startsWith("ECXsnapshot"))
				liveSnapshotNames.add(snap.getSnapshotId());
		}
		logger.info("On storage " + StringUtils.join(liveSnapshotNames.iterator(), ","));		
		
		ProtectionCatalogProviderContext vCatProvider = null;
    	// A recovery catalog context is created on every call and is used only for this lookup.
    	if(vCatProvider == null)
        	vCatProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null), null, messageSource);

		List<CloudSnapshot> snapshotsNotInStorage=new ArrayList<CloudSnapshot>();
		List<String> snapshotNames=new ArrayList<String>();
		for(CloudSnapshot snap:getCatalogedSnapshots(vCatProvider, volumeId, host)){
			// If no live snapshot passed the filter, nothing is reported, so an empty listing
			// never marks every cataloged snapshot of the volume as missing.
			if(liveSnapshotNames.size()>0 && !liveSnapshotNames.contains(snap.getSnapshotId())){
				snapshotsNotInStorage.add(snap);
				snapshotNames.add(snap.getSnapshotId());
			}
		}
		logger.info("Not on storage " + StringUtils.join(snapshotNames.iterator(), ","));		
    	return snapshotsNotInStorage;
	}
	/**
	 * Each gateway node gets a cloud provider built from its credentials, and each of its volumes
	 * is checked against the catalog.
	 */
	private void condenseCatalogCloudStorageGateway(TaskContext taskContext) {
		Map<CloudProviderNode, Set<VolumeInfo>> protectedVols = (Map<CloudProviderNode, Set<VolumeInfo>>) taskContext
				.getJobsessionContext().getProperty(
						"CLOUDSTORAGEGATEWAY_PROTECTED_VOLUMES");
		// Jobs without gateway volumes skip this step.
		if (protectedVols == null) {
			return;
		}
		for (Map.Entry<CloudProviderNode, Set<VolumeInfo>> nodeVols : protectedVols
				.entrySet()) {
			CloudProviderNode sgNode = nodeVols.getKey();
			
			CloudProvider myAWS = null;
			try {
				myAWS = cloudProviderFactory.getCloudProvider(sgNode.getType()
						.toUpperCase(), sgNode.getCloudCredentials().getAccess(), sgNode
						.getCloudCredentials().getSecret(), null);
			} catch (Exception e) {
				// Any failure while creating the provider ends the whole condense with an
				// XSBException.
				throw new XSBException("Unable to get cloud provider");
			}
			// The gateway is found by region and ARN; the same ARN serves as the host key for the
			// catalog query below.
			StorageGateway gateway = myAWS.getCloudGatewayByResourceName(sgNode.getRegion(), sgNode.getStorageGatewayNode().getArn());

			for (VolumeInfo vol : nodeVols.getValue()) {

				logger.info("Cloud snapshot:"+ vol.getCloudSnapshot().getSnapshotId());
				// The volume id is lowercased for the gateway listing but passed unchanged to the
				// catalog query.
				List<CloudSnapshot> fullSnapshotList = gateway.getSnapshotList(vol.getCloudVolume().getVolumeId().toLowerCase());
				// Appending the volume's current cloud snapshot makes it count as live, so it is
				// not condensed, provided its description passes the prefix filter.
				fullSnapshotList.add(vol.getCloudSnapshot());
				
				List<CloudSnapshot> cloudSnapshots = getSnapshotsNotInStorage(fullSnapshotList, vol.getCloudVolume().getVolumeId(), sgNode.getStorageGatewayNode().getArn());
				logger.info("Number of snapshots for condensing:" + cloudSnapshots.size());
				for(CloudSnapshot cloudSnapshot:cloudSnapshots){
					// The cloud path passes false as the flag, while both storage paths pass true.
					catCondense.condenseCloudSnapshot(cloudSnapshot, catalogProviderContext, false);
				}
			}
		}
	}

	
    /**
     * Asks the volume helper for the group's cataloged snapshots that match the prefixes,
     * sub-policy and job but are not on storage, then condenses each one.
     */
    private void condenseConsistencyGroupCatalog(StorageServer storageServer, List<String> snapPrefixes, StorageConsistencyGroup consistencyGroup, String subPolicyName) throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException  {
    	// The helper is built with no volume because this lookup works per consistency group.
    	StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(
				storageServer, null);
		List<StorageCatalogConsistencyGroupSnapshot> snapshots = volHelper.getConsistencyGroupSnapshotsNotInStorage(
				consistencyGroup, snapPrefixes, subPolicyName,	taskContext.getJobsessionContext().getJobId());
		
		com.melrotra.dp.xsb.serviceprovider.protection.common.CatalogCondense catCondense = new com.melrotra.dp.xsb.serviceprovider.protection.common.CatalogCondense();
		logger.info("Catalog: Number of consistencygroup snapshots for condensing:" + snapshots.size());

		for(StorageCatalogConsistencyGroupSnapshot snapshot:snapshots){
			catCondense.condenseStorageConsistencyGroupSnapshot(snapshot, catalogProviderContext, true);
		}
	} 
	/**
	 * Consistency groups are condensed before individual volumes; each volume is then matched with
	 * its own prefixes and its stale snapshots are condensed.
	 */
	private void condenseCatalogCommonStorage(TaskContext taskContext) {
		Map<StorageServer, Set<VolumeInfo>> protectedVols = (Map<StorageServer, Set<VolumeInfo>>) taskContext
				.getJobsessionContext().getProperty(
						"COMMONSTORAGE_PROTECTED_VOLUMES");
		List<String> snapshotPrefixes = policyProtectionInfo.getSnapLabels();
								
		// A null map returns before consistency groups are processed as well.
		if (protectedVols == null) {
			logger.info("protectedVols is null");
			return;
		}
		
		condenseCatalogCommonConsistencyGroups(taskContext);
		

		for (Map.Entry<StorageServer, Set<VolumeInfo>> protectedVolEntry : protectedVols
				.entrySet()) {
			StorageServer storageServer = protectedVolEntry.getKey();
			Set<VolumeInfo> volumes = protectedVolEntry.getValue();
			for (VolumeInfo volume : volumes) {
				// Prefixes are recomputed for each volume from the cataloged labels plus its
				// sub-policy prefix, replacing the policy-wide labels.
				snapshotPrefixes = getSnapPrefixes(storageServer, volume);
				logger.info("Condensing catalog for common storage volume:"+ volume.getName());
				List<StorageCatalogSnapshot> snpahotsToCondense = null;
				// The result is never null; it is empty when the volume cannot be resolved or the
				// lookup fails.
				snpahotsToCondense = getStorageCatalogSnapshotsNotInStorage(
								storageServer,
								volume, 	snapshotPrefixes);
				
					for (StorageCatalogSnapshot storageCatalogSnapshot : snpahotsToCondense) {
						logger.info("Condensing snapshot from catalog:"+ storageCatalogSnapshot.getName());
						catCondense.condenseStorageSnapshot(storageCatalogSnapshot, catalogProviderContext, appCatalogProviderContext,
								true, taskContext, catalogFactory, messageSource);
					}
			}
		}
	}
	

	/**
	 * Gathers the distinct consistency groups of each server's volumes and condenses each group
	 * with the policy-wide labels and sub-policy name.
	 */
	private void condenseCatalogCommonConsistencyGroups(TaskContext taskContext) {
		Map<StorageServer, Set<VolumeInfo>> protectedVols = (Map<StorageServer, Set<VolumeInfo>>) taskContext
				.getJobsessionContext().getProperty(
						"COMMONSTORAGE_PROTECTED_VOLUMES");
		List<String> snapshotPrefixes = policyProtectionInfo.getSnapLabels();
		// One sub-policy name from the protection info is used for every group, unlike the
		// per-volume path.
		String subPolicyName = policyProtectionInfo.getSubPolicyName();

								
		if (protectedVols == null) {
			logger.info("protectedVols is null");
			return;
		}
		
		for (Map.Entry<StorageServer, Set<VolumeInfo>> volEntry : protectedVols
				.entrySet()) {
			StorageServer storageServer = volEntry.getKey();
			// Keyed by group id, so a group shared by several volumes is condensed only once per
			// server.
			Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();
			
			Set<VolumeInfo> volumeInfos = volEntry.getValue();
			for (VolumeInfo volumeInfo : volumeInfos) {
				StorageConsistencyGroup storageConsistencyGroup = volumeInfo.getStorageConsistencyGroup();
				if(storageConsistencyGroup != null)
					consistencyGroups.put(storageConsistencyGroup.getId(), storageConsistencyGroup);
			}
			
			
			try {
				for(StorageConsistencyGroup consistencyGroup: consistencyGroups.values()){
					List<String> snapPrefixes = policyProtectionInfo.getSnapLabels();
	
					// Pure storage snapshot names use '-' in place of '_'
					if(storageServer.getStorageType().equals("pure")){
						List<String>purePrefixes = new ArrayList<String>();
						for(String prefix:snapPrefixes){
							purePrefixes.add(prefix.replace("_", "-"));
						}
						snapPrefixes = purePrefixes;
					}
					condenseConsistencyGroupCatalog(storageServer, snapPrefixes, consistencyGroup, subPolicyName);
				}
			} catch (StorageConnectionException | StorageConsistencyGroupGetException | StorageSnapshotGetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Compares the catalog copies of the volume for this job and sub-policy with the live
	 * snapshots of the source volume, matching by name.
	 */
	public List<StorageCatalogSnapshot> getStorageCatalogSnapshotsNotInStorage(
			StorageServer storageServer, VolumeInfo volume,
			List<String> snapPrefixes) {

		List<StorageCatalogSnapshot> snapshotsNotInStorage = new ArrayList<StorageCatalogSnapshot>();
		StorageVolume srcStorageVolume = null;
		StorageServer server = storageServer;
		// For MIRROR sub-policies, matched case-insensitively, the comparison uses the mirror
		// target volume and its server instead of the protected volume.
		if (volume.getSubPolicyType().equalsIgnoreCase(
				"MIRROR")) {
			UserContext userContext = taskContext.getJobsessionContext()
					.getRunAsUserContext();

			StorageSession session = storageSessionFactory.getStorageSession(userContext);
			try {
				server = session.getStorageServer(volume
						.getMirrorTargetVolume().getStorageId(), volume
						.getMirrorTargetVolume().getStorageServerId());
				srcStorageVolume = server.getVolume(volume
						.getMirrorTargetVolume().getId(), null);
			} catch (RetrievalFailedException | StorageConnectionException
					| StorageNotFoundException | StorageVolumeGetException
					| StorageVolumeNotFoundException e) {
				// srcStorageVolume stays null after this, so the method returns an empty list.
				logger.error("Failed to get target volume "
						+ volume.getMirrorTargetVolume().getName()
						+ storageServer.getName());
			}
		} else {
			srcStorageVolume = volume.getStorageVolume();
		}

		// nothing to compare against when the source volume could not be resolved
		if (srcStorageVolume == null) {
			return snapshotsNotInStorage;
		}
	
			// This assigns the subPolicyName field, not a local variable, so the value stays on
			// the instance after the call.
			if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext()))
				subPolicyName = volume.getSubPolicyName();
			else
				subPolicyName = (String) taskContext.getJobsessionContext()
						.getProperty("subpolicyName");
			try {
				StorageSnapshot[] liveSnapshots = null;
				liveSnapshots = srcStorageVolume.getSnapshots();

				// In the mirror case, the volume id and server id here are those of the target.
				List<StorageCatalogSnapshot> flashCopiesInCatalog = catalogProviderContext
						.getStorageCatalogSnapshotCopies(
								srcStorageVolume.getId(), server.getId(),
								taskContext.getJobsessionContext().getJobId(),
								subPolicyName);

				for (StorageCatalogSnapshot flashCopy : flashCopiesInCatalog) {
					if (!doesStorageCatalogSnapshotInLiveSnapshots(flashCopy,
							liveSnapshots)) {
						snapshotsNotInStorage.add(flashCopy);
					}
				}
			} catch (StorageConnectionException | StorageSnapshotGetException e) {
				logger.error("Failed to get flashcopies from volume "
						+ srcStorageVolume.getName() + " from "
						+ storageServer.getName());
			}
	
		return snapshotsNotInStorage;
	
	}
	

    /**
     * Linear scan with an exact, case-sensitive name match; an empty array returns false, so every
     * catalog entry then counts as missing.
     */
    private boolean doesStorageCatalogSnapshotInLiveSnapshots(
			StorageCatalogSnapshot storageCatalogSnapshot,
			StorageSnapshot[] liveSnapshots) {
		for (StorageSnapshot snapshot : liveSnapshots) {
			String catFCName = storageCatalogSnapshot.getName();
			String liveFCName = snapshot.getName();
			if (catFCName.equals(liveFCName))
				return true;
		}
		return false;
	}

	
}
