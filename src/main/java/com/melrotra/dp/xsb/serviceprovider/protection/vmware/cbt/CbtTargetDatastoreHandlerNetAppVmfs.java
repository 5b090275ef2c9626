package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeCreatingException;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappLunModify;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;
import com.melrotra.dp.xsb.serviceprovider.commons.ServiceProviderConstants;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.NetappVolumeSetSisException;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.NetappVolumeHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.NetappVolumeHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.DatastoreDestination;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.StorageProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage.DatastoreType;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.NetappVServer;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.vmware.vim25.ScsiLun;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This is target data store handler for CBT backups on NetApp VMFS datastores.
 * This implementation is not thread safe. CbtTargetDatastoreHandler objects 
 * shall not be shared across threads
 * this Storage type handles creating netapp luns and creation of vmfs datastores.
 */
@Component("cbtTargetDatastoreHandlerNetAppVmfs")
@Scope("prototype")
public class CbtTargetDatastoreHandlerNetAppVmfs implements CbtTargetDatastoreHandler {

	private Map<String, Object> destinationTarget;
	private List<Object> destinationResource;
	private List<DatastoreDestination> cbtDatastores;
	/**
	 * Filled only in init, keyed by source datastore primary key; a later entry with the same key
	 * replaces an earlier one. Entries added to cbtDatastores afterwards do not appear here, so
	 * this handler does not see them in isVolumeAlreadyCreated.
	 */
	private Map<String, DatastoreDestination> cbtDatastoreMappings = 
			new HashMap<String, VadpBackupInfo.DatastoreDestination>();
	
	private TaskContext taskContext;
	private NetappNode targetNodeInfo;
	private String subPolicyName;
	private String subPolicyId;
	private ProtectionJobHelper jobHelper;

	private DatastoreInfo sourceDatastore;
	private SourceVmInfo sourceVm;
	private VsphereProvCtx vSpehereContext;
	
	private NetappSession dstControllerSession;
	private NetappSession dstVServerSession;
	private NetappVserver dstVserver;
	private NetappAggregate dstAggr;
	private NetappVolume dstVolume;
	private String nfsDestinationPath;
	private String nfsDestinationAddress;
	private SWFPolicyInfo swfPolicyInfo;
	private String hostMor;
	private ScsiLun lunForVolume;
	private String targetDatastoreName;
	private NetappLun netAppLun;
	private DatastoreDestination vadpDestDatastore;
	private String iGroupName = null;
	private String vmCopyVolumePrefix;
	
	
	private static final Logger logger = LoggerFactory.getLogger(CbtBackupHandler.class);
	
	@Autowired
	@Value("${protection.protectionprovider.enforcetargetfreespace}")
	private boolean enforceTargetFreeSpace;
	
	@Autowired 
	private VmwareNetappProtectionProviderUtils utils;
	
	@Autowired
	private VsphereClient vsphereHelperClient;
	
	@Autowired
	private NetappProvider netappProv;
	
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private NetappVolumeHelperFactory netappVolumeHelperFactory;
	
	/**
	 * Stores the target configuration information for CBT target datastore creation
	 */
	@Override
	public void setTargetAndMappingInfo(Map<String, Object> destinationTarget, List<Object> destinationResource, 
			List<DatastoreDestination> cbtDatastoreMapping, TaskContext taskContext) {
		this.destinationTarget = destinationTarget;
		this.destinationResource = destinationResource;	
		this.cbtDatastores = cbtDatastoreMapping;
		this.taskContext = taskContext;
		
		init();
	}
	
	/**
	 * If the target volume for a destination datastore is already created, using the same.
	 * Else new volume / datastore creation steps are invoked.
	 * This method synchronizes on the class because, more than one same source datastore across multiple vms
	 * could be backed up into same target datastore. This means the more than one thread could demand
	 * target datastore creation for same source datastore. This has to be synchronized to avoid creation
	 * of same datastore more than once.
	 */
	@Override
	public DatastoreInfo getTargetDatastore(SourceVmInfo sourceVm, DatastoreInfo sourceDatastore, 
			VsphereProvCtx vSpehereContext) {
		// The lock is on the class, not the instance. Handlers are prototype scoped, so each job
		// holds its own instance, and only a class-wide lock keeps two jobs from building a target
		// for the same source datastore at once. The instance fields written below are used by the
		// private steps while the lock is held.
		synchronized (CbtTargetDatastoreHandlerNetAppVmfs.class) {
			this.sourceVm = sourceVm;
			this.sourceDatastore = sourceDatastore;
			this.vSpehereContext = vSpehereContext;
			
			// Find the mor of the host on which this vm is being backed up
			// This host MOR is required for many storage operations.
			hostMor = vsphereHelperClient.getHostMorForVm(vSpehereContext, null, sourceVm.getUuid());
			
			// A destination already recorded on the source datastore is returned as it is. The
			// host MOR and NETAPP_VMFS settings further down are applied only to newly built
			// destinations.
			DatastoreInfo destDatastore = sourceDatastore.getDestinationDatastore();
			if(destDatastore != null) {
				return destDatastore;
			}

			if(sourceDatastore.isCbtMappingFailed()) {
				throw new XSBException("Destination datastore creation failed");
			}
			// The flag is set before any storage work starts and cleared only after creation
			// succeeds. If any step below throws, it stays set, so a later call for the same
			// source datastore fails at the check above instead of trying to create the volume
			// again.
			sourceDatastore.setCbtMappingFailed(true);
			if(isVolumeAlreadyCreated()) {
				destDatastore = createDatastoreFromExistingVolume();
			}
			else {
				destDatastore = createDestinationVolumeAndDatastore();	
			}
		
			sourceDatastore.setCbtMappingFailed(false);
			
			destDatastore.setHostMor(hostMor);
			destDatastore.setStorageProvider(StorageProvider.NETAPP_VMFS);
			return destDatastore;
		}
	}

	/**
	 * If mapping is present for the source datastore in cbtDatastoreMappings,
	 * entire volume creation steps will be skipped.
	 * If no mapping found, new volume/vmfs creation steps will be done.
	 * @return
	 */
	private boolean isVolumeAlreadyCreated() {
		DatastoreDestination ds = cbtDatastoreMappings.get(sourceDatastore.
				getVsphereDatastore().getPrimaryKey());
		if(ds != null) {
			return true;
		}
		return false;
	}

