/*
 * Provides, for each source datastore of a VM, a VMFS datastore on an IBM SVC volume that serves
 * as the target for VADP/CBT copies. A caller first passes target, resource and mapping data
 * through setTargetAndMappingInfo, which resolves the sub-policy, job helper and volume-name
 * prefix and indexes the known mappings. getTargetDatastore then returns a cached destination, or
 * rebuilds one from an already mapped volume, or provisions a new one. Provisioning reads the
 * destination target, opens an array session, checks quotas, picks the pool with the most free
 * capacity, creates and maps a volume, rescans the ESX host and creates the datastore. The steps
 * pass their results to each other through instance fields, so the call order matters, and
 * subclasses supply the initiator and host details.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.ibmsvcprovider.IBMSVCProvider;
import com.melrotra.dp.xsb.ibmsvcprovider.exception.IBMSVCHostVolumeMapNotFoundException;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClientParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCHost;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCIoGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCMirror;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorageVolume;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IBMMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;
import com.melrotra.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.IBMVolumeHelperFactory;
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
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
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
 * Holds per-job provisioning state in instance fields and leaves four hooks to subclasses: the ESX
 * initiators, the existing array hosts keyed by initiator, the host-creation parameters and the
 * storage provider tag.
 */
public abstract class CbtTargetDatastoreHandlerIbm implements CbtTargetDatastoreHandler {
 
	@Autowired
	private IBMMisc ibmMisc;
	
	@Autowired
	protected VsphereClient vsphereHelperClient;
	
	@Autowired
	protected IBMSVCProvider ibmProv;
	
	@Autowired
	private IBMVolumeHelperFactory ibmVolumeHelperFactory;
	
	@Autowired
	private VmwareNetappProtectionProviderUtils utils;
	
	/**
	 * ESX-side context, replaced on every getTargetDatastore call and used by all vSphere calls in
	 * this class.
	 */
	protected VsphereProvCtx vSpehereContext;
	
	/**
	 * Array connection opened by createIBMSession; every ibmProv call needs it, so it must be set
	 * before pool, volume, host or mirror queries.
	 */
	protected IBMSVCClient dstClient;
	
	/**
	 * Managed object reference of the ESX host running the source VM; rescans, LUN listing,
	 * datastore creation and expansion all run against this host.
	 */
	protected String hostMor;
	
	/**
	 * Set by setTargetAndMappingInfo, then replaced from the job helper by
	 * getDestinationInformation when a new volume is provisioned.
	 */
	private Map<String, Object> destinationTarget;

	private List<Object> destinationResource;
	
	/**
	 * Caller-owned list of mappings; autoProvisionStorage appends new entries, so
	 * getDatastoreMapping exposes them to the caller.
	 */
	private List<DatastoreDestination> cbtDatastores;

	/**
	 * Index of the mappings keyed by source datastore primary key, built only in init; entries
	 * appended later to cbtDatastores are not added here.
	 */
	private Map<String, DatastoreDestination> cbtDatastoreMappings = new HashMap<>();
	
	private TaskContext taskContext;
	
	private String subPolicyName;
	
	private String subPolicyId;

	private ProtectionJobHelper jobHelper;
	
	private DatastoreInfo sourceDatastore;

	private SourceVmInfo sourceVm;
	
	/**
	 * Array node description fetched over REST, with credentials filled in from ibmMisc.
	 */
	private IBMProviderNode dstNode;
	
	/**
	 * Chosen storage pool; it is never reset, so later selections only replace it with a pool that
	 * has more free capacity.
	 */
	private IBMSVCMDiskGroup dstSGPool;
	
	private IBMSVCSystemInfo dstNodeSystemInfo;

	private SessionIdentifier platformSession;
	
	/**
	 * Target volume, either newly created or looked up by key from an existing mapping; the
	 * storage info and mapping steps require it.
	 */
	private IBMSVCVolume dstVolume;
	
	/**
	 * LUN of the target volume as seen by the ESX host, found by rescanHbas and consumed by
	 * createVmfsDatastore.
	 */
	private ScsiLun lunForVolume;
	
	private String destinationHref;
	
	private String targetDatastoreName;
	
	private IBMSVCClientParam ibmSvcClientParam;
	
	/**
	 * Initiator whose array host received the mapping; it is stored in the mapping record and in
	 * the VolumeInfo.
	 */
	private String selectedInitiator;
	
	private SWFPolicyInfo swfPolicyInfo;
	
	/**
	 * Mapping record for the current source datastore; mapVolumeToHost writes the mapped host into
	 * it, so it must be set first.
	 */
	private DatastoreDestination vadpDestDatastore;
	
	/**
	 * Upper bound applied when truncating generated volume names.
	 */
	private static final int VOLUME_NAME_MAX_LENGTH = 63;
    
	/**
	 * Passed as the size argument to checkStorageQuotasSize on the reuse path.
	 */
	private static final int Storage_Controller_REST = 0;

    private String vmCopyVolumePrefix;
    
    private static final Logger logger = LoggerFactory.getLogger(CbtTargetDatastoreHandlerIbm.class);
   
