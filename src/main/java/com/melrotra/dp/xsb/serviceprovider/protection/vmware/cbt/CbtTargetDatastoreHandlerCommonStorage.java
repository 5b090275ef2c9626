/*
 * Finds or builds a VMFS datastore on array storage to receive changed-block-tracking copies of a
 * VM's source datastore. setTargetAndMappingInfo must run first: it stores the job context and the
 * recorded destination mappings, and resolves the sub-policy name, id, job helper and volume name
 * prefix. getTargetDatastore then either reattaches a recorded destination volume (fetch, optional
 * resize, map to host, rescan, look up, optional expand) or provisions a new one (session, quota,
 * pool choice, volume creation, mapping, rescan, VMFS creation, mapping record). The steps hand
 * results to each other through instance fields such as storageServer, dstVolume,
 * selectedInitiator and lunForVolume, so their order matters; subclasses supply initiators, host
 * lookup, target registration and the provider type.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StoragePool;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicationVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer.GetHostResult;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.DatastoreDestination;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.StorageProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage.DatastoreType;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.vmware.vim25.ScsiLun;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Abstract base whose four abstract hooks (initiator list, host lookup, target registration,
 * provider type) are supplied by subclasses; all storage and vSphere steps between them are shared
 * here.
 */
public abstract class CbtTargetDatastoreHandlerCommonStorage
		implements CbtTargetDatastoreHandler {
	
	@Autowired
	protected VsphereClient vsphereHelperClient;
	
	@Autowired
	private StorageVolumeHelperFactory storageVolumeHelperFactory;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	/**
	 * Set on each getTargetDatastore call and used by every later vSphere call in that run.
	 */
	protected VsphereProvCtx vSpehereContext;
	/**
	 * ESX host of the source VM, resolved per getTargetDatastore call; rescans, LUN lookup, VMFS
	 * creation and expansion all target this host.
	 */
	protected String hostMor;
	private Map<String, Object> destinationTarget;
	private List<Object> destinationResource;
	private List<DatastoreDestination> cbtDatastores;
	/**
	 * Keyed by source datastore primary key and filled by init; entries from earlier init calls
	 * stay, and a later entry with the same key replaces the earlier one.
	 */
	private Map<String, DatastoreDestination> cbtDatastoreMappings = new HashMap<String, DatastoreDestination>();
	private TaskContext taskContext; 
	
	private String subPolicyName;
	private String subPolicyId;
	private ProtectionJobHelper jobHelper;
	private DatastoreInfo sourceDatastore;
	private SourceVmInfo sourceVm;
	protected StorageServer storageServer;
	protected StorageSession session;
	/**
	 * Outlives a single call: createDestinationVolumeAndDatastore compares against it to decide
	 * what to roll back, and getTargetStoragePoolInfo reuses its pool when it is set.
	 */
	private StorageVolume dstVolume;
	/**
	 * Filled by rescanHbas and consumed by createVmfsDatastore for the device name.
	 */
	private ScsiLun lunForVolume;
	private String destinationHref;
	private String destinationServerId;
	protected String destinationStorageType;
	private String targetDatastoreName;
	/**
	 * Initiator that the volume's LUNs were mapped through; stored in the mapping record and in
	 * the VolumeInfo of the result.
	 */
	private String selectedInitiator;
	private SWFPolicyInfo swfPolicyInfo;
	private DatastoreDestination vadpDestDatastore;
	//Max volume name size is 64 including NULL null character
	private final static int VOLUME_NAME_MAX_LENGTH = 63; 
	private String vmCopyVolumePrefix ;
	//dstSGPool is storage group/pool/container
	private StoragePool dstSGPool = null;
	
	/**
	 * Log output from this class and its subclasses appears under CbtBackupHandler's logger name.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(CbtBackupHandler.class);

	/**
	 * Returns the destination for one source datastore, using the cached result when present, and
	 * otherwise choosing between reattaching and fresh provisioning by whether a mapping exists
	 * for the source's primary key.
	 */
	@Override
	public DatastoreInfo getTargetDatastore(SourceVmInfo sourceVm,
			DatastoreInfo sourceDatastore, VsphereProvCtx vSpehereContext) {
		// The lock is on the class object, so calls from every instance and subclass run one at a
		// time, which matters because the work below keeps its state in instance fields.
		synchronized (CbtTargetDatastoreHandlerCommonStorage.class) {
			this.sourceVm = sourceVm;
			this.sourceDatastore = sourceDatastore;
			this.vSpehereContext = vSpehereContext;
	
			DatastoreInfo destDatastore = sourceDatastore.getDestinationDatastore();
			// A previous successful call cached the result on the source datastore through
			// getDestinationDatastoreInfo, so a repeat call returns it without touching storage.
			if (destDatastore != null) { // Destination datastore already exists.
				return destDatastore;
			} else if (sourceDatastore.isCbtMappingFailed()) { // Destination creation failed in this policy run.
				throw new XSBException("Destination datastore creation failed");
			}
	
			hostMor = vsphereHelperClient.getHostMorForVm(vSpehereContext, null, sourceVm.getUuid());
			// The failure flag is raised before the work and lowered only after it succeeds, so if
			// any step below throws, the flag stays set and the next call for this source
			// datastore fails immediately at the check above.
			sourceDatastore.setCbtMappingFailed(true);
			if (isVolumeAlreadyCreated()) { // If the destination already exists from previously successful run.
				destDatastore = createDatastoreFromExistingVolume();
			} else { // Fresh creation
				destDatastore = createDestinationVolumeAndDatastore();
			}
	
			sourceDatastore.setCbtMappingFailed(false);
			destDatastore.setHostMor(hostMor);
			destDatastore.setStorageProvider(getStorageProvider(destinationStorageType));
	
			return destDatastore;
		}
	}
	
	/**
	 * Must be called before getTargetDatastore, because init fills jobHelper, the sub-policy
	 * fields and the mapping index that the later steps read.
	 */
	@Override
	public void setTargetAndMappingInfo(Map<String, Object> destinationTarget,
			List<Object> destinationResource, List<DatastoreDestination> cbtDatastoreMapping,
			TaskContext taskContext) {
		this.destinationTarget = destinationTarget;
		this.destinationResource = destinationResource;
		this.cbtDatastores = cbtDatastoreMapping;
		this.taskContext = taskContext;
		init();
	}

	@Override
	public List<DatastoreDestination> getDatastoreMapping() {
		return cbtDatastores;
	}
	
	@Override
	public Map<String, Object> getDestinationTarget() {
		return destinationTarget;
	}
	
	@Override
	public List<Object> getDestinationResource() {
		return destinationResource;
	}

	/**
	 * Storage-workflow policies take the sub-policy name and id from the workflow info in the job
	 * context, others from the snapshot policy. swfPolicyInfo is set only in the first branch.
	 */
	private void init() {
	    if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())){
	        swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext()
	                .getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
	        subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
	        subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
	    }else{
	        subPolicyName = PolicyUtils.getSnapshotPolicyName(taskContext);
	        subPolicyId = PolicyUtils.getSubPolicyId(taskContext);
	    }
		jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
		// Prefix used by getTargetVolumeName; a null result gives the "ecx" form of the name.
		vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId, subPolicyName, policyId);
		for (DatastoreDestination ds : this.cbtDatastores) {
			cbtDatastoreMappings.put(ds.getSourcePk(), ds);
		}
	}

	/**
	 * True when init found a recorded destination whose source key equals this datastore's primary
	 * key.
	 */
	private boolean isVolumeAlreadyCreated() {
		DatastoreDestination ds = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		if (ds != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * The step order is required: destination info supplies the server id that the session uses to
	 * pick storageServer, the pool must be chosen before the volume is created, provisioning sets
	 * dstVolume and targetDatastoreName, mapping sets selectedInitiator, and the rescan sets
	 * lunForVolume for VMFS creation.
	 */
	private DatastoreInfo createDestinationVolumeAndDatastore() {
		// Remembered so that the catch block destroys a volume only when this call created it, and
		// leaves a volume from an earlier run in place.
		StorageVolume previousVolume = dstVolume;
		try {
			// Get destination info
			getDestinationInformation();

			// Create storage session
			createStorageSession();
			
			// check for storage quota number
			checkStorageQuotasNumber();

			//Get the storage pool information 
			getTargetStoragePoolInfo();

			//Autoprovision storage
			autoProvisionStorage();

			//Map machine to initiator
			mapVolumeToHost();

			// Rescan HBAs
			rescanHbas();

			// Create VMFS datastore
			VsphereDatastore vsphereDestDatastore = createVmfsDatastore();
			// set cbt volume
			setCbtDatastore();

			// Create DatastoreStorageInfo
			return getDestinationDatastoreInfo(vsphereDestDatastore);
		} catch (Exception e) {
			//Remove the target volume
			if (dstVolume != null && dstVolume != previousVolume) {
				removeTargetVolume(dstVolume.getId());
			}
			// Checked failures come out as an XSBException carrying only the original message.
			throw new XSBException(e.getLocalizedMessage());
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Rebuilds the destination from a recorded mapping: the volume is fetched by its stored
	 * primary key, and the datastore is reused as is if vSphere still shows it as accessible;
	 * otherwise the volume is resized if needed, remapped and rescanned so that the existing VMFS
	 * on it can be found by name.
	 */
	private DatastoreInfo createDatastoreFromExistingVolume() {
		vadpDestDatastore = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		if (vadpDestDatastore == null) {
			throw new XSBException("Mapping not found");
		}
		boolean isAutogrow = false;
		//Get the destination information
		getDestinationInformation();
		targetDatastoreName = vadpDestDatastore.getDatastoreName();
		selectedInitiator = vadpDestDatastore.getMappedHost();

		VsphereDatastore vsphereDestDatastore = getDatastoreIfExists(targetDatastoreName);

		// Replaces the href just read from the job helper with the one stored in the mapping
		// record.
		destinationHref = vadpDestDatastore.getNodeHref();

		// Create storage session
		createStorageSession();

		// check for storage quota size
		checkStorageQuotasSize(0);

		// get last vadp target volume
		getTargetVolume(vadpDestDatastore.getVolumePrimaryKey()); 

		// if vc datastore exists still then use
		if (vsphereDestDatastore != null) {
			LogUtil.jobLogWarn(logger, "Target datastore " + vadpDestDatastore.getDatastoreName() + " already exists. Using it as target");
		} else {
			LogUtil.jobLog(logger, "Creating datastore from volume " + targetDatastoreName);
			
			isAutogrow = checkAndResizeDestinationVolume();

			//Map machine to initiator
			mapVolumeToHost();

			rescanHbas();

			logger.info("Getting destination datastore:"
					+ vadpDestDatastore.getDatastoreName());

			// No datastore is created on this path; after the rescan the VMFS already on the
			// volume is expected to show up under the recorded name, and if it does not, an
			// XSBException is thrown.
			vsphereDestDatastore = getDestinationDatastore(targetDatastoreName);
			if (isAutogrow) {
				checkAndAutoGrow(sourceDatastore, vsphereDestDatastore);
			}
		}

		//create destination datastore info
		return getDestinationDatastoreInfo(vsphereDestDatastore);
	}

/**
 * Grows the reattached volume toward the source's expected size, and returns true only when the
 * growth is large enough that the VMFS datastore should also be expanded.
 */
private boolean checkAndResizeDestinationVolume() {
		
		boolean isAutogrow = false;
		boolean isReplicationPresent = false;
		if(dstVolume == null) {
			logger.info("No Dst storage volume for autogrow :::");
			return isAutogrow;
		}

		VsphereDatastore vsphereDatastore = null;
		long autoGrowSize = 0;
		long src_vol_sz = sourceDatastore.getVsphereDatastore().getSummary().getCapacity();
		long expectedVadpTargetSize = sourceDatastore.getSizeForVadpTarget();
		// Target size with 10% headroom, truncated to whole bytes by the cast; for example 1000
		// gives 1100.
		long finalVadpTargetSize = (long) (expectedVadpTargetSize * 1.1);
		long destVolSize = dstVolume.getSize();
		boolean isVadpRepSupported;
		try {
			// When the storage reports that growing is not supported because of replication on the
			// target, the method returns false without resizing; connection or replication lookup
			// errors also end without resizing, because isVadpRepSupported becomes false.
			isVadpRepSupported = dstVolume.isAutoGrowVadpRepSupported(session);
			if (!isVadpRepSupported) {
				LogUtil.jobLogWarn(logger, "Auto grow for destination will not be supported"
						+ " for the storage ,because of replication on Vadp"
						+ " target volume.");
				return isAutogrow;
			}
		} catch (StorageConnectionException e) {
			logger.info("Connection error occured......");
			isVadpRepSupported = false;
		} catch (StorageReplicationGetException e) {
			logger.info("problem in getting storage replication..."+e.getMessage());
			isVadpRepSupported = false;
		}
	
		if(isVadpRepSupported) {

			LogUtil.jobLog(logger, "Increasing the size of the target volume " + dstVolume.getName());

			// A volume that already meets the expected size is left alone.
			if(destVolSize >= expectedVadpTargetSize) {
				return isAutogrow;
			} else {
				// Small shortfalls grow the volume by 1 GiB without a datastore expansion; for
				// example a 10 GiB volume and an 11.5 GiB expectation differ by 0.5 GiB, so it
				// becomes 11 GiB and false is returned.
				autoGrowSize = destVolSize + 1073741824;/*1GB*/
				long diffVolSize = expectedVadpTargetSize - destVolSize;
				// Larger shortfalls jump to the 10% headroom size, rounded up to 512 bytes, and
				// request expansion; for example a 10 GiB volume and a 12 GiB expectation differ
				// by 2 GiB, so the target is 13.2 GiB rounded and true is returned.
				if(diffVolSize > 1073741824) {
					autoGrowSize = finalVadpTargetSize;
					autoGrowSize = getMultipleOf512(autoGrowSize);
					isAutogrow = true;
				}
			}
			
			try {
				// After the resize, the volume object is refetched for "Pure" (by name) and
				// "ibmxiv" (by id) so that dstVolume reflects the new size; for any other storage
				// type the method returns false, so no datastore expansion follows.
				dstVolume.resize(autoGrowSize);
				//for ibm xiv destination volume needs to be updated with new size.
				if(dstVolume.getStorageType().equalsIgnoreCase("Pure")) {
					getTargetVolume(dstVolume.getName());
				} else if(dstVolume.getStorageType().equalsIgnoreCase("ibmxiv")) {
					getTargetVolume(dstVolume.getId());
				} else {
					return false;
				}
			} catch (StorageConnectionException e) {
				logger.error("Connection to storage "+dstVolume.getStorageName()+" failed .");
				return false;
			} catch (StorageVolumeResizeException e1) {
				logger.warn(" Autogrow is not supported on for ibmxiv if active Vadp destination volume is"
						+ " mobile.");
				return false;

			}
			return isAutogrow;
		}
		return isAutogrow;
	}
	
	private boolean checkXivStorageVolumeHasReplication() {
		
		try {
			StorageReplicationVolume[] repls = dstVolume.getReplications(session);
			if(repls == null || repls.length == 0) {
				return false;
				}
			else {
				return true;
			}
		} catch (StorageConnectionException e) {
			logger.info("Connection Error occured :::::");
			return false;
		} catch (StorageReplicationGetException e) {
			logger.info("Problem in getting Storage Replication "+e.getMessage());
			return false;
		}
		
	}
	
	/**
	 * Rounds up to the next multiple of 512: 1100 leaves a remainder of 76, so the result is 1100
	 * + 436 = 1536, and 300 becomes 512.
	 */
	private long getMultipleOf512(long autoGrowSize) {
		
		long temp = autoGrowSize%512;
		
		if(temp == 0) {
			return autoGrowSize;
		} else {
			if(autoGrowSize < 512) {
				return 512;
			} else if(autoGrowSize > 512) {
				return (autoGrowSize+(512-temp));
			}
			return autoGrowSize; 
		}
	}

	/**
	 * Expands the VMFS datastore on hostMor over the grown volume; a null datastore returns null,
	 * and expansion errors are logged and rethrown.
	 */
	private VsphereDatastore checkAndAutoGrow(DatastoreInfo sourceDatastore, VsphereDatastore vsphereDestDatastore) {
		
		if(vsphereDestDatastore == null) {
			logger.info("No vpshere destination datastore for autogrow ::::");
			return null;
		}
			
		VsphereDatastore vsphereDatastore = null;
		try {
			vsphereDatastore = vsphereHelperClient.ExpandVmfsDatastore(vSpehereContext, hostMor, vsphereDestDatastore);
		} catch (Exception e) {
			logger.error("Failed to expand the datastore reason ("+e.getMessage()+")");
			throw e;
		}
		return vsphereDatastore;
	}

	/**
	 * Returns the datastore only when vSphere reports it accessible; an inaccessible datastore
	 * gives null, which sends the caller down the remap-and-rescan path.
	 */
	private VsphereDatastore getDatastoreIfExists(String datastoreName) {
		VsphereDatastore vsphereDatastore = null;
		try {
			vsphereDatastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);
			if (vsphereDatastore.getSummary().isAccessible()) {
				return vsphereDatastore;
			}
			logger.warn(
					"Datastore " + datastoreName + " already exists in inaccessible state. Trying to make it accessible");
		} catch (Exception e) {
			return vsphereDatastore;
		}
		return null;
	}

	/**
	 * Besides building the result, this caches it on sourceDatastore, which is what lets later
	 * getTargetDatastore calls return early.
	 */
	private DatastoreInfo getDestinationDatastoreInfo(VsphereDatastore vsphereDestDatastore) {
		//create destination datastore info
		DatastoreInfo destDatastoreInfo = new DatastoreInfo(vsphereDestDatastore.getName(), vsphereDestDatastore.getMor());
		destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);
		DatastoreStorageInfo destDatastoreStorageInfo = getDatastoreStorageInfo(vsphereDestDatastore);
		destDatastoreInfo.setDatastoreStorgaeInfo(destDatastoreStorageInfo);
		sourceDatastore.setDestinationDatastore(destDatastoreInfo);
		destDatastoreInfo.setCbtTarget(true);
		return destDatastoreInfo;
	}
	
	/**
	 * The storage info is always typed VMFS and holds one volume, dstVolume, marked as the VADP
	 * target and attached to storageServer with the chosen initiator as the mapped host.
	 */
	private DatastoreStorageInfo getDatastoreStorageInfo(VsphereDatastore vsphereDatastore) {
		String dsName = vsphereDatastore.getName();
		String dsMor = vsphereDatastore.getMor();
		VsphereDatastoreStorage datastoreStorage = new VsphereDatastoreStorage();
		datastoreStorage.setDatastoreName(dsName);
		datastoreStorage.setDatastoreType(DatastoreType.VMFS);
		DatastoreStorageInfo datastoreStorageInfo = new DatastoreStorageInfo(dsName, dsMor, datastoreStorage);
		VolumeInfo volumeInfo = new VolumeInfo(dstVolume.getName());
		volumeInfo.setVadpTargetVolume(true);
		volumeInfo.setStorageVolume(dstVolume);
		volumeInfo.setMappedHostName(selectedInitiator);
		datastoreStorageInfo.addControllerAndVolume(storageServer, volumeInfo);
		datastoreStorageInfo.setProtectableBySnapshot(true);
		return datastoreStorageInfo;
	}
	
	/**
	 * Reloads the destination from the job helper for the current sub-policy, replacing the target
	 * and resource lists that setTargetAndMappingInfo stored.
	 */
	private void getDestinationInformation() {
		destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		destinationResource = jobHelper.getDestinationResources(subPolicyName);
		destinationStorageType = jobHelper.getResourceType(destinationTarget);
		destinationHref = jobHelper.getHref(destinationTarget);
		destinationServerId = jobHelper.getResourceId(destinationTarget);
	}
	
	/**
	 * Opens a session as the job's run-as user and selects the server of the sub-policy's subtype
	 * whose id equals destinationServerId; if no id matches or the listing fails, storageServer
	 * keeps its previous value.
	 */
	private void createStorageSession() {
		String subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		session = storageSessionFactory.getStorageSession(userContext);
		try {
			List<StorageServer> servers =  session.getServersByStorageType(subPolicySubType);
			for( StorageServer server : servers){
				if(server.getId().equals(destinationServerId)){
					this.storageServer = server;
					break;
				}
			}
		} catch (RetrievalFailedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Volumes are fetched by id or name depending on the caller; any lookup failure becomes an
	 * XSBException naming the exception class.
	 */
	private void getTargetVolume(String volumeId) {
		try {
			dstVolume = storageServer.getVolume(volumeId, null);
		} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			throw new XSBException("Unable to get target volume " + volumeId + " from storage server. Error "
					+ e.getClass().getSimpleName());
		}
	}
	
	VsphereDatastore getDestinationDatastore(String datastoreName) {

		VsphereDatastore datastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);

		if (datastore == null) {
			throw new XSBException("Target datstore not found...");
		}

		return datastore;
	}
	
	/**
	 * Fallback when no pool was chosen from the target resources: takes the pool with the most
	 * free space among all pools on the server, and on a tie keeps the earlier one.
	 */
	private void autoPickTargetSGPool() throws StorageConnectionException, StoragePoolGetException {
		
		 StoragePool sgPools[] = storageServer.getStoragePools();
		 for (StoragePool sg : sgPools){
			 double currFreeSpace = sg.getFreeSpace();
			 if(dstSGPool == null) {
				 dstSGPool = sg;
			 } else {
				 double selectedOne = dstSGPool.getFreeSpace();
				 if(selectedOne < currFreeSpace) {
					 dstSGPool = sg;
				 }
			 }
		 }
	}
	
	/**
	 * When an earlier run left a volume, its pool is reused; otherwise the pool with the most free
	 * space among those listed as "pool" resources wins, and on a tie the earlier one stays.
	 * Errors are only printed, so dstSGPool may remain null for autoProvisionStorage to handle.
	 */
	private void getTargetStoragePoolInfo() {

		// Use the pool of the existing target volume, if there is one
		if (dstVolume != null) {
			try {
				this.dstSGPool = storageServer.getStoragePool(dstVolume.getStoragePoolId());
				return;
			} catch (StorageConnectionException | StoragePoolGetException e) {
				e.printStackTrace();
			}
		}

		// Otherwise pick the pool with the most free space among the pools given as target resources
		try {
			StoragePool[] sgPools = storageServer.getStoragePools();
			List<String> targSGPools = getTargetSGPoolIDs();

			if (targSGPools.size() > 0) {
				for (StoragePool sg : sgPools) {
					if (targSGPools.contains(sg.getId())) {
						double currFreeSpace = sg.getFreeSpace();
						if (dstSGPool == null) {
							dstSGPool = sg;
						} else {
							double selectedOne = dstSGPool.getFreeSpace();
							if (selectedOne < currFreeSpace) {
								dstSGPool = sg;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Worked example: capacity 1000 becomes 1100 with 10% added; 1100 % 512 is 76, so it rounds up
	 * to (2 + 1) * 512 = 1536 bytes.
	 */
	private long getTargetVolumeSize(DatastoreInfo sourceDatastore) {

		long volumeSize;
		long capacity = sourceDatastore.getSizeForVadpTarget();

		// Increase the size by 10 %
		volumeSize = capacity + ((capacity * 10) / 100);

		// align it to be aligned to size of 512
		if ((volumeSize % 512) != 0) {
			volumeSize = ((volumeSize / 512) + 1) * 512;
		}

		return volumeSize;
	}
	
	/**
	 * Collects the ids of destination resources whose type is "pool"; no resources gives an empty
	 * list, which leaves pool selection to autoPickTargetSGPool.
	 */
	private List<String> getTargetSGPoolIDs() {
		List<String> sGs = new ArrayList<String>();
		if (destinationResource != null) {
			for (Object destRes : destinationResource) {
				String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
				if (resType.equals("pool")) {
					sGs.add(jobHelper.getResourceId((Map<String, Object>) destRes));
				}
			}
		}
		return sGs;
	}
	
	private StorageServer getNodeInfoFromController(String nodeURL) {
		
		SessionIdentifier sessionId = ((SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId"));
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
        ResponseEntity<StorageServer> response = new CustomRestTemplate().exchange(getURI(nodeURL), HttpMethod.GET, request, StorageServer.class);
        return response.getBody();
		
	}
	
	private URI getURI(String url) {
        try {
            return new URI(HttpUtil.replaceHttpsWithHttp(url));
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException(e.getMessage());
        }
	}
	
	/**
	 * The volume name is fixed before the pool is chosen; when no pool can be found at all, an
	 * AggregateFreeSpaceError reports the size the volume would have needed.
	 */
	private void autoProvisionStorage() {

		// Create path name
		String dstVolName = getTargetVolumeName(sourceDatastore);
		
		if (this.dstSGPool == null) {
			try {
				autoPickTargetSGPool();
			} catch (StorageConnectionException | StoragePoolGetException e) {
				logger.error("Failed to auto pick the target storage pool");
			}
			if (this.dstSGPool == null) {
				long srcVolumeSize = getTargetVolumeSize(sourceDatastore);
				String msg = "No resouce pools found with enough free space of " + srcVolumeSize;
				
				throw new AggregateFreeSpaceError(msg);
			}
			LogUtil.jobLog(logger,
					"No resource pools are given for target. Selecting " + dstSGPool.getName()
							+ " for creating VADP target data store");
		}

		LogUtil.jobLog(logger, "Creating target volume " + dstVolName + " for VADP copies");
		dstVolume = createTargetVolume(dstVolName);
		// The datastore name is kept in a field for createVmfsDatastore and for the mapping
		// record.
		targetDatastoreName = getTargetDatastoreName(sourceDatastore);
	}
	
	/**
	 * Records the new volume in cbtDatastores under the source datastore's primary key, the same
	 * key that isVolumeAlreadyCreated looks up once init runs again.
	 */
	private void setCbtDatastore() {
		vadpDestDatastore = getVadpDatastoreDestinationInfo(dstVolume);
		vadpDestDatastore.setMappedHost(selectedInitiator);
		cbtDatastores.add(vadpDestDatastore);
	}
	
	/**
	 * Builds "<prefix>__<uid>_<datastore>", or "_ecx_<uid>_<datastore>" when there is no prefix,
	 * with the unique id chosen by the server's storage type, and cuts the result to 63
	 * characters.
	 */
	private String getTargetVolumeName(DatastoreInfo sourceDatastore) {
		
		Calendar cal = null;
        cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb);
        
        String prefix = vmCopyVolumePrefix == null ? "" : vmCopyVolumePrefix;

        if(vmCopyVolumePrefix == null) {
        	sb.append(prefix).append("_").append("ecx").append("_");
        } else {
        	sb.append(prefix).append("_").append("").append("_");
        }
        
        String targetVolumeUniqueId = ProtectionServiceProviderUtils.getVadpTargetVolumeNameUniqueId(
				ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf(storageServer.getStorageType()).name());

		sb.append(targetVolumeUniqueId).append("_");
		sb.append(sourceDatastore.getDatastoreName());
        
        String s = sb.toString();
        return s.substring(0, Math.min(s.length(), VOLUME_NAME_MAX_LENGTH)); 
	}

	private StorageVolume createTargetVolume(String dstVolName) {

		StorageVolume volume = null;
		try {
			logger.info("Creating target volume " + dstVolName);
			// The volume is created in a single pool, dstSGPool, at the padded and 512-aligned
			// size from getTargetVolumeSize.
			volume = storageServer.createVolume(dstVolName, getTargetVolumeSize(sourceDatastore), new String[] {dstSGPool.getId()});
			
			// mapping and host creation will be done somewhere else

			StorageLun luns[] = volume.getLuns();
			for (StorageLun lun : luns){
				System.out.println("Lun "+lun.getName()+" naa: "+lun.getNaaId());
			}
			return volume;
		} catch (StorageConnectionException | StorageVolumeCreateException | StoragePoolGetException
				| StorageLunGetException e) {
			throw new XSBException("Unable to create volume. " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Despite the parameter name, the caller passes the volume id; the volume is looked up again
	 * before it is destroyed, and failures become an XSBException.
	 */
	private StorageVolume removeTargetVolume(String dstVolName) {

		StorageVolume volume = null;
		try {
			logger.info("Destroying target volume " + dstVolName);

			volume = storageServer.getVolume(dstVolName, null);
			volume.destroy(false, false);
			
			return volume;
		} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException
						| StorageVolumeDestroyException e) {
			throw new XSBException("Unable to delete volume. " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Keeps at most 22 characters of the source name, adds "_ecx_" and the storage-type unique id,
	 * then caps the result at 42 characters; for example a 30-character source name keeps 22 + 5 =
	 * 27 characters, leaving 15 for the id.
	 */
	private String getTargetDatastoreName(DatastoreInfo sourceDatastore) {
		
		Calendar cal = null;
        cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb);
        final int MAX_VADP_DSNAME_LENGTH = 42;
        String sourseDatastoreName = sourceDatastore.getDatastoreName();
        
        if(sourseDatastoreName.length() > 22) {
			sourseDatastoreName = sourseDatastoreName.substring(0,22);
		}
        
        sb.append(sourseDatastoreName).append("_").append("ecx").append("_");
        
        String targetDatastoreNameUniqueId = ProtectionServiceProviderUtils.getVadpTargetDatatstoreNameUniqueId(
				ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf(storageServer.getStorageType()).name());

        sb.append(targetDatastoreNameUniqueId);
        
        String s = sb.toString();
        return s.substring(0, Math.min(s.length(), MAX_VADP_DSNAME_LENGTH)); 
	}
	
	private String getHostName() {
		String hostId = sourceVm.getHostId();
		if (hostId != null) {
			return  "ecx_" + hostId;
		}

		Calendar cal = null;
        cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb);
        
		fmt.format("%s%04d%02d%02d%02d%02d%02d", 
        		"ecx",
        		cal.get(Calendar.YEAR),
        		cal.get(Calendar.MONTH)+1,
        		cal.get(Calendar.DATE),
        		cal.get(Calendar.HOUR_OF_DAY),
        		cal.get(Calendar.MINUTE),
        		cal.get(Calendar.SECOND)
        		);

        fmt.close();
        
        String s = sb.toString();
        return s.substring(0, Math.min(s.length(), 255));
	}
	
	/**
	 * The host name passed to getHost is the ESX host id up to its first dot plus "-" and the
	 * epoch seconds, for example "esx01" followed by "-" and the current second count.
	 */
	void mapVolumeToHost() {

		String[] initiators = getInitiators();

		// Without initiators from the subclass there is nothing to map through, so the run fails
		// here, before any host is touched.
		if ((initiators == null) || (initiators.length == 0)) {
			logger.error("There are no initiators configured...");
			throw new XSBException("There are no initiators configured...");
		}

		// get host name
		selectedInitiator = null;
		try {
			// Host name is the ESX host id up to the first dot, followed by the epoch seconds
			String esxHost = sourceVm.getHostId();
			int iEnd=esxHost.indexOf("."); //this finds the first occurrence of "."
			if (iEnd != -1) {
				esxHost=esxHost.substring(0,iEnd);
			}
			long epoch = System.currentTimeMillis() / 1000;
			esxHost=esxHost+"-"+epoch;
			GetHostResult hostResult = getHost(initiators, esxHost);
			
			StorageHost host = hostResult.getHost(); 
			// map the new volume to host
			StorageLun[] luns = dstVolume.getLuns();
			// Every LUN of the volume is mapped to the host, and only after that is the initiator
			// recorded and registered through addTarget.
			for(StorageLun lun : luns) {
				host.mapLun(lun, null);
			}

			selectedInitiator = hostResult.getInitiator();
			
			addTarget(selectedInitiator);
		} catch (StorageConnectionException | StorageHostLunMapException | StorageLunGetException e) {
			throw new XSBException("Unable to map lun to host: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Matches the ESX host's SCSI LUNs against the NAA id of the volume's first LUN,
	 * case-insensitively, as a substring of the canonical name; null means no match yet.
	 */
	private ScsiLun getScsiLunForNewVolume() {

		ScsiLun[] scsiLuns = vsphereHelperClient.getScsiLuns(vSpehereContext, hostMor);
		try {
			StorageLun luns[] = dstVolume.getLuns();
			String volumeUuid = null;
			for (StorageLun lun : luns) {
					volumeUuid = lun.getNaaId();
					break;
			}

			for (ScsiLun scsiLun : scsiLuns) {
				if (scsiLun.getCanonicalName().toLowerCase().contains(volumeUuid.toLowerCase())) {
					return scsiLun;
				}
			}
		} catch (StorageConnectionException | StorageLunGetException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Gives "host" for null or empty input, and prefixes "_" when the first character is neither a
	 * letter nor an underscore.
	 */
	private static String getValidHostName(String name) {

		if ((name == null) || (name.isEmpty())) {
			return "host";
		}

		char ch = name.charAt(0);
		if (!Character.isLetter(ch) && ('_' != ch)) {
			return "_" + name;
		}

		return name;
	}

	/**
	 * Up to three rescans, each followed by a LUN lookup, stopping at the first match; a rescan
	 * error is logged and rethrown at once, and if no LUN appears after all three, the run fails.
	 */
	private void rescanHbas() {

		LogUtil.jobLog(logger, "Rescanning all HBAs on esx " + sourceVm.getHostId());
		for (int i = 0; i < 3; i++) {
			try {
				vsphereHelperClient.rescanStorage(vSpehereContext, hostMor, false);
			} catch (Exception e) {
				String message = e.getLocalizedMessage();
				if ((message == null) || (message.isEmpty())) {
					message = "Please refer vcenter logs for details";
				}
				LogUtil.jobLogError(logger, "Failed to rescan hbas. " + message);
				throw e;
			}
			lunForVolume = getScsiLunForNewVolume();
			if (lunForVolume != null) {
				break;
			}
		}

		if (lunForVolume == null) {
			throw new XSBException("No LUN found for the newly created volume....");
		}
	}

	/**
	 * Formats the LUN found by rescanHbas as VMFS under targetDatastoreName on hostMor; vSphere
	 * errors are logged, with a placeholder when there is no message, and rethrown.
	 */
	private VsphereDatastore createVmfsDatastore() {
		VsphereDatastore vsphereDestDatastore = null;

		LogUtil.jobLog(logger, "Creating VMFS datastore: " + targetDatastoreName);
		try {
			vsphereDestDatastore = vsphereHelperClient.createVmfsDatastore(vSpehereContext, hostMor,
					lunForVolume.getDeviceName(), targetDatastoreName);
		} catch (Exception e) {
			String message = e.getLocalizedMessage();
			if ((message == null) || (message.isEmpty())) {
				message = "Please refer vcenter logs for details";
			}
			LogUtil.jobLogError(logger, "Failed to create vmfs datastore. " + message);
			throw e;
		}

		return vsphereDestDatastore;
	}	
	
	/**
	 * Hooks for subclasses: registering the chosen initiator, listing initiators, mapping a
	 * storage type to a provider, and finding or creating the storage host with the initiator it
	 * used.
	 */
	abstract void addTarget(String initiator);
	abstract String[] getInitiators();
	abstract StorageProvider getStorageProvider(String destinationStorageType);
	abstract GetHostResult getHost(String[] initiators, String hostName);
	
	/**
	 * Builds the persisted mapping record: source key, datastore and volume names, the volume's
	 * catalog primary key (used later by getTargetVolume), node href and provider.
	 */
	private DatastoreDestination getVadpDatastoreDestinationInfo(StorageVolume dstVolume2) {
		DatastoreDestination destDatastore = new DatastoreDestination();
		destDatastore.setSourcePk(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		destDatastore.setDatastoreName(targetDatastoreName);
		destDatastore.setVolumeName(dstVolume2.getName());
		destDatastore.setVolumePrimaryKey(dstVolume2.getCatalogObject().getPrimaryKey());
		destDatastore.setNodeHref(destinationHref);
		destDatastore.setStorageProvider(getStorageProvider(destinationStorageType));
		return destDatastore;
	}
	
	/**
	 * Ensures the workflow's quota on volume count before any pool is chosen or volume created;
	 * the workflow name comes from the task parameters.
	 */
	@Override
	public void checkStorageQuotasNumber() {

        String swfName = (String)taskContext.getParameters().getParameter("storageworkflowname");
		StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer, null);
    	volHelper.ensureQuotaNumber(swfName, subPolicyName, jobHelper);
    }
	
	/**
	 * Unlike the count check, this reads the workflow name from the job session context, and
	 * storage errors are only printed, so the run continues.
	 */
	@Override
	public void checkStorageQuotasSize(long srcVolumeSize) {
		try {
			String swfName = 
			        (String)taskContext.getJobsessionContext().getProperty("storageworkflowname");
			StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer, null);
	    	volHelper.ensureQuotaSize(swfName, subPolicyName, srcVolumeSize, true, jobHelper, storageServer);
	    } catch (StorageConnectionException | StorageVolumeGetException e) {
			e.printStackTrace();
		}
	}
}