	/**
	 * Creates a volume , maps it to igroup on storage controller and 
	 * creates a vmfs datastore on target using the lun on the volume.
	 * @return
	 */
	private DatastoreInfo createDestinationVolumeAndDatastore() {
		
		try {
			getTargetNodeInfo();

			// Create a session on storage controller to perform provisioning steps
			dstControllerSession = utils.createNetappSession(targetNodeInfo, null);

			// See if destination vserver is specified in policy
			getTargetVserverInfo();

			// If vserver is specified, the vserver session will be used for storage 
			// provisioning, otherwise the controller session will be used
			if(dstVserver != null) {
				dstVServerSession = utils.createNetappSession(targetNodeInfo, dstVserver.getName());
			}

			// In cluster mode the vserver session is used for the volume, lun and igroup calls.
			// The controller session is still used for aggregate and vserver lookups.
			NetappSession netAppSession = ((dstVServerSession!=null) ? dstVServerSession : dstControllerSession);

			String targetVolumeName = getTargetVolumeName(sourceDatastore);
			long targetVolumeSize = getTargetVolumeSize(sourceDatastore);

			// The quota is checked before an aggregate is picked or a volume is created, so a
			// quota failure leaves nothing behind on the controller.
			checkStorageQuotasNumber();
			// Find a aggregate to create volume
			getTargetAggregateInfo(targetVolumeSize);
			autoProvisionStorage(targetVolumeName, targetVolumeSize);

			targetDatastoreName = getTargetDatastoreName(sourceDatastore);

			// Set the target volume information. This info shall be used for other child jobs
			// sharing the same source .
			vadpDestDatastore = getVadpDatastoreDestinationInfo(targetDatastoreName, targetVolumeName);
			// The mapping is published before the lun and datastore exist, so handlers initialised
			// later from the same list find it even if a later step fails. vadpDestDatastore must
			// be set before mapLunToIGroup, which records the mapped host on it.
			cbtDatastores.add(vadpDestDatastore);

			// The lun is sized from dstVolume, so it must come after autoProvisionStorage has
			// created the volume.
			createLun(netAppSession, targetVolumeName);

			// Create initiator groups on filer
			mapLunToIGroup(netAppSession, targetVolumeName);

			// Rescan hbas on vmware host
			rescanHbas();

			// Creating VMFS datastore
			VsphereDatastore vsphereDestDatastore = createVmfsDatastore();


			DatastoreInfo destDatastoreInfo = getDestinationDatastoreInfo(
					vsphereDestDatastore, targetVolumeName);

			return destDatastoreInfo;
		}
		// Destroy the netapp sessions as it is not being used
		finally{
			if(dstControllerSession != null) {
				netappProv.DestroySession(dstControllerSession);
				dstControllerSession = null;
			}
			if(dstVServerSession != null ) {
				netappProv.DestroySession(dstVServerSession);
				dstVServerSession = null;
			}
		}
	}
	
	/**
	 * Populate the VADP target datastore information. It shall be used by other sibling jobs for data transfers
	 * @param targetDatastoreName
	 * @param targetVolumeName
	 * @return
	 */
	private DatastoreDestination getVadpDatastoreDestinationInfo(String targetDatastoreName, String targetVolumeName) {
		
		DatastoreDestination destDatastore = new DatastoreDestination();
		destDatastore.setSourcePk(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		destDatastore.setDatastoreName(targetDatastoreName);
		destDatastore.setRemotePath(nfsDestinationPath);
		destDatastore.setVolumeName(targetVolumeName);
		String destVServerName = (dstVserver == null) ? null : dstVserver.getName();
		destDatastore.setvServerName(destVServerName);
		destDatastore.setNodeHref(targetNodeInfo.getHref());
		destDatastore.setStorageProvider(StorageProvider.NETAPP_VMFS);
		
		return destDatastore;
	}
	
	/**
	 * Populating destination datastore storage info to the source datastore
	 * @param vsphereDestDatastore
	 * @param targetVolumeName
	 * @return
	 */
	private DatastoreInfo getDestinationDatastoreInfo(VsphereDatastore vsphereDestDatastore, String targetVolumeName) {
		
		DatastoreInfo destDatastoreInfo = new DatastoreInfo(vsphereDestDatastore.getName(),
				vsphereDestDatastore.getMor());
		destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);
		// Populate the NetApp VMFS details in destination datstore
		String vServerName = (dstVserver == null) ? null : dstVserver.getName();
		DatastoreStorageInfo destDatastoreStorageInfo = 
				getDatastoreStorageInfo(vsphereDestDatastore, nfsDestinationAddress, nfsDestinationPath, 
						targetVolumeName, vServerName, targetNodeInfo);
		destDatastoreStorageInfo.setProtectableBySnapshot(true);
		destDatastoreInfo.setDatastoreStorgaeInfo(destDatastoreStorageInfo);
		
		sourceDatastore.setDestinationDatastore(destDatastoreInfo);
		destDatastoreInfo.setCbtTarget(true);
		
		return destDatastoreInfo;
	}