	public CbtTargetDatastoreHandlerIbm() {
		
	}
	
	@Override
	public DatastoreInfo getTargetDatastore(SourceVmInfo sourceVm, DatastoreInfo sourceDatastore, VsphereProvCtx vSpehereContext) {
		synchronized(CbtTargetDatastoreHandlerIbm.class) {
			this.sourceVm = sourceVm;
			this.sourceDatastore = sourceDatastore;
			this.vSpehereContext = vSpehereContext;
			DatastoreInfo destDatastore = sourceDatastore.getDestinationDatastore();
			if (destDatastore != null) {
				return destDatastore;
			}
			// check if datastore creation failed earlier, we need to abandon vADP stage
			if (sourceDatastore.isCbtMappingFailed()) {
				throw new XSBException("Destination datastore creation failed");
			} else {
				hostMor = vsphereHelperClient.getHostMorForVm(vSpehereContext, null, sourceVm.getUuid());
				// Marks failure in advance, so an exception from either branch below leaves the
				// flag set.
				sourceDatastore.setCbtMappingFailed(true);
				// check if we have a volume, datastore already created for this source and ready to use
				if(isVolumeAlreadyCreated()) {
					destDatastore = createDatastoreFromExistingVolume();
				} else {
					destDatastore = createDestinationVolumeAndDatastore();
				}
				sourceDatastore.setCbtMappingFailed(false);
				destDatastore.setHostMor(hostMor);
				destDatastore.setStorageProvider(getStorageProvider());
				return destDatastore;
			}
		}
	}