	/**
	 * Performs the steps to metadata creation of the datastore from an existing
	 * or pre provisioned volume.
	 * @return
	 */
	private DatastoreInfo createDatastoreFromExistingVolume() {
		boolean isAutogrow = false;
		try {
			vadpDestDatastore = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());
			if(vadpDestDatastore == null) {
				throw new XSBException("Mapping not found");
			}
			getTargetNodeInfo();

			// Performing quota validations before mounting the destination datastore.
			// Passing 0 as we do not know exact volume size at this stage.
			checkStorageQuotasSize(0);
			VsphereDatastore vsphereDestDatastore = null;

			// An existing datastore that is not accessible comes back as null here. That sends
			// this path through lun mapping and a rescan to make it usable again.
			vsphereDestDatastore = getDatastoreIfExists(vadpDestDatastore.getDatastoreName());
			targetDatastoreName = vadpDestDatastore.getDatastoreName();
			String targetVolumeName = vadpDestDatastore.getVolumeName();
			
			// If the destination datastore is already mounted, using that as the 
			// destination .
			if(vsphereDestDatastore != null) {
				// The datastore is reused as it is, so the igroup recorded in the mapping becomes
				// the mapped host in the storage info built below.
				iGroupName = vadpDestDatastore.getMappedHost();
				LogUtil.jobLogWarn(logger, "Target datastore " + vadpDestDatastore.getDatastoreName() + 
						" already exists. Using it as target");
			}
			else {
				// Create a session on storage controller to perform provisioning steps
				dstControllerSession = utils.createNetappSession(targetNodeInfo, null);

				// See if destination vserver is specified in policy
				getTargetVserverInfo();

				// If vserver is specified, the vserver session will be used for storage 
				// provisioning, otherwise the controller session will be used
				if(dstVserver != null) {
					dstVServerSession = utils.createNetappSession(targetNodeInfo, dstVserver.getName());
				}

				NetappSession netAppSession = ((dstVServerSession!=null) ? dstVServerSession : dstControllerSession); 
				dstVolume = getTargetVolume(netAppSession, targetVolumeName);
				// The resize is attempted only when the volume is found on the controller. Lun
				// lookup, mapping and rescan run either way.
				if(dstVolume != null) {
					isAutogrow = checkAndResizeDestinationVolume(netAppSession);
				}

				// Fetch the lun on the pre-created volume
				getLun(netAppSession, targetVolumeName);

				// Create initiator groups on filer for the iscsi targets
				mapLunToIGroup(netAppSession, targetVolumeName);

				// Rescan hbas on vmware host
				rescanHbas();
				// Look up the datastore on the rescanned host
				vsphereDestDatastore = getDestinationDatastore(targetDatastoreName);
				// isAutogrow comes back false when the resize call threw, so the datastore is then
				// not expanded.
				if(isAutogrow) {
					checkAndAutoGrow(sourceDatastore,vsphereDestDatastore);
				}
			}

			DatastoreInfo destDatastoreInfo = new DatastoreInfo(vsphereDestDatastore.getName(),
					vsphereDestDatastore.getMor());
			destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);
			// The node is resolved from the mapping's href, so the storage info names the node the
			// volume was created on rather than the current policy target.
			NetappNode destNode = utils.getNetappNode(vadpDestDatastore.getNodeHref(), 
					taskContext.getJobsessionContext().getRunAsUserContext());
			DatastoreStorageInfo destDatastoreStorageInfo = 
					getDatastoreStorageInfo(vsphereDestDatastore, vadpDestDatastore.getRemoteHost(), 
							vadpDestDatastore.getRemotePath(), vadpDestDatastore.getVolumeName(),  
							vadpDestDatastore.getvServerName(), destNode);
			destDatastoreStorageInfo.setProtectableBySnapshot(true);
			destDatastoreInfo.setDatastoreStorgaeInfo(destDatastoreStorageInfo);

			sourceDatastore.setDestinationDatastore(destDatastoreInfo);
			destDatastoreInfo.setCbtTarget(true);