	@Override
	public void setTargetAndMappingInfo(Map<String, Object> destinationTarget, List<Object> destinationResource, List<DatastoreDestination> cbtDatastoreMapping, 
			TaskContext taskContext) {
		this.destinationTarget = destinationTarget;
		this.destinationResource = destinationResource;
	    this.cbtDatastores = cbtDatastoreMapping;
	    this.taskContext = taskContext;
	    // initialize for further processing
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
	 * Takes the sub-policy from the storage-workflow info stored in the job context when the
	 * policy is a storage-workflow one, otherwise from the snapshot policy. The prefix for new
	 * volume names is derived from the sub-policy and the policy id.
	 */
	private void init() {
		if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		} else {
			subPolicyName = PolicyUtils.getSnapshotPolicyName(taskContext);
			subPolicyId = PolicyUtils.getSubPolicyId(taskContext);
		}
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
		vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId, subPolicyName, policyId);
		// With duplicate source keys, the later mapping replaces the earlier one.
		for (DatastoreDestination ds : cbtDatastores) {
			cbtDatastoreMappings.put(ds.getSourcePk(), ds);
		}
		
	}
	
	private boolean isVolumeAlreadyCreated() {
		DatastoreDestination ds = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		if (ds != null) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Each step relies on fields set by the step before it. getDestinationInformation sets the
	 * href that createIBMSession uses, and the session must exist before pool selection and volume
	 * creation. autoProvisionStorage sets dstVolume and vadpDestDatastore, which mapVolumeToHost
	 * uses. rescanHbas sets lunForVolume, which createVmfsDatastore uses.
	 */
	private DatastoreInfo createDestinationVolumeAndDatastore() {
		/* 1. Get information about the target IBMSVC array
		 * 2. Create the target volume in a storage pool of the array
		 * 3. Map the volume to a host on the array, creating the host if needed
		 * 4. Rescan the ESX host and create a VMFS datastore on the new LUN
		 */ 
		getDestinationInformation();
		createIBMSession();
		checkStorageQuotasNumber();
		getTargetStoragePoolInfo();
		autoProvisionStorage();
		mapVolumeToHost();
		rescanHbas(); // lun of new volume will be available on esx now
		VsphereDatastore vsphereDestDatastore = createVmfsDatastore();
		return getDestinationDatastoreInfo(vsphereDestDatastore);
	}
	
	/*
	 * If the VADP mapping information is available, we can recreate the datastore for the destination IBMSVC volume
	 */
	private DatastoreInfo createDatastoreFromExistingVolume() {
		vadpDestDatastore = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		if (vadpDestDatastore == null) {
			throw new XSBException("Mapping not found");
		}
		targetDatastoreName = vadpDestDatastore.getDatastoreName();
		selectedInitiator = vadpDestDatastore.getMappedHost();
		VsphereDatastore vsphereDestDatastore = getDatastoreIfExists(targetDatastoreName);
		destinationHref = vadpDestDatastore.getNodeHref();
		// Size quota is checked with a zero size, since no new volume is created on this path.
		checkStorageQuotasSize(Storage_Controller_REST);
		// initialize controller
		createIBMSession();
		// update storage params
		getTargetVolume(vadpDestDatastore.getVolumePrimaryKey());
		boolean isAutogrow ;
		if (vsphereDestDatastore != null) {
			// Datastore exists, just return that as the datastore
			LogUtil.jobLogWarn(logger, "Target datastore " + vadpDestDatastore.getDatastoreName() + " already exists. " + "Using it as target");
		} else {
			// True only when the volume was actually resized, which is the only case that triggers
			// VMFS expansion below.
			isAutogrow = checkAndResizeDestinationVolume();
			LogUtil.jobLog(logger, "Creating datastore from volume " + targetDatastoreName);
			// Map the volume to host 
			mapVolumeToHost();
			vsphereDestDatastore = rescanAndGetDatastore();			
			// check and resize VMFS volume in the ESX
			if (isAutogrow) {
				checkAndAutoGrow(sourceDatastore, vsphereDestDatastore);
			}
		}
		return getDestinationDatastoreInfo(vsphereDestDatastore);
	}
	
	/**
	 * Makes up to three attempts, with 30-second pauses after the first and second failures, so at
	 * most 60 seconds of waiting in all. rescanHbas throws when no LUN appears, and that failure
	 * is retried like a missing datastore; the third failure is rethrown to the caller.
	 */
	private VsphereDatastore rescanAndGetDatastore() {
		// Rescan the HBAs on the ESX host and look up the datastore, retrying up to 3 times
		VsphereDatastore vsphereDestDatastore = null;
		for (int i = 0; i < 3; ++i) {
			try {
				rescanHbas(); // lun of new volume will be available on esx now
				// get the datastore on the source ESX host
				logger.info("Getting destination datastore:" + vadpDestDatastore.getDatastoreName());
				vsphereDestDatastore = getDestinationDatastore(targetDatastoreName);
				break;
			} catch (RuntimeException e) {
				// may be volume found just a little late, wait for some time and try again
				logger.info("Failed to get datastore: " + e.getMessage());
				if (i < 2) {
					wait(30); // wait 30 seconds
				} else {
					// pass on the exception to the caller
					throw e;
				}
			}
		}
		if (vsphereDestDatastore != null) {
			return vsphereDestDatastore;
		} else {
			throw new XSBException("Failed to get destination datastore:" + vadpDestDatastore.getDatastoreName());
		}
	}

	/**
	 * Sleeps the given number of seconds; an interrupt is only logged, and the method returns
	 * early.
	 */
	private void wait(int seconds) {
		try {
			Thread.sleep(1000 * seconds);
		} catch (InterruptedException e) {
			logger.info("Thread interrupted...");
		}
		
	}
	/**
	 * Grows the volume only when it is smaller than the expected VADP target size by more than 1
	 * GiB. For example, with 100 GiB expected and 90 GiB present, the 10 GiB gap exceeds 1 GiB, so
	 * the new size is 110 GiB (118111600640 bytes, already a multiple of 512). With 99.5 GiB
	 * present, nothing is resized. Replication or a failed resize returns false, so the datastore
	 * is not expanded.
	 */
	private boolean checkAndResizeDestinationVolume() {
		boolean isAutogrow = false;
		if (dstVolume == null) {
			LogUtil.jobLogWarn(logger, "No destination volume to autogrow .");
			return isAutogrow;
		}
		boolean isRepPresent = isReplicationPresent();
		VsphereDatastore vsphereDatastore = null;
		long autoGrowSize = 0;
		sourceDatastore.getVsphereDatastore().getSummary().getCapacity();
		long expectedVadpTargetSize = sourceDatastore.getSizeForVadpTarget();
		//Add 10% extra
		long finalVadpTargetSize = (long) (expectedVadpTargetSize * 1.1);
		long destVolSize = dstVolume.getCapacity();
		if(destVolSize >= expectedVadpTargetSize) {
			return isAutogrow;
		}
		// 1 GiB threshold; the product fits in an int.
		autoGrowSize = 1024 * 1024 * 1024;
		long diffVolSize = expectedVadpTargetSize - destVolSize;
		if(diffVolSize > (1024 * 1024 * 1024)) {
			autoGrowSize = finalVadpTargetSize; 
			autoGrowSize = getMultipleOf512(autoGrowSize);
			isAutogrow = true;
		} else {
			return isAutogrow;
		}
		// A volume that is a replication master is left at its size, and false is returned.
		if(isRepPresent && isAutogrow) {
			LogUtil.jobLogWarn(logger, "AutoGrow not supported reason: IBMSVC does not allow replication volume to resize without deleting replication relationship.");
			return false;
		}
		LogUtil.jobLog(logger, "Increasing the size of the target volume " + dstVolume.getName());
		try {
			dstVolume = reSizeDestinationVolume(autoGrowSize);
		} catch (Exception e) {
			logger.error("Storage volume " + dstVolume.getName() + " resize failed ." + e.getMessage());
			return false;
		}
		return isAutogrow;
	}
	
	/**
	 * This method will check whether the destination volume is the master of a replication relationship in the given ibmsvc.
	 */
	private boolean isReplicationPresent() {
		// Checks whether any mirror names the target volume as its master, comparing names
		// case-insensitively; entries with null master names are skipped.
		IBMSVCMirror[] mirrors = ibmProv.getMirrors(dstClient);
		if (dstVolume == null) {
			return false;
		}
		for (IBMSVCMirror mirror : mirrors) {
			if (mirror == null || mirror.getMasterVdiskName() == null) {
				continue;
			}
			if (mirror.getMasterVdiskName().equalsIgnoreCase(dstVolume.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method will resize the volume with auto grow option.
	 * @param autoGrowSize
	 */
	private IBMSVCVolume reSizeDestinationVolume(long autoGrowSize) {
		ibmProv.resizeVolume(dstClient, dstVolume.getPrimaryKey(), autoGrowSize);
		return ibmProv.getVolume(dstClient, dstVolume.getPrimaryKey());
	}
	
	/**
	 * Rounds the given size up to a multiple of 512.
	 */
	private long getMultipleOf512(long autoGrowSize) {
		long temp = autoGrowSize % 512;
		if (temp != 0) {
			if (autoGrowSize < 512) {
				return 512;
			} else if (autoGrowSize > 512) {
				return autoGrowSize + (512 - temp);
			}
		} 
		return autoGrowSize;
	}
	
	/**
	 * Expands the VMFS datastore on hostMor to use the grown LUN; expansion errors are logged and
	 * rethrown.
	 */
	private VsphereDatastore checkAndAutoGrow(DatastoreInfo sourceDatastore, VsphereDatastore vsphereDestDatastore) {
		if (vsphereDestDatastore == null) {
			logger.info("No vpshere destination datastore for autogrow ::::");
			return null;
		}
		VsphereDatastore vsphereDatastore = null;
		try {
			vsphereDatastore = vsphereHelperClient.ExpandVmfsDatastore(vSpehereContext, hostMor, vsphereDestDatastore);
		} catch (Exception e) {
			logger.error("Failed to expand the datastore reason (" + e.getMessage() + ")");
			throw e;
		}
		return vsphereDatastore;
	}	
	
	
	/**
	 * Returns the datastore only when it exists and is accessible; an inaccessible one yields null
	 * after a warning. On any exception it returns the value looked up so far, which is null when
	 * the lookup itself threw.
	 */
	private VsphereDatastore getDatastoreIfExists(String datastoreName) {
		VsphereDatastore vsphereDatastore = null;
		try {
			vsphereDatastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);
			if (vsphereDatastore.getSummary().isAccessible()) {
				return vsphereDatastore;
			}
			// an inaccessible datastore with this name already exists
			logger.warn("Datastore " + datastoreName + "already exists in inaccessible state. Trying to make it accessible");
		} catch(Exception e) {
			// not found or not readable, return what was looked up
			return vsphereDatastore;
		}
		return null;
	}
	
	/**
	 * Attaching the result to the source datastore makes later getTargetDatastore calls return it
	 * immediately, and the CBT-target flag marks it for the later CBT steps.
	 */
	private DatastoreInfo getDestinationDatastoreInfo(VsphereDatastore vsphereDestDatastore) {
		DatastoreInfo destDatastoreInfo = new DatastoreInfo(vsphereDestDatastore.getName(), vsphereDestDatastore.getMor());
		destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);
		DatastoreStorageInfo destDatastoreStorageInfo = getDatastoreStorageInfo(vsphereDestDatastore);
		destDatastoreInfo.setDatastoreStorgaeInfo(destDatastoreStorageInfo);
		sourceDatastore.setDestinationDatastore(destDatastoreInfo);
		// For further checks to create CBT
        destDatastoreInfo.setCbtTarget(true);
		return destDatastoreInfo;
	}
	
	/**
	 * Builds the storage view of the VMFS datastore from the array node, the client parameters and
	 * the target volume; dstNode, ibmSvcClientParam and dstVolume must all be set. A connection
	 * failure while resolving the storage server becomes an XSBException.
	 */
	private DatastoreStorageInfo getDatastoreStorageInfo(VsphereDatastore vsphereDatastore) {
		String dsName = vsphereDatastore.getName();
		String dsMor = vsphereDatastore.getMor();
		VsphereDatastoreStorage datastoreStorage = new VsphereDatastoreStorage();
		datastoreStorage.setDatastoreName(dsName);
		datastoreStorage.setDatastoreType(DatastoreType.VMFS);
		DatastoreStorageInfo datastoreStorageInfo = new DatastoreStorageInfo(dsName, dsMor, datastoreStorage);
		
		IbmSvcStorage ibmSvcStorage = new IbmSvcStorage(ibmProv, ibmSvcClientParam, dstNode.getId(), dstNode.getName(), 
				dstNode.getSiteId(),dstNode.getHostAddress(), null, null, dstNode.getPortNumber(), null, null, dstNode.getUniqueId());
		IbmSvcStorageServer ibmSvcStorageServer = null;
		try {
			ibmSvcStorageServer = (IbmSvcStorageServer) ibmSvcStorage.getStorageServer(dstNode.getId());
		} catch (StorageConnectionException e) {
			throw new XSBException("Connection exception");
		}
		IbmSvcStorageVolume ibmSvcStorageVolume = new IbmSvcStorageVolume(ibmSvcStorageServer, dstVolume);
		VolumeInfo volumeInfo = new VolumeInfo(dstVolume.getName());
		volumeInfo.setVadpTargetVolume(true);
		volumeInfo.setStorageVolume(ibmSvcStorageVolume);
		volumeInfo.setMappedHostName(selectedInitiator);
		datastoreStorageInfo.addControllerAndVolume(ibmSvcStorageServer, volumeInfo);
		datastoreStorageInfo.setProtectableBySnapshot(true);
		return datastoreStorageInfo;
	}
	
	// -------------------- Provisioning code
	
	private void getDestinationInformation() {
		destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		destinationResource = jobHelper.getDestinationResources(subPolicyName);
		String destinationResType = jobHelper.getResourceType(destinationTarget);
		destinationHref = jobHelper.getHref(destinationTarget);
		if (!destinationResType.equals("ibmsvc")) {
			throw new XSBException("Target is not IBMSVC");
		}
	}
	
	/**
	 * Fetches the node over REST, opens a connection with its credentials and reads the array
	 * system info.
	 */
	private void createIBMSession() {
		dstNode = getNodeInfoFromController(destinationHref);
		dstClient = createIBMSession(dstNode);
		dstNodeSystemInfo = ibmProv.getSystemInfo(dstClient);
	}
	
	private void getTargetVolume(String volumePk) {
		dstVolume = ibmProv.getVolume(dstClient, volumePk);
	}

	/**
	 * Package-private lookup that turns a missing datastore into an XSBException, which
	 * rescanAndGetDatastore treats as retryable.
	 */
	VsphereDatastore getDestinationDatastore(String datastoreName) {
		VsphereDatastore datastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);
		if (datastore == null) {
			throw new XSBException("Target datstore not found...");
		}
		return datastore;
	}
	
	/**
	 * Considers only the pools listed as storage-pool resources and keeps the one with the most
	 * free capacity; on a tie the earlier pool wins. When no pools are listed, dstSGPool is left
	 * unchanged, and autoProvisionStorage then picks from all pools.
	 */
	private void getTargetStoragePoolInfo() {
		getTargetVolumeSize(sourceDatastore);
		
		// get Mdisk Groups
		IBMSVCMDiskGroup[] sgPools = ibmProv.getMDiskGroups(dstClient);
 		List<String> targSGPools = getTargetSGPoolIDs();
		if (targSGPools.size() > 0) {
			for (IBMSVCMDiskGroup sg : sgPools) {
				if(!targSGPools.contains(sg.getPrimaryKey())) {
					continue;
				}
				double currFreeSpace = sg.getFreeCapacity().longValue();
				if (dstSGPool == null) {
					dstSGPool = sg;
				} else {
					double selectedOne = dstSGPool.getFreeCapacity().longValue();
					if (selectedOne < currFreeSpace) {
						dstSGPool = sg;
					}
				}
			}
		}
	}
	
	/**
	 * Adds 10% and rounds up to a multiple of 512 with integer arithmetic. For example, 1000 bytes
	 * becomes 1100, and since 1100 % 512 = 76 the result is (2 + 1) * 512 = 1536.
	 */
	private long getTargetVolumeSize(DatastoreInfo sourceDatastore) {
		long capacity = sourceDatastore.getSizeForVadpTarget();
		// Add 10% extra space
		long volumeSize =  capacity + ((capacity * 10) / 100);
		if((volumeSize % 512) != 0)
		{
			volumeSize = (volumeSize /512 + 1) * 512;
		}
		return volumeSize;
	}

	
	/**
	 * Returns an empty list when there are no destination resources; only resources whose type is
	 * the storage-pool constant contribute their ids.
	 */
	private List<String> getTargetSGPoolIDs() {
		List<String> sGs = new ArrayList<String>();
		if(destinationResource != null) {
			for (Object destRes : destinationResource) {
				String resType = jobHelper.getResourceType((Map)destRes);
				if(resType.equals(ServiceProviderConstants.RESOURCE_TYPE_STORAGEPOOL)) {
					sGs.add(jobHelper.getResourceId((Map)destRes));
				}
			}
		}
		return sGs;
	}
	
	/**
	 * Keeps the client parameters in a field, because getDatastoreStorageInfo builds IbmSvcStorage
	 * from them later.
	 */
	private IBMSVCClient createIBMSession(IBMProviderNode node) {
		ibmSvcClientParam = new IBMSVCClientParam(node.getHostAddress(), node.getUsername(), node.getPassword());
		return ibmProv.createConnection(ibmSvcClientParam);
	}
	
	/**
	 * Sends a GET for the node URL with headers built from the user session id in the job context.
	 * The returned node has no credentials, so they are looked up by node id and filled in.
	 */
	private IBMProviderNode getNodeInfoFromController(String nodeURL) {
		SessionIdentifier sessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		ResponseEntity<IBMProviderNode> response =
        		 new CustomRestTemplate().exchange(getURI(nodeURL),
        				 HttpMethod.GET, request, IBMProviderNode.class);
		IBMProviderNode nodeInfo = response.getBody();
		// fill in the node credentials from the IBM misc provider
		Credential credential = ibmMisc.getCredential(nodeInfo.getId());
		nodeInfo.setUsername(credential.getUsername());
		nodeInfo.setPassword(credential.getPassword());
		return nodeInfo;
	}
	
	/**
	 * Replaces https with http before parsing the URL; syntax errors are wrapped in
	 * URLCreationFailedException.
	 */
	private URI getURI(String url) {
		URI uri;
        try {
        	uri = new URI(HttpUtil.replaceHttpsWithHttp(url));
            return uri;
        } catch (URISyntaxException e) {
        	throw new URLCreationFailedException(e.getMessage());
        }
	}
	
	
	/**
	 * Falls back to all pools on the array when no listed pool was chosen, and throws
	 * AggregateFreeSpaceError only when the array returns no pools at all. The new mapping is
	 * appended to cbtDatastores so that a later run with the same mapping takes the reuse path.
	 */
	private void autoProvisionStorage() {
		// 1. select the storage pool
		// 2. create volume with size, dstVolume object will be set after this call
		// 3. compose final volume specific destination information
		String dstVolName = getTargetVolumeName(sourceDatastore);
		if (dstSGPool == null) {
			// Let's auto pick the dstSGPool
			autoPickTargetSGPool();
			if(dstSGPool == null) {
				// still it is null, raise error
				getTargetVolumeSize(sourceDatastore);
				String msg = "Aggregate free space error";
				throw new AggregateFreeSpaceError(msg);
			} else {
				LogUtil.jobLog(logger, "No aggregates are given for target selection...");
			}
		}
		LogUtil.jobLog(logger, "Creating target volume " + dstVolName + " for VADP copies");
		dstVolume = createTargetVolume(dstVolName);
        // The datastore name must be set before the mapping record is built, because the record
        // copies it.
        targetDatastoreName = getTargetDatastoreName(sourceDatastore);
        vadpDestDatastore = getVadpDatastoreDestinationInfo(dstVolume);
        cbtDatastores.add(vadpDestDatastore);
	}
	
	/**
	 * Builds prefix_ecx_uniqueid_datastorename and truncates it to 63 characters. For example,
	 * prefix "P1", unique id "U" and datastore "DS" give "P1_ecx_U_DS"; a null prefix makes the
	 * name start with "_".
	 */
	private String getTargetVolumeName(DatastoreInfo sourceDatastore) {
		Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		new Formatter(sb);
		String prefix = (vmCopyVolumePrefix == null ? "" : vmCopyVolumePrefix);
		sb.append(prefix).append("_").append("ecx").append("_");
		String targetVolumeUniqueId = ProtectionServiceProviderUtils.getVadpTargetVolumeNameUniqueId(StorageTypeForUniquetId.ibmsvc);
		sb.append(targetVolumeUniqueId).append("_");
		sb.append(sourceDatastore.getDatastoreName());
		String s = sb.toString();
		return s.substring(0, Math.min(s.length(), VOLUME_NAME_MAX_LENGTH));
	}
	
	/**
	 * Picks the pool with the most free capacity among every pool on the array; it leaves
	 * dstSGPool null only when the array returns no pools.
	 */
	private void autoPickTargetSGPool() {
		getTargetVolumeSize(sourceDatastore);
		
		// get Mdisk Groups
		IBMSVCMDiskGroup[] sgPools = ibmProv.getMDiskGroups(dstClient);

		for (IBMSVCMDiskGroup sg : sgPools) {
			double currFreeSpace = sg.getFreeCapacity().longValue();
			if (dstSGPool == null) {
				dstSGPool = sg;
			} else {
				double selectedOne = dstSGPool.getFreeCapacity().longValue();
				if (selectedOne < currFreeSpace) {
					dstSGPool = sg;
				}
			}
		}
	}
	
	/**
	 * Places the volume in the first I/O group and the chosen pool, with autoexpand and an rsize
	 * of 0%. The size is given in bytes from getTargetVolumeSize. Creation returns the array's own
	 * id, which is used to re-read the full volume.
	 */
	private IBMSVCVolume createTargetVolume(String dstVolName) {
		IBMSVCIoGroup[] ioGrps = ibmProv.getIoGroups(dstClient);
		IBMSVCVolumeCreateParam volumeCreateParam = new IBMSVCVolumeCreateParam();
		volumeCreateParam.setAutoexpand(Boolean.TRUE);
		volumeCreateParam.setIogrp(ioGrps[0].getIbmSvcIoGroupId());
		volumeCreateParam.setMdiskgrp(dstSGPool.getPrimaryKey());
		volumeCreateParam.setName(dstVolName);
		volumeCreateParam.setRsize("0%");
		volumeCreateParam.setSize(getTargetVolumeSize(sourceDatastore));
		volumeCreateParam.setUnit("b");
		String newVolumeId = ibmProv.createVolume(dstClient, volumeCreateParam, false);
		return ibmProv.getVolumeWithIbmId(dstClient, newVolumeId);
	} 
	
	
	/**
	 * Cuts the source name to 22 characters, appends _ecx_ and a unique id, replaces every
	 * non-word character with '_' and caps the result at 42 characters. For example, "my-ds"
	 * becomes "my_ds_ecx_" followed by the id.
	 */
	private String getTargetDatastoreName(DatastoreInfo sourceDatastore) {
		Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		new Formatter(sb);
		String sourseDatastoreName = sourceDatastore.getDatastoreName();
		if(sourseDatastoreName.length() > 22) {
			sourseDatastoreName = sourseDatastoreName.substring(0, 22);
		}
		sb.append(sourseDatastoreName).append("_").append("ecx").append("_");
		String targetDatastoreNameUniqueId = ProtectionServiceProviderUtils.getVadpTargetDatatstoreNameUniqueId(StorageTypeForUniquetId.netapp);
		sb.append(targetDatastoreNameUniqueId);
			
		String s = sb.toString().replaceAll("\\W", "_");
		return s.substring(0, Math.min(s.length(), 42));
	}
	
	/**
	 * Uses "ecx_" plus the ESX host id when it is known; otherwise "ecx" followed by the current
	 * time as four-digit year, month, day, hour, minute and second.
	 */
	private String getHostName() {
		String hostId = sourceVm.getHostId();
		if(hostId != null) {
			return  "ecx" + "_" + hostId;
		} else {
			Calendar cal = Calendar.getInstance();
			StringBuilder sb = new StringBuilder();
			Formatter formatter = new Formatter(sb);
			formatter.format("%s%04d%02d%02d%02d%02d%02d", "ecx",
					cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH), 
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			formatter.close();
			String s = sb.toString();
			return s.substring(0, Math.min(s.length(), 255));
		}
	}

	/**
	 * Walks the initiators in order and uses the first one that already has an array host. If none
	 * has one, it creates a host for the first initiator and re-reads it to get its primary key.
	 * An existing host-volume map is detected by the lookup succeeding; only the not-found
	 * exception leads to a forced new mapping. Requires dstVolume and vadpDestDatastore to be set.
	 */
	void mapVolumeToHost() {
		String[] initiators = getInitiators();
		// extract the matching host name
		if (initiators == null || initiators.length == 0) {
			logger.error("There no no initiators configured...");
			throw new XSBException("There no no initiators configured...");
		}
		String hostId = null;
		String hostName = null;
		// Get all the hosts
		Map<String, IBMSVCHost> hostMaps = getInitiatorHostMap();
		selectedInitiator = null;
		IBMSVCHost ibmSvcHost;
		for (String initiator: initiators) {
			ibmSvcHost = hostMaps.get(initiator);
			if (ibmSvcHost != null) {
				hostId = ibmSvcHost.getPrimaryKey();
				selectedInitiator = initiator;
				hostName = ibmSvcHost.getName();
				break;
			}
		}
		if (hostId == null) {
			// no host found, create one for the first initiator
			LogUtil.jobLog(logger, "There no host configured for the esx host " + sourceVm.getHostId() + " on the storage controller");
			hostName = getHostName();
			IBMSVCHostCreateParam hostCreateParam = getHostCreateParam(initiators[0], hostName);
			LogUtil.jobLog(logger, "Creating host config with name " + hostName + " for initiator " + initiators[0]);
			hostId = ibmProv.createHost(dstClient, hostCreateParam);
			IBMSVCHost host = ibmProv.getHostWithIbmId(dstClient, hostId);
			hostId = host.getPrimaryKey();
			selectedInitiator = hostCreateParam.getIscsiname();
			hostName = hostCreateParam.getName();
		}
		// check if the volume is already mapped to the host
		vadpDestDatastore.setMappedHost(selectedInitiator);
		logger.info("Selected host:" + hostName);
		try {
			ibmProv.getHostVolumeMap(dstClient, hostId, dstVolume.getPrimaryKey());
		} catch(IBMSVCHostVolumeMapNotFoundException e) {
			LogUtil.jobLog(logger, "Mapping volume " + dstVolume.getName() + " to host " + hostName);
			IBMSVCVolumeHostMapParam volumeHostMapParam = new IBMSVCVolumeHostMapParam();
			volumeHostMapParam.setForce(Boolean.TRUE);
			volumeHostMapParam.setVolume(dstVolume.getPrimaryKey());
			ibmProv.createVolumeHostMap(dstClient, hostId, volumeHostMapParam);
		}
	}
	
	/**
	 * Finds the LUN whose canonical name contains the volume's vdisk UID, ignoring case; returns
	 * null when no LUN matches yet.
	 */
	private ScsiLun getScsiLunForNewVolume() {
		ScsiLun[] scsiLuns = vsphereHelperClient.getScsiLuns(vSpehereContext, hostMor);
		String volumeUuid = dstVolume.getVdiskUid();
		for (ScsiLun scsiLun : scsiLuns) {
			if(scsiLun.getCanonicalName().toLowerCase().contains(volumeUuid.toLowerCase())) {
				return scsiLun;
			}
		}
		return null;
	}
	
	/**
	 * Makes a name start with a letter or underscore. For example, null or "" gives "host", "1abc"
	 * gives "_1abc", and "abc" is unchanged.
	 */
	private static String getValidHostName(String name) {
        if (name == null || name.isEmpty()) {
            // return some non empty name
            return "host";
        }
        char ch = name.charAt(0);
        if (!Character.isLetter(ch) && ('_' != ch)) {
            return "_" + name;
        } else {
            return name;
        }
   }
	
	/**
	 * Rescans up to three times in a row without pausing, stopping as soon as the volume's LUN
	 * appears. A rescan exception is logged with a fallback message when the error text is blank
	 * and is rethrown at once; no LUN after three rescans raises an XSBException.
	 */
	private void rescanHbas() {
		LogUtil.jobLog(logger, "Rescanning all HBAs on esx " + sourceVm.getHostId());
		String message;
		for (int i = 0; i < 3; ++i) {
			try {
				vsphereHelperClient.rescanStorage(vSpehereContext, hostMor, false);
			} catch (Exception e) {
				message = e.getLocalizedMessage();
				if(message == null || message.isEmpty()) {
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
		if(lunForVolume == null) {
			throw new XSBException("No LUN found for the newly created volume....");
		}
	}
	
	/**
	 * Formats the LUN found by rescanHbas as a VMFS datastore on hostMor under
	 * targetDatastoreName; errors are logged with a fallback message and rethrown.
	 */
	private VsphereDatastore createVmfsDatastore() {
		
		VsphereDatastore vsphereDestDatastore = null;
		String message;
		LogUtil.jobLog(logger, "Creating VMFS datastore: " + targetDatastoreName);
		try {
			vsphereDestDatastore = vsphereHelperClient.createVmfsDatastore(vSpehereContext, hostMor, lunForVolume.getDeviceName(), targetDatastoreName);
		} catch (Exception e) {
			message = e.getLocalizedMessage();
			if(message == null || message.isEmpty()) {
				message = "Please refer vcenter logs for details";
			}
			LogUtil.jobLogError(logger, "Failed to create vmfs datastore. " + message);
			throw e;
		}
		return vsphereDestDatastore;
	}

	/**
	 * Subclass hook returning the ESX host's initiator names; a null or empty result makes
	 * mapVolumeToHost throw.
	 */
	abstract String[] getInitiators();
	
	/**
	 * Subclass hook returning existing array hosts keyed by initiator name, used to find a host to
	 * reuse.
	 */
	abstract Map<String, IBMSVCHost> getInitiatorHostMap();
	
	/**
	 * Subclass hook building the parameters for a new array host; its iSCSI name becomes the
	 * selected initiator.
	 */
	abstract IBMSVCHostCreateParam getHostCreateParam(String initiator, String hostName);
	
	/**
	 * Subclass hook naming the provider recorded on mapping records and destination datastores.
	 */
	abstract StorageProvider getStorageProvider();
	
	/**
	 * Records what a later run needs to reuse the volume: the source datastore key, the datastore
	 * and volume names, the volume key, the node href and the provider. Built after
	 * targetDatastoreName is set.
	 */
	private DatastoreDestination getVadpDatastoreDestinationInfo(IBMSVCVolume destVolume) {
		DatastoreDestination destDatastore = new DatastoreDestination();
		destDatastore.setSourcePk(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		destDatastore.setDatastoreName(targetDatastoreName);
		destDatastore.setVolumeName(destVolume.getName());
		destDatastore.setVolumePrimaryKey(destVolume.getPrimaryKey());
		destDatastore.setNodeHref(destinationHref);
		destDatastore.setStorageProvider(getStorageProvider());
		return destDatastore;
	}

	@Override
	public void checkStorageQuotasNumber() {
		String swfName = (String) taskContext.getJobsessionContext().getProperty("storageworkflowname");
		String destinationHref = jobHelper.getHref(destinationTarget);
		IBMProviderNode ibmProviderNode = utils.getIBMProviderNode(destinationHref, 
				taskContext.getJobsessionContext().getRunAsUserContext());
		IBMVolumeHelper ibmVolumeHelper = ibmVolumeHelperFactory.getVolumeHelper(ibmProviderNode, null);
		ibmVolumeHelper.ensureQuotaNumber(swfName, subPolicyName, jobHelper);
	}
	
	@Override
	public void checkStorageQuotasSize(long srcVolumeSize) {
		String swfName = (String) taskContext.getJobsessionContext().getProperty("storageworkflowname");
		String destinationHref = jobHelper.getHref(destinationTarget);
		IBMProviderNode ibmProviderNode;
		ibmProviderNode = utils.getIBMProviderNode(destinationHref, taskContext.getJobsessionContext().getRunAsUserContext());
		IBMVolumeHelper ibmVolumeHelper = ibmVolumeHelperFactory.getVolumeHelper(ibmProviderNode, null);
		ibmVolumeHelper.ensureQuotaSize(swfName, subPolicyName, srcVolumeSize, true, jobHelper);
	}
}