			return destDatastoreInfo;
		}
		finally {
			if(dstControllerSession != null) {
				netappProv.DestroySession(dstControllerSession);
				dstControllerSession = null;
			}
			if(dstVServerSession != null ) {
				netappProv.DestroySession(dstVServerSession);
				dstVServerSession = null;
			}
		}
	}
	
	/**
	 * Returns target volume 
	 * @param session
	 * @param volumeName
	 * @return
	 */
	private NetappVolume getTargetVolume(NetappSession session, String volumeName) {
		NetappProvCtx ctx = new NetappProvCtx(session);
		return netappProv.getVolume(ctx, volumeName);
	}

	/**
	 * Checks whether the destination volume is smaller than the size needed for
	 * the source datastore and grows the volume and its lun if so.
	 * @param session
	 * @return true if the datastore has to be grown as well
	 */
	private boolean checkAndResizeDestinationVolume(
			NetappSession session) {
		boolean isAutogrow = false;
		if(session == null) {
			logger.info("netapp session is nulll........");
			return isAutogrow;
		}
		if(dstVolume == null) {
			LogUtil.jobLogWarn(logger, "No destination volume to autogrow .");
			return isAutogrow;
		}
		boolean isRepPresent  = isReplicationPresent(session);

		long autoGrowSize = 0;
		sourceDatastore.getVsphereDatastore().getSummary().getCapacity();
		long expectedVadpTargetSize = sourceDatastore.getSizeForVadpTarget();

		//increase additional 10% of expectedVadpTargetSize
		long finalVadpTargetSize = (long) (expectedVadpTargetSize * 1.10);
		long destVolSize = dstVolume.getSizeTotal();
		// A volume already at least the expected size is left untouched.
		if(destVolSize >= expectedVadpTargetSize){
			return isAutogrow;
		}
		autoGrowSize = destVolSize + 1073741824l; // 1GB
		long diffVolSize = expectedVadpTargetSize - destVolSize;

		// Worked example: expected size 100 GiB (107374182400) and volume 90 GiB give a difference
		// of 10 GiB, which is above 1 GiB. The new size is then 110 GiB (118111600640), already a
		// multiple of 512. The 10% margin is computed in floating point and truncated to a whole
		// byte count.
		if(diffVolSize >  1073741824l) {
			autoGrowSize = finalVadpTargetSize;

			autoGrowSize = getMultipleOf512(autoGrowSize);
			isAutogrow = true;
		}
		// The resize is skipped when the volume is a SnapMirror source on ONTAP older than 8.2,
		// for example 8.1 or 7.x.
		if(isRepPresent && isAutogrow && (session.getOntapGenerationVer() < 8 
				|| (session.getOntapGenerationVer() == 8 && session.getOntapMajorVer() < 2))){
			LogUtil.jobLogWarn(logger, "AutoGrow not supported reason:AutoNetaap does not support automatic resizing for version less than ONTAP 8.2");
			return false;
		}

		LogUtil.jobLog(logger,	"Increasing the size of the target volume " + dstVolume.getName());
		try {
			// The resize uses the field sessions, which are the same ones the caller chose for
			// netAppSession.
			if(dstVserver == null) {
				dstVolume = reSizeDestinationVolume(dstControllerSession, dstVolume.getName(), autoGrowSize);
			}
			else {
				dstVolume = reSizeDestinationVolume(dstVServerSession, dstVolume.getName(), autoGrowSize);
			}
		}
		catch(Exception e) {
			logger.error("Storage volume " + dstVolume.getName() + " resize failed ." + e.getMessage());
			return false;
		}
		return isAutogrow;
	}
	
	/**
	 * Check if replication present on the destination volume
	 * @param session
	 * @return
	 */
	private boolean isReplicationPresent(NetappSession session) {
		NetappProvCtx req = new NetappProvCtx(session);
		NetappSnapmirror[] sms = netappProv.getSnapmirrors(req);
		if(dstVolume == null) {
			return false;
		}
		for(NetappSnapmirror sm : sms) {
			// Only relationships in which this volume is the source count. Names are compared
			// without regard to case.
			if(sm != null && sm.getSourceVolume() != null && sm.getSourceVolume().equalsIgnoreCase(dstVolume.getName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * This method will resize the destination volume and return the new volume extract.
	 * @param session
	 * @param dstVolName
	 * @param autoGrowSize
	 */
	private NetappVolume reSizeDestinationVolume(NetappSession session, String dstVolName, long autoGrowSize){
		NetappProvCtx req = new NetappProvCtx(session);
		netappProv.resizeVolume(req, dstVolume.getName(), String.valueOf(autoGrowSize));
		NetappLunModify modifyParams = new NetappLunModify();
		modifyParams.setSize(autoGrowSize);
		String lunPk = null;
		NetappLun[]  luns = netappProv.getLuns(req);
		// The lun is matched by volume name without regard to case. If several luns sit on the
		// volume, the last one listed is the one resized.
		for(NetappLun lun : luns){
			if(lun.getVolume().equalsIgnoreCase(dstVolName)){
				lunPk = lun.getPrimaryKey();
			}
		}
		netappProv.modifyLun(req, lunPk ,  modifyParams );
		return netappProv.getVolume(req, dstVolName);
	}
	
	/**
	 * return the multiple of  512 .
	 * @param autoGrowSize
	 * @return
	 * auto increasing the DestVolsize to multiple of 512.
	 */
	private long getMultipleOf512(long autoGrowSize) {
		// This rounds up to the next multiple of 512. For example 1000 becomes 1024 and 300
		// becomes 512, while exact multiples such as 512 or 1024 are returned unchanged.
		long temp = autoGrowSize % 512;
		if(temp != 0) {
			if(autoGrowSize < 512) {
				return 512;
			} else if (autoGrowSize > 512) {
				return ((autoGrowSize) + (512 - temp));
			}
		}
		return autoGrowSize;
	}
	
	/**
	 * Expands the destination vmfs datastore after its volume was grown.
	 * @param sourceDatastore
	 * @param vsphereDestDatastore
	 */
	private VsphereDatastore checkAndAutoGrow(DatastoreInfo sourceDatastore,
			VsphereDatastore vsphereDestDatastore) {

		if(vsphereDestDatastore == null){
			logger.info("No vpshere destination datastore for autogrow ::::");
			return null;
		}		

		VsphereDatastore  vsphereDatastore = null;

		try{
			//expand the vmfs datastore.
			vsphereDatastore =  vsphereHelperClient.ExpandVmfsDatastore(vSpehereContext, hostMor, vsphereDestDatastore);
			return vsphereDatastore;
		}catch(Exception e){
			logger.error("Failed to expand the datastore reason ("+e.getMessage()+")");
			throw e;
		}
	}

	/**
	 * Returns the destination vmfs datastore
	 * @param datastoreName
	 * @return
	 */
	VsphereDatastore getDestinationDatastore(String datastoreName) {
		
		VsphereDatastore datastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);
		if(datastore == null) {
			throw new XSBException("Target datstore not found...");
		}
		return datastore;
	}

	/**
	 * Populates the NetApp volume details in the source datastore
	 * @param vsphereDatastore
	 * @param remoteAddr
	 * @param remotePath
	 * @param volumeName
	 * @param vServerName
	 * @param targetNode
	 * @return
	 */
	private DatastoreStorageInfo getDatastoreStorageInfo(VsphereDatastore vsphereDatastore, String remoteAddr, 
			String remotePath, String volumeName, String vServerName, NetappNode targetNode) {
		
		String dsName = vsphereDatastore.getName();
		String dsMor = vsphereDatastore.getMor();
		
		VsphereDatastoreStorage datastoreStorage = new VsphereDatastoreStorage();
		datastoreStorage.setDatastoreName(dsName);
		datastoreStorage.setDatastoreType(DatastoreType.NFS);
		datastoreStorage.setRemoteHost(remoteAddr);
		datastoreStorage.setRemotePath(remotePath);

		DatastoreStorageInfo datastoreStorageInfo = new DatastoreStorageInfo(dsName, dsMor, datastoreStorage);

		VolumeInfo volumeInfo = new VolumeInfo(volumeName, volumeName, vServerName);
		volumeInfo.setVadpTargetVolume(true);
		volumeInfo.setMappedHostName(iGroupName);
		datastoreStorageInfo.addControllerAndVolume(targetNode, volumeInfo);
		datastoreStorageInfo.setProtectableBySnapshot(true);

		return datastoreStorageInfo;
	}
	
	/**
	 * Returns the vsphere datastore if there is already an existing datastore
	 * @param datastoreName
	 * @return
	 */
	private VsphereDatastore getDatastoreIfExists(String datastoreName) {
		VsphereDatastore vsphereDatastore = null;
		try {
			vsphereDatastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);
			// An accessible datastore is returned, and an inaccessible one gives null. Any
			// exception is swallowed and whatever the lookup had assigned before it is returned.
			if(vsphereDatastore.getSummary().isAccessible()) {
				return vsphereDatastore;
			}
			logger.warn("Datastore " + datastoreName + "already exists in inaccessible state."
					+ " Trying to make it accessible");
			return null;
		}
		catch(Exception e) {
			return vsphereDatastore;
		}
	}
	
	/**
	 * Finds all iscsi addresses of the storage vfiler/controller 
	 * and adds it as discovery portals to the iscsi adapter 
	 * For iscsi target, such target discovery is required for the iscsi luns
	 * to appear on the hosts.
	 * This makes sure for iscsi the lun appears on the host.
	 * @param netAppSession
	 * @param initiator
	 */
	private void addIscsiTarget(NetappSession netAppSession, String initiator) {
		NetappProvCtx netappProvCtx = new NetappProvCtx(netAppSession);
		// Every iSCSI address of the controller or vserver is added as a discovery portal. An
		// empty list stops the job, because the lun could not appear on the host without one.
		NetappNetaddr[] iscsiAddrs = netappProv.getProtocolAddresses(netappProvCtx , "iscsi");
		if(iscsiAddrs == null || iscsiAddrs.length == 0) {
			throw new XSBException("Failed to find any iSCSI addresses on the storage controller");
		}
		List<String> targetAddresses = new ArrayList<String>();
		for(NetappNetaddr iscsiAddr : iscsiAddrs) {
			targetAddresses.add(iscsiAddr.getAddress());
		}
		logger.info("Adding iscsi target to intiator: " + initiator + ", addrs: " + targetAddresses);
		vsphereHelperClient.addIscsiTarget(vSpehereContext,	hostMor, initiator,  
				targetAddresses.toArray(new String[targetAddresses.size()]));
	}
	
	/**
	 * Get the VADP destination information for backup. It shall be 
	 * used by sibling jobs responsible for data transfers
	 * @return
	 */
	public List<DatastoreDestination> getDatastoreMappings() {
		return cbtDatastores;
	}
	
	/**
	 * This needs taskContext, so it runs only from setTargetAndMappingInfo after the fields are
	 * set. The session must carry a JOB_HELPER property.
	 */
	private void init() {
		if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		}
		else {
			subPolicyName = PolicyUtils.getSnapshotPolicyName(taskContext);
			subPolicyId = PolicyUtils.getSubPolicyId(taskContext);
		}
		jobHelper =  (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();

		vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId,subPolicyName, policyId); 

		for(DatastoreDestination ds : cbtDatastores) {
			cbtDatastoreMappings.put(ds.getSourcePk(), ds);
		}
	}

	
	private String getTargetVolumeName(DatastoreInfo sourceDatastore) {
		
		Calendar cal = Calendar.getInstance();
		
		StringBuilder sb = new StringBuilder();
		Formatter formatter  = new Formatter(sb);
		
		// The helper and prefix are read again here rather than reused from init.
		jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		// Get the vmcopy prefix here.
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();

		vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId, subPolicyName, policyId);
		String prefix = (vmCopyVolumePrefix == null)?"" : vmCopyVolumePrefix;
		
		// The name is built as prefix_ecx_uniqueId_sourceName, with a null prefix treated as
		// empty. Every character outside [A-Za-z0-9_] becomes '_' and the result is capped at 255
		// characters. Example: a null prefix and source "ds 1" give "_ecx_<id>_ds_1".
		sb.append(prefix).append("_").append("ecx").append("_");
		String targetVolumeUniqueId = ProtectionServiceProviderUtils.getVadpTargetVolumeNameUniqueId(StorageTypeForUniquetId.netapp);
		sb.append(targetVolumeUniqueId).append("_");
		sb.append(sourceDatastore.getDatastoreName());
		
		String s = sb.toString().replaceAll("\\W", "_");
		return s.substring(0, Math.min(s.length(), 255));
	}
	
	private String getTargetDatastoreName(DatastoreInfo sourceDatastore) {
		
		Calendar cal = Calendar.getInstance();
		
		StringBuilder sb = new StringBuilder();
		Formatter formatter  = new Formatter(sb);
		
		String sourseDatastoreName= sourceDatastore.getDatastoreName();
		// The source name is cut to 22 characters and "_ecx_" adds 5, which leaves 15 characters
		// of the unique id before the 42-character cap applies.
		if(sourseDatastoreName.length() > 22) {
			sourseDatastoreName = sourseDatastoreName.substring(0, 22);
		}
		
		// sourceDatastoreName_ecx_uniqueId
		sb.append(sourseDatastoreName).append("_").append("ecx").
		append("_");
		String targetDatastoreNameUniqueId = ProtectionServiceProviderUtils.
				getVadpTargetDatatstoreNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.netapp);
		sb.append(targetDatastoreNameUniqueId);
		
		String s = sb.toString();
		return s.substring(0, Math.min(s.length(), 42));
	}
	
	private long getTargetVolumeSize(DatastoreInfo sourceDatastore) {
		long capacity = sourceDatastore.getSizeForVadpTarget();	
		//Adding extra 10%
		return capacity +  (capacity  * 10L) / 100L;
	}

	/**
	 * Finds the target storage node information.
	 */
	private void getTargetNodeInfo() {
		String destinationResType = jobHelper.getResourceType(destinationTarget);
		String destinationHref = jobHelper.getHref(destinationTarget);
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();

		// For any other resource type, targetNodeInfo keeps whatever value it already had.
		if(destinationResType.equals("netapp")) {
			targetNodeInfo = utils.getNetappNode(destinationHref, userId);
		}
		else if(destinationResType.equals("vserver")) {
			// A vserver destination is resolved to the node that owns it, so sessions are always
			// opened against the controller node.
			NetappVServer netappVServer = utils.getNetappVServer(destinationHref, userId);
			targetNodeInfo  = utils.getNetappNode(netappVServer.getNetappNodeHref(), userId);
		}
	}
	
	private void getTargetVserverInfo() {
		String uuid = getTargetVserverId();
		if(uuid != null) {
			NetappProvCtx req = new NetappProvCtx(dstControllerSession);
			dstVserver = netappProv.getVserverById(req, uuid);
		}
	}
	
	// If the storage node is in cluster mode, the destination target has to be
	// a vserver and its id is returned; otherwise the job is cancelled by
	// throwing an exception. For a non cluster node null is returned.
	private String getTargetVserverId() {
		
		// This requires dstControllerSession to be open, so it is called only after the controller
		// session is created.
		if(dstControllerSession.isCluster()) {
			String destinationResType = jobHelper.getResourceType(destinationTarget);
			if(!destinationResType.equals("vserver")) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
						+ " (destination target for a cluster has to be vserver)";
				throw new InvalidPolicyDefinitionException(message);
			}
			return jobHelper.getResourceId(destinationTarget);
		}
		return null;
	}
	
	private void getTargetAggregateInfo(long targetVolumeSize) {
		NetappProvCtx req = new NetappProvCtx(dstControllerSession);

		// If volume already exists, use that volume's aggr as the target aggr
		if(dstVolume != null) {
			dstAggr = netappProv.getAggregate(req, dstVolume.getAggr());
			printTargetAggrInfo();
			return;
		}
		
		NetappAggregate[] aggregates = netappProv.getAggregates(req);

		List<String> targAggrs = getTargetAggregateIDs();
		if(targAggrs.size() > 0) {
			// Aggregates are matched by UUID. When free space ties, the first one listed is kept.
			for (final NetappAggregate aggr : aggregates) {
				if(!targAggrs.contains(aggr.getUuid())) {
					continue;
				}

				double currFreeSpace = aggr.getSizeAvailable();
				if(dstAggr == null) {
					dstAggr = aggr;
				} else {
					double selectedOne = dstAggr.getSizeAvailable();
					if(selectedOne < currFreeSpace) {
						dstAggr = aggr;
					}
				}	
			}
		}
		printTargetAggrInfo();
	}
	
	void printTargetAggrInfo() {
		if (dstAggr != null) {
			 messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TARGET_AGGR);
			 messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.RESOURCE_INFO,
					new Object[]{dstAggr.getName(), dstAggr.getHost(), 
					"", ProtectionServiceProviderUtils.formatBytes(dstAggr.getSizeAvailable().doubleValue())});
		}
	}
	
	private List<String> getTargetAggregateIDs() {
		List<String> aggrs = new ArrayList<String>();
		if(destinationResource != null) {
			for(Object destRes : destinationResource) {
				@SuppressWarnings("unchecked")
				String resType = jobHelper.getResourceType((Map<String, Object>)destRes);
				if(resType.equals(ServiceProviderConstants.RESOURCE_TYPE_AGGREAGTE)) {
					aggrs.add(jobHelper.getResourceId((Map<String, Object>)destRes));
				}
			}
		}
		
		return aggrs;
	}
	
	// Purpose of this method is to create target volume
	// The methods acts differently based on if the user specifed aggregates
	// for automatic provisioing
	private void autoProvisionStorage(String targetVolumeName, long targetVolumeSize) {

		if (dstAggr == null) {
			autoPickTargetAggregate(targetVolumeSize);
			if (dstAggr == null) {
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.AGGR_ERR_NO_SPACE, new Object[]{targetNodeInfo.getName(), 
						targetVolumeName, ProtectionServiceProviderUtils.formatBytes(targetVolumeSize)});
				throw new AggregateFreeSpaceError(msg);
			}
			LogUtil.jobLog(logger, "No aggregates given for auto provisioing");
		}

		dstVolume = createTargetVolume(targetVolumeName, targetVolumeSize);
	}

	private NetappVolume createTargetVolume(String dstVolName, long targetVolumeSize) {
		messageSource.getMessage(XSBEnv.getLogLocale(),	LogMessages.CREATE_TARGET_VOLUME);

		NetappVolume volume = null;		
		LogUtil.jobLog(logger, "Creating target volume " + dstVolName);
		try {
			if (dstVserver == null) {
				volume = createSevenModeVolume(dstControllerSession, dstVolName, targetVolumeSize);
				enableSIS(dstControllerSession, dstVolName);
			} else {
				volume = createClusterVolume(dstVServerSession, dstVolName, targetVolumeSize);
				enableSIS(dstVServerSession, dstVolName);
			}
		} catch (final Exception e) {
			logger.info("Exception message:" + e.getClass().getName() + ":" + e.getMessage());			
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_VOLUME_CREATION, new Object[]{targetNodeInfo.getName(),
					(dstVserver == null) ? "" : dstVserver.getName(), dstVolName, e.getMessage()});
			throw new NetappVolumeCreatingException(message);
		}
		
		return volume;
	}
	
	private void autoPickTargetAggregate(long targetVolumeSize) {

		messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.AUTO_PICK_TARGET_AGGR);
		
		NetappAggregate[] aggregates = null;

		if (!enforceTargetFreeSpace) {
			logger.info("Selecting target volume without performing size checks");
			targetVolumeSize = 0;
		}

		NetappProvCtx req = new NetappProvCtx(dstControllerSession);
		aggregates = netappProv.getAggregates(req);
		// If vserver is not null, it is a cluster and using vserver session.
		if (dstVserver != null) {
			// Got cluster and fetching aggregates for the interested vserver
			NetappAggregate[] vserverAggregates = netappProv.getAggregatesByVserverId(req, dstVserver.getUuid());
			if(vserverAggregates != null) {
				aggregates = vserverAggregates;
			}
		}

		// The aggregate with the most available space wins, whatever the requested volume size.
		for (final NetappAggregate aggr : aggregates) {

			double currFreeSpace = aggr.getSizeAvailable();
			if (dstAggr == null) {
				dstAggr = aggr;
			} else {
				double selectedOne = dstAggr.getSizeAvailable();
				if (selectedOne < currFreeSpace) {
					dstAggr = aggr;
				}
			}
		}
		printTargetAggrInfo();
	}
	
	// Purpose of this method is to enable space efficiency (SIS) on destination volume
	private void enableSIS(NetappSession sess, String dstVolName) {
		NetappProvCtx req = new NetappProvCtx(sess);
		try {
			netappProv.sisEnable(req, dstVolName);
		} catch (final Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SETTING_SIS, new Object[]{targetNodeInfo.getName(),
					req.getVserver(), dstVolName, e.getMessage()});
			throw new NetappVolumeSetSisException(message);
		}
	}

	private NetappVolume createSevenModeVolume(NetappSession sess, String dstVolName,
			long destVolSize) {
		NetappProvCtx req = new NetappProvCtx(sess);
		NetappVolumeCreate vol = new NetappVolumeCreate();
		vol.setName(dstVolName);
		vol.setAggregate(dstAggr.getName());
		vol.setSize(destVolSize);
		// A space reserve of "none" makes the volume thin provisioned.
		vol.setSpaceReserve("none");
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.VOL_CREATION, new Object[]{targetNodeInfo.getName(), "",
				dstVolName, vol.getSize()}));
		netappProv.createVolume(req, vol);
		// In 7-mode the security style, automatic snapshots and snapshot reserve are set with
		// separate calls after creation. The cluster path sets them in the create request instead.
		netappProv.volumeSetSecurityStyle(req, dstVolName, "unix");
		req.setVolume(vol.getName());
		netappProv.toggleAutomaticSnapshots(req, false);

		// If user had selected explicitly specified the disable
		// snapshot reserve, then go ahead by disabling reserve
		if (jobHelper.getDisableSnapshotReserveOption(subPolicyName)){
			netappProv.setSnapshotReserve(req, dstVolName, 0);
		}

		return netappProv.getVolume(req, dstVolName);

	}

	private NetappVolume createClusterVolume(NetappSession sess, String dstVolName, long destVolSize) {
		NetappProvCtx req = new NetappProvCtx(sess);
		NetappVolumeCreate vol = new NetappVolumeCreate();
		vol.setName(dstVolName);
		vol.setAggregate(dstAggr.getName());
		// It is a cluster
		vol.setVolumeSecurityStyle("unix");
		vol.setSize(destVolSize);
		vol.setSpaceReserve("none");
		if (jobHelper.getDisableSnapshotReserveOption(subPolicyName)){
			vol.setPercentageSnapshotReserve(0);
		}
		vol.setSnapshotPolicy("none");
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.VOL_CREATION, new Object[]{targetNodeInfo.getName(),
				req.getVserver(), dstVolName, vol.getSize()}));
		netappProv.createVolume(req, vol);
		req.setVolume(vol.getName());
		return netappProv.getVolume(req, dstVolName);
	}
	
	private void createLun(NetappSession session, String targetVolumeName) {
		NetappProvCtx ctx = new NetappProvCtx(session);
		ctx.setVolume(targetVolumeName);
		NetappLunCreate lunCreateParams = new NetappLunCreate();
		lunCreateParams.setName(targetVolumeName);
		// The lun takes the volume's available size as read after creation, not targetVolumeSize,
		// so it fits within whatever any snapshot reserve leaves.
		lunCreateParams.setSize(dstVolume.getSizeAvail());
		lunCreateParams.setOstype("vmware");
		// Space allocation and reservation are both off, so the lun is thin as well.
		lunCreateParams.setSpaceAllocationEnabled(false);
		lunCreateParams.setSpaceReservationEnabled(false);
		netAppLun = netappProv.createLun(ctx, lunCreateParams);
		String lunSerial = netAppLun.getSerialNumber();
		LogUtil.jobLog(logger, " Created a LUN with name " + targetVolumeName + 
				" on the target volume with serial number " + lunSerial);
	}
	
	private void getLun(NetappSession session, String targetVolumeName) {
		NetappProvCtx ctx = new NetappProvCtx(session);
		ctx.setVolume(targetVolumeName);
		netAppLun = netappProv.getLun(ctx, targetVolumeName);
	}
	

	void mapLunToIGroup(NetappSession session, String targetVolumeName) {

		String[] initiators = vsphereHelperClient.getIscsiInitiators(vSpehereContext, hostMor);
		if(initiators == null || initiators.length == 0) {
			logger.error("There no no iscsi initiators configured...");
			throw new XSBException("There are no iscsi initiators configured...");
		}
		String selectedInitiator = null;

		try {
			NetappProvCtx ctx = new NetappProvCtx(session);
			NetappIGroup[] iGroups = netappProv.getIGroups(ctx);
			// check if each initiator is used in some other igroups
			iGroupName = null;
			for (String iInitiator : initiators) {
				NetappIGroup iGroup = getGroupForInitiator(iGroups, iInitiator);
				if(iGroup != null) {
					iGroupName = iGroup.getName();
					selectedInitiator = iInitiator;
				}
			}
			// If there are no iGroups it means that no initiator is used
			if (iGroupName == null)  {
				String newIGroupName = getIGroupName();
				if(newIGroupName == null || newIGroupName.isEmpty()) {
					throw new XSBException("No iGroup found for initiator " + initiators[0]);
				}
				LogUtil.jobLog(logger, "Creating new iGroup " + newIGroupName + " on the storage controller");
				// Only the first initiator of the host is placed in a new igroup.
				createIGroup(ctx, newIGroupName, initiators[0]);
				// Adding the IGroup name to be used
				iGroupName = newIGroupName;
				selectedInitiator = initiators[0];
			}

			ctx.setVolume(targetVolumeName);
			ctx.setName(targetVolumeName);
			iGroups = netappProv.getLunIGroups(ctx, iGroupName);
			// See if the lun is mapped to the group
			for(NetappIGroup lunIGroup : iGroups) {
				// A lun already mapped to the igroup returns at once. iSCSI target discovery and
				// the mapped-host update below are then skipped.
				if(lunIGroup.getName().equals(iGroupName)) {
					return;
				}
			}

			// Discovery portals are added before mapping so the lun shows up on the next rescan.
			addIscsiTarget(session, selectedInitiator);

			LogUtil.jobLog(logger, "Mapping lun " + targetVolumeName + " to the iGroup " + iGroupName);
			mapLun(ctx, iGroupName);

			// Updating mapped host info in vadpTargetInfo
			vadpDestDatastore.setMappedHost(iGroupName);
		}
		catch(Exception ex) {
			throw new XSBException("Failed to map lun to an iGroup:" + ex.getLocalizedMessage());
		}

	}
	
	private void mapLun(NetappProvCtx ctx, String name) {
		try {
			netappProv.mapLun(ctx, name, false);
		}
		catch (XSBException e){
			int error = com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.Error.getErrno(e);
			// On error 13114 retry one more time
			if(error != 13114) {
				throw e;
			}
			try {
				Thread.sleep(2000);
			}
			catch(InterruptedException ie) {
				// do nothing
			}
			netappProv.mapLun(ctx, name, false);
			return;
		}
	}
	
	private void createIGroup(NetappProvCtx ctx, String newIGroupName, String initiator) {    	
		ctx.setName(newIGroupName);
		try {
			// The igroup is created for the iSCSI protocol and then given its single initiator. A
			// failure in either call is reported with the same message.
			netappProv.createIGroup(ctx, "iscsi", "default");
			netappProv.addIGroup(ctx, initiator, false);
		}
		catch(XSBException e) {
			throw new XSBException("Failed to create iGroup " + newIGroupName + " with initiator " + initiator );
		}
	}
	
	private String getIGroupName() {
		String hostId = sourceVm.getHostId();
		if(hostId != null) {
			// When the host id is known, the igroup name is "ecx_" plus that id, so all backups on
			// that host share the group.
			return "ecx_" + hostId;
		}
		Calendar cal = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);
		// Otherwise the name is "ecx" followed by 14 digits of year, month, day, hour, minute and
		// second, so names made in the same second are equal. Month has 1 added because Calendar
		// months start at 0.
		formatter.format("%s%04d%02d%02d%02d%02d%02d", 
		                 "ecx", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), 
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		formatter.close();
		String s = sb.toString();
		return s.substring(0, Math.min(s.length(), 255));
	}
	
	private NetappIGroup getGroupForInitiator(NetappIGroup[] iGroups, String initiator) {
		for(NetappIGroup iGroup : iGroups ) {
			if(isIninitiatorInGroup(iGroup, initiator)) {
				return iGroup;
			}
		}
		return null;
	}
	
	private boolean isIninitiatorInGroup(NetappIGroup iGroup, String initiator) {
		for(String iGroupInitiator : iGroup.getInitiatorNameList()) {
			if(iGroupInitiator.equalsIgnoreCase(initiator)) {
				return true;
			}
		}
		return false;
	}
	
	private void rescanHbas() {
		// Rescan hbas on vmware host
		LogUtil.jobLog(logger, "Rescanning all HBAs on esx " + sourceVm.getHostId());
		// There are at most three rescans, stopping as soon as the lun is visible. A rescan that
		// throws ends the job at once without a retry.
		for(int i = 0; i < 3; i++) {
			try {
				vsphereHelperClient.rescanStorage(vSpehereContext, hostMor, false);
			}
			catch(Exception e) {
				String message = e.getLocalizedMessage();
				if(message == null || message.isEmpty()) {
					message = "Please refer vcenter logs for details";
				}
				LogUtil.jobLogError(logger, "Failed to rescan hbas. " + message);
				throw e;
			}
			lunForVolume = getScsiLunForNewVolume();
			if(lunForVolume != null) {
				break;
			}
			// Retrying rescan of storage hba again
		}
		if(lunForVolume == null) {
			throw new XSBException("No LUN found for the newly created volume....");
		}
	}

	private VsphereDatastore createVmfsDatastore() {

		VsphereDatastore  vsphereDestDatastore = null;

		LogUtil.jobLog(logger, "Creating VMFS datastore: " + targetDatastoreName);
		try {
			vsphereDestDatastore = vsphereHelperClient.createVmfsDatastore(vSpehereContext, 
					hostMor, lunForVolume.getDeviceName(), targetDatastoreName);
		}
		catch(Exception e) {
			String message = e.getLocalizedMessage();
			if(message == null || message.isEmpty()) {
				message = "Please refer vcenter logs for details";
			}
			LogUtil.jobLogError(logger, "Failed to create vmfs datastore. " + message);
			throw e;
		}
		return vsphereDestDatastore;
	}
	
	private ScsiLun getScsiLunForNewVolume() {
		String targetSerialNumber = netAppLun.getSerialNumber();
		if(targetSerialNumber == null) {
			throw new XSBException("Target serial number is null");
		}
		
		// The controller serial is turned into a hex string before it is compared with the host's
		// lun UUIDs.
		targetSerialNumber = StringUtils.getSerialNumberAsHexString(targetSerialNumber);
		ScsiLun[]  luns = vsphereHelperClient.getScsiLuns(vSpehereContext, hostMor);
		for(ScsiLun scsiLun : luns) {
			String storageVendor = scsiLun.getVendor();
			if(storageVendor == null ) {
				continue;
			}
			// Only luns whose vendor contains "NETAPP", in any case, are compared.
			if(! storageVendor.toUpperCase().contains("NETAPP")) {
				continue;
			}
			String lunUuid = scsiLun.getUuid();
			if(lunUuid != null) {
				// Characters 18 to 41 of the UUID, 24 in all, are compared without regard to case.
				// A UUID shorter than 42 characters makes substring throw
				// StringIndexOutOfBoundsException.
				String serialNumber = lunUuid.substring(18, 42);
				logger.info("This luns serial number: " + serialNumber);
				if(serialNumber.equalsIgnoreCase(targetSerialNumber)) {
					logger.info("Found a matching LUN....");
					return scsiLun;
				}
			}
		}
		
		return null;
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

	@Override
	public String getTargetDatastoreHandlerType(String subPolicySubType) {
		// The sub-policy subtype is ignored, so this handler always reports NETAPP_VMFS.
		return StorageProvider.NETAPP_VMFS.toString();
	}

	@Override
	public void checkStorageQuotasNumber() {		

		String swfName = (String)taskContext.getJobsessionContext().getProperty("storageworkflowname");
		// This requires targetNodeInfo, so it must run after getTargetNodeInfo. Both creation
		// paths keep that order.
		String destinationHref = targetNodeInfo.getHref();
		NetAppProviderNode netAppNode = utils.getNetappProviderNode(destinationHref, taskContext.getJobsessionContext().getRunAsUserContext());
		NetappVolumeHelper netappVolumeHelper = netappVolumeHelperFactory.getVolumeHelper(netAppNode,null);
		netappVolumeHelper.ensureQuotaNumber(swfName,subPolicyName,jobHelper);

	}

	@Override
	public void checkStorageQuotasSize(long srcVolumeSize) {

		String swfName =  (String)taskContext.getJobsessionContext().getProperty("storageworkflowname");
		String destinationHref = targetNodeInfo.getHref();

		NetAppProviderNode netAppNode = utils.getNetappProviderNode(destinationHref, taskContext.getJobsessionContext().getRunAsUserContext());
		NetappVolumeHelper netappVolumeHelper = netappVolumeHelperFactory.getVolumeHelper(netAppNode,null);
		// A size of 0 is passed by callers that do not yet know the volume size.
		netappVolumeHelper.ensureQuotaSize(swfName,subPolicyName,srcVolumeSize, true,jobHelper);
	}
	
}
