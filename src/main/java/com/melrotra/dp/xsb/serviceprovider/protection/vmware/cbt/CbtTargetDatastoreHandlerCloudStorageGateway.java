/*
 * Provisions and mounts the VMFS datastore that receives a changed-block-tracking backup of one
 * source datastore, backed by an iSCSI volume on a cloud storage gateway. The caller first passes
 * the destination target, gateway resources and the shared list of datastore mappings to
 * setTargetAndMappingInfo, and then calls getTargetDatastore for each source datastore. That call
 * finds the gateway node and the host's iSCSI initiator. It then either reuses a recorded volume
 * and remounts its datastore, or creates a new volume, attaches it as a static iSCSI target,
 * rescans for its LUN and formats it as VMFS. Per-call state lives in instance fields, guarded by
 * one lock.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.cloud.CloudProvider;
import com.melrotra.dp.xsb.cloud.CloudProviderFactory;
import com.melrotra.dp.xsb.cloud.StorageGateway;
import com.melrotra.dp.xsb.cloud.types.CloudProviderNode;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.cloud.util.CloudUtils;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.DatastoreDestination;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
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
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the per-call fields and the mapping list
 * are not shared between handlers.
 */
@Component("cbtTargetDatastoreHandlerAWSStorageGateway")
@Scope("prototype")
public class CbtTargetDatastoreHandlerCloudStorageGateway implements CbtTargetDatastoreHandler {

	private static final Logger logger = LoggerFactory.getLogger(CbtTargetDatastoreHandlerCloudStorageGateway.class);

	/**
	 * The fields from here down to cloudProvider are reset or filled during getTargetDatastore,
	 * and the private helpers read them instead of taking parameters, so those helpers only work
	 * inside that locked call.
	 */
	private SourceVmInfo.DatastoreInfo sourceDatastore;
	private SourceVmInfo sourceVm;
	private VsphereProvCtx vSpehereContext;
	private CloudProvider myAWS;
	private String subPolicyName;
	private String hostMor;
	private SWFPolicyInfo swfPolicyInfo;
	private Map<String, Object> destinationTarget;
	private List<Object> destinationResource;
	private List<DatastoreDestination> cbtDatastores;
	private TaskContext taskContext;
	private ProtectionJobHelper jobHelper;
	private CloudVolume cloudVolume;
	/**
	 * Recorded destinations keyed by source datastore primary key, filled once by init; a hit here
	 * means a volume already exists for that source and should be reused.
	 */
	private Map<String, DatastoreDestination> cbtDatastoreMappings = new HashMap<String, DatastoreDestination>();
	private StorageGateway gateway;
	private String targetDatastoreName;
	private DatastoreDestination vadpDestDatastore;
	private ScsiLun lunForVolume;
	private CloudProviderNode cloudProvider;

	/**
	 * iSCSI initiator of the VM's host, chosen before any volume is created because both the CHAP
	 * secrets and the static target depend on it.
	 */
	private String selectedInitiator;

	private CloudUtils cloudUtils;

	/**
	 * Serialises getTargetDatastore so that two source datastores cannot interleave their writes
	 * to the shared per-call fields.
	 */
	private final Object vmfsLock = new Object();

	@Autowired
	private CloudProviderFactory cloudProviderFactory;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private AuthService authService;

	@Autowired
	private VsphereClient vsphereHelperClient;

	/**
	 * The autowired fields are injected only after this constructor returns, so it may build only
	 * the CloudUtils helper.
	 */
	CbtTargetDatastoreHandlerCloudStorageGateway() {
		cloudUtils = new CloudUtils();
	}

	/**
	 * For a storage-workflow policy the sub-policy name comes from the SWF policy info stored in
	 * the job session; otherwise it comes from the snapshot policy. Any exception is printed and
	 * swallowed, which can leave jobHelper or the mappings empty for later calls.
	 */
	private void init() {
		try {
			if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
				swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
						.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
				subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			} else {
				subPolicyName = PolicyUtils.getSnapshotPolicyName(taskContext);
			}
			jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
			// A later entry with the same source key replaces an earlier one.
			for (DatastoreDestination ds : cbtDatastores) {
				cbtDatastoreMappings.put(ds.getSourcePk(), ds);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTargetAndMappingInfo(Map<String, Object> destinationTarget, List<Object> destinationResource,
			List<DatastoreDestination> cbtDatastoreMapping, TaskContext taskContext) {
		try {
			this.destinationTarget = destinationTarget;
			this.destinationResource = destinationResource;
			this.cbtDatastores = cbtDatastoreMapping;
			this.taskContext = taskContext;
			// init needs cbtDatastores and taskContext, so it must run after these assignments.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public SourceVmInfo.DatastoreInfo getTargetDatastore(SourceVmInfo sourceVm,
			SourceVmInfo.DatastoreInfo sourceDatastore, VsphereProvCtx vSpehereContext) {

		// A cached destination on the source datastore short-circuits the call, so repeated calls
		// for one datastore return the same result. The failure flag is set before any
		// provisioning and cleared only after success. An exception anywhere in between therefore
		// leaves it set, and the next call for that datastore fails fast instead of provisioning
		// again.
		synchronized (vmfsLock) {
			this.sourceVm = sourceVm;
			this.sourceDatastore = sourceDatastore;
			this.vSpehereContext = vSpehereContext;
			this.hostMor = vsphereHelperClient.getHostMorForVm(vSpehereContext, null, sourceVm.getUuid());
			SourceVmInfo.DatastoreInfo destDatastore = sourceDatastore.getDestinationDatastore();
			if (destDatastore != null) {
				return destDatastore;
			}
			if (sourceDatastore.isCbtMappingFailed()) {
				throw new XSBException("Destination datastore creation failed");
			}
			// Gateway node and credentials must be set before getStorageGateway runs, and the
			// initiator must be chosen before createTargetVolume builds its CHAP options.
			getTargetNodeInfo();
			setSelectedHostInitiator();
			sourceDatastore.setCbtMappingFailed(true);
			if (isVolumeAlreadyCreated()) {
				destDatastore = createDatastoreFromExistingVolume();
			} else {
				destDatastore = createDestinationVolumeAndDatastore();
			}
			sourceDatastore.setCbtMappingFailed(false);
			destDatastore.setHostMor(hostMor);
			destDatastore.setStorageProvider(VadpBackupInfo.StorageProvider.AWS_STORAGEGATEWAY_ISCSI);
			return destDatastore;
		}
	}

	/**
	 * Unlike getDatastoreIfExists, this throws when the name is unknown rather than returning
	 * null.
	 */
	VsphereDatastore getDestinationDatastore(String datastoreName) {

		VsphereDatastore datastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);
		if (datastore == null) {
			throw new XSBException("Target datstore not found...");
		}
		return datastore;
	}

	/**
	 * Builds the mapping entry that lets a later run find this volume again by source primary key,
	 * with the datastore name, volume name and gateway node href.
	 */
	private DatastoreDestination getVadpDatastoreDestinationInfo(String targetDatastoreName,
			String targetVolumeName) {

		DatastoreDestination destDatastore = new DatastoreDestination();
		destDatastore.setSourcePk(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		destDatastore.setDatastoreName(targetDatastoreName);
		destDatastore.setVolumeName(targetVolumeName);
		destDatastore.setNodeHref(cloudProvider.getStorageGatewayNode().getHref());
		destDatastore.setStorageProvider(VadpBackupInfo.StorageProvider.AWS_STORAGEGATEWAY_ISCSI);
		return destDatastore;
	}

	/**
	 * Scans the destination resources for those of type "gateway"; if several match, the last one
	 * wins. Each match is resolved through the auth service into a gateway node that carries its
	 * href and its metadata name. No match is an error.
	 */
	private void getTargetNodeInfo() {
		String destCategory = jobHelper.getResourceType(destinationTarget);
		String destTargetHref = jobHelper.getHref(destinationTarget);
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
		CloudProviderNode.CloudStorageGatwayNode storageGatewayNode = null;
		if (destinationResource != null) {
			for (Object destRes : destinationResource) {
				String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
				if (resType.equals("gateway")) {
					String resourceId = jobHelper.getResourceId((Map<String, Object>) destRes);
					String gatewayHref = jobHelper.getHref((Map<String, Object>) destRes);
					storageGatewayNode = cloudUtils.getCloudStorageGatewayNode(authService, gatewayHref, userId);
					storageGatewayNode.setHref(gatewayHref);
					Map<String, Object> objMeta = getResourceMetadata((Map<String, Object>) destRes);
					storageGatewayNode.setName(jobHelper.getResourceName(objMeta));
				}
			}
		}
		if (storageGatewayNode == null) {
			throw new XSBException("Unable to find resource for Storage Gateway node");
		}

		// Credentials are looked up from the provider's access-key href, running as the job's user
		// context.
		cloudProvider.setCloudCredentials(cloudUtils.getCloudIdentity(authService,
				cloudProvider.getAccesskey().getHref(), userId));

		cloudProvider.setStorageGatewayNode(storageGatewayNode);
	}

	private Map<String, Object> getResourceMetadata(Map<String, Object> obj) {
		return (Map<String, Object>) obj.get("metadata");
	}

	/**
	 * Formats "ecx", a fourteen-digit timestamp and the source name. Non-word characters become
	 * underscores, then every underscore is removed and the result is lowercased. For example, a
	 * source named "My DS-1" yields "ecx", fourteen digits, then "myds1".
	 */
	private String getTargetVolumeName(SourceVmInfo.DatastoreInfo sourceDatastore) {
		Calendar cal = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);
		formatter.format("%s_%04d%02d%02d%02d%02d%02d_%s",
				"ecx", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), sourceDatastore.getDatastoreName());

		formatter.close();
		String s = sb.toString().replaceAll("\\W", "_");

		/*
		 * Remove the underscores, including those added by the format.
		 */
		String finals = s.toString().replaceAll("_", "");

		/*
		 * Limit the volume name to 255 characters.
		 */
		return finals.substring(0, Math.min(finals.length(), 255)).toLowerCase();
	}

	/**
	 * Rounds up to a whole gibibyte. For example, 1,650,000,000 bytes gives quotient 1 and a
	 * nonzero remainder, so it returns 2 × 1,073,741,824 = 2,147,483,648.
	 */
	private long alignGigabyte(long capacity) {
		long gbsize = 1024L * 1024L * 1024L; // 1 GB
		long quotient = capacity / gbsize;
		long remainder = capacity % gbsize;
		if (remainder != 0) {
			quotient += 1;
		}
		return quotient * gbsize;
	}

	/**
	 * Adds 10% headroom using integer arithmetic and then rounds up. For example, 1,500,000,000
	 * bytes plus 150,000,000 gives 1,650,000,000, which aligns to 2 GiB.
	 */
	private long getTargetVolumeSize(SourceVmInfo.DatastoreInfo sourceDatastore) {
		long capacity = sourceDatastore.getSizeForVadpTarget();
		long volumeSize = capacity + ((capacity * 10) / 100);
		return alignGigabyte(volumeSize);
	}

	@Override
	public void checkStorageQuotasNumber() {
	}

	@Override
	public void checkStorageQuotasSize(long srcVolumeSize) {
	}

	/**
	 * Creates a "Cached" volume bound to the selected initiator. The target CHAP secret is the
	 * initiator's last 14 characters and the initiator secret is the same plus a dot, so the two
	 * differ. An initiator shorter than 14 characters, a null result or any gateway error all
	 * surface as one wrapped XSBException.
	 */
	private CloudVolume createTargetVolume(String dstVolName, long targetVolumeSize) {
		messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATE_TARGET_VOLUME);

		LogUtil.jobLog(logger, "Creating target volume " + dstVolName);
		CloudVolume vol = null;

		try {
			HashMap<String, String> xOpts = new HashMap<>();
			xOpts.put("SecretToAuthenticateTarget",
					selectedInitiator.substring(selectedInitiator.length() - 14));
			xOpts.put("SecretToAuthenticateInitiator",
					selectedInitiator.substring(selectedInitiator.length() - 14) + ".");
			xOpts.put("InitiatorName", selectedInitiator);
			vol = gateway.createVolume(dstVolName, targetVolumeSize, "Cached", xOpts);

			if (vol == null) {
				throw new XSBException("Unable to create volume on Storage Gateway. No volume information returned");
			}
			LogUtil.jobLog(logger, "Created target volume " + dstVolName + " (" + vol.getVolumeId() + ") successfully");
			return vol;
		} catch (Exception e) {
			throw new XSBException("Unable to create volume on Storage Gateway. Error: " + e.getMessage());
		}
	}

	/**
	 * Builds a cloud provider client from the node type, upper-cased, and the node's access and
	 * secret keys, keeping it in myAWS. It then resolves the gateway by the node's region and the
	 * gateway node's ARN.
	 */
	private StorageGateway getStorageGateway(CloudProviderNode provider) {
		StorageGateway sg = null;

		if (sg == null) {
			try {
				myAWS = cloudProviderFactory.getCloudProvider(provider.getType().toUpperCase(),
						provider.getCloudCredentials().getAccess(), provider.getCloudCredentials().getSecret(), null);
			} catch (Exception e) {
				throw new XSBException("Unable to get Storage Gateway");
			}
		}
		sg = myAWS.getCloudGatewayByResourceName(provider.getRegion(),
				provider.getStorageGatewayNode().getArn());
		return sg;
	}

	/**
	 * Reused volumes are found by the tag that holds the volume name recorded in the mapping.
	 */
	private CloudVolume getTargetVolume(String dstVolName) {
		CloudVolume vol = null;

		try {
			gateway = getStorageGateway(cloudProvider);
			vol = gateway.getVolumeByTag(dstVolName);
			if (vol == null) {
				throw new XSBException("Unable to obtain volume from Storage Gateway");
			}
			return vol;
		} catch (Exception e) {
			throw new XSBException("Unable to obtain volume from Storage Gateway. Error: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Truncating the source name to 22 characters keeps the normal length at 22 + "_ecx" + 14
	 * digits = 40, under the 42 cap. For example, "datastore1" gives "datastore1_ecx" followed by
	 * 14 digits, 28 characters in all.
	 */
	private String getTargetDatastoreName(DatastoreInfo sourceDatastore) {
		Calendar cal = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);

		String sourseDatastoreName = sourceDatastore.getDatastoreName();
		/* Shorten the source name so the datastore name fits in 42 characters */
		if (sourseDatastoreName.length() > 22) {
			sourseDatastoreName = sourseDatastoreName.substring(0, 22);
		}

		formatter.format("%s_%s%04d%02d%02d%02d%02d%02d", sourseDatastoreName,
				"ecx", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), sourceDatastore.getDatastoreName());

		formatter.close();
		String s = sb.toString();
		return s.substring(0, Math.min(s.length(), 42));
	}

	/**
	 * Takes the first initiator reported for the host; with none configured, no volume can be
	 * attached, so the call fails.
	 */
	void setSelectedHostInitiator() {
		String[] initiators = vsphereHelperClient.getIscsiInitiators(vSpehereContext, hostMor);

		if (initiators == null || initiators.length == 0) {
			logger.error("There no no iscsi initiators configured...");
			throw new XSBException("There are no iscsi initiators configured...");
		}

		List<String> targetAddresses = new ArrayList<>();
		selectedInitiator = initiators[0];

	}

	/**
	 * Adds the volume's NetworkInterfaceId and TargetIQN as a static target on the selected
	 * initiator. When ChapEnabled equals "true" in any case, the volume's chapName and chapSecret
	 * are passed as well.
	 */
	void mapLun(CloudVolume vol) {
		String[] initiators = vsphereHelperClient.getIscsiInitiators(vSpehereContext, hostMor);

		if (initiators == null || initiators.length == 0) {
			logger.error("There no no iscsi initiators configured...");
			throw new XSBException("There are no iscsi initiators configured...");
		}

		List<String> targetAddresses = new ArrayList<>();
		String targetAddress = (String) vol.getProperties().get("NetworkInterfaceId");
		String targetIQN = (String) vol.getProperties().get("TargetIQN");
		logger.info("Adding static iscsi target to intiator: " + selectedInitiator + ", addrs: " + targetAddresses
				+ " chapEnabled " + (String) vol.getProperties().get("ChapEnabled"));
		if (((String) vol.getProperties().get("ChapEnabled")).toString().equalsIgnoreCase("true")) {
			String name = (String) vol.getProperties().get("chapName");
			String secret = (String) vol.getProperties().get("chapSecret");
			vsphereHelperClient.addStaticIscsiTarget(vSpehereContext, hostMor, selectedInitiator, targetAddress,
					targetIQN, name, secret);

		} else {
			vsphereHelperClient.addStaticIscsiTarget(vSpehereContext, hostMor, selectedInitiator, targetAddress,
					targetIQN);
		}
	}

	/**
	 * The volume id with "vol-" removed and upper-cased (for example "vol-0abc" becomes "0ABC")
	 * must appear in the canonical name of a LUN whose vendor contains AMAZON. LUNs without a
	 * vendor are skipped, and null means no LUN matched yet.
	 */
	private ScsiLun getScsiLunForNewVolume() {

		/*
		 * Finds the Amazon LUN whose canonical name contains the id of the new volume.
		 */

		ScsiLun[] scsiLuns = vsphereHelperClient.getScsiLuns(vSpehereContext, hostMor);
		for (ScsiLun scsiLun : scsiLuns) {
			String storageVendor = scsiLun.getVendor();

			if (storageVendor == null) continue;
			if (storageVendor.toUpperCase().contains("AMAZON")) {
				String id = cloudVolume.getVolumeId().replace("vol-", "").toUpperCase();
				logger.info("Canonical name " + scsiLun.getCanonicalName() + " volume " + id);
				if (scsiLun.getCanonicalName().toUpperCase().contains(id)) {
					logger.info("Matched volume with " + scsiLun.getCanonicalName());
					return scsiLun;
				}
			}
		}
		return null;
	}

	private void rescanHbas() {
		LogUtil.jobLog(logger, "Rescanning all HBAs on esx " + sourceVm.getHostId());
		// Up to three rescans, stopping as soon as the new volume's LUN appears. A rescan that
		// throws is logged and rethrown at once without further attempts.
		for (int i = 0; i < 3; i++) {
			try {
				vsphereHelperClient.rescanStorage(vSpehereContext, hostMor, false);
			} catch (Exception e) {
				String message = e.getLocalizedMessage();
				if (message == null || message.isEmpty()) {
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

	private VsphereDatastore createVmfsDatastore() {
		VsphereDatastore vsphereDestDatastore = null;
		RuntimeException failException = null;

		LogUtil.jobLog(logger, "Creating VMFS datastore: " + targetDatastoreName);
		int i = 0;
		// Up to 20 attempts with a 30-second pause after each failure, so up to about ten minutes
		// of waiting. An interrupt during the pause is ignored and the loop carries on.
		while (i < 20) {

			try {
				vsphereDestDatastore = vsphereHelperClient.createVmfsDatastore(vSpehereContext, hostMor, lunForVolume.getDeviceName(),
						targetDatastoreName);
			} catch (RuntimeException e) {
				failException = e;
				LogUtil.jobLog(logger, "Exception creating datastore: " + targetDatastoreName);
				try {
					Thread.sleep(30000L);
				} catch (InterruptedException ex) {
				}
				i++;
				continue;
			}
			break;
		}

		// After every attempt has failed, the last exception is logged and rethrown.
		if (vsphereDestDatastore == null) {
			String message = failException.getLocalizedMessage();
			if (message == null || message.isEmpty()) {
				message = "Please refer vcenter logs for details";
			}
			LogUtil.jobLogError(logger, "Failed to create vmfs datastore. " + message);
			throw failException;
		}
		return vsphereDestDatastore;
	}

	/**
	 * The volume info carries the current cloudVolume field, so cloudVolume must already be set
	 * for this datastore before this runs.
	 */
	private DatastoreStorageInfo getDatastoreStorageInfo(VsphereDatastore vsphereDatastore, String volumeName,
			CloudProviderNode cloudProvider) {
		String dsName = vsphereDatastore.getName();
		String dsMor = vsphereDatastore.getMor();
		VsphereDatastoreStorage datastoreStorage = new VsphereDatastoreStorage();
		datastoreStorage.setDatastoreName(dsName);
		datastoreStorage.setDatastoreType(VsphereDatastoreStorage.DatastoreType.VMFS);
		DatastoreStorageInfo datastoreStorageInfo = new DatastoreStorageInfo(dsName, dsMor, datastoreStorage);
		VolumeInfo volumeInfo = new VolumeInfo(volumeName);
		volumeInfo.setVadpTargetVolume(true);
		volumeInfo.setMappedHostName(hostMor);

		volumeInfo.setCloudVolume(cloudVolume);

		datastoreStorageInfo.addControllerAndVolume(cloudProvider, volumeInfo);
		datastoreStorageInfo.setProtectableBySnapshot(true);
		return datastoreStorageInfo;
	}

	private SourceVmInfo.DatastoreInfo getDestinationDatastoreInfo(VsphereDatastore vsphereDestDatastore,
			String targetVolumeName) {
		SourceVmInfo.DatastoreInfo destDatastoreInfo = new SourceVmInfo.DatastoreInfo(vsphereDestDatastore.getName(),
				vsphereDestDatastore.getMor());
		destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);
		DatastoreStorageInfo destDatastoreStorageInfo = getDatastoreStorageInfo(vsphereDestDatastore, targetVolumeName,
				cloudProvider);
		destDatastoreStorageInfo.setProtectableBySnapshot(true);
		destDatastoreInfo.setDatastoreStorgaeInfo(destDatastoreStorageInfo);
		// Storing the result on the source datastore is what lets later getTargetDatastore calls
		// return it straight away.
		sourceDatastore.setDestinationDatastore(destDatastoreInfo);
		destDatastoreInfo.setCbtTarget(true);
		return destDatastoreInfo;
	}

	/**
	 * Order matters: the gateway is needed for createTargetVolume, the volume's properties for
	 * mapLun, its id for the LUN search in rescanHbas, and the LUN plus targetDatastoreName for
	 * createVmfsDatastore.
	 */
	private DatastoreInfo createDestinationVolumeAndDatastore() {

		gateway = getStorageGateway(cloudProvider);

		String targetVolumeName = getTargetVolumeName(sourceDatastore);

		long targetVolumeSize = getTargetVolumeSize(sourceDatastore);

		cloudVolume = createTargetVolume(targetVolumeName, targetVolumeSize);

		targetDatastoreName = getTargetDatastoreName(sourceDatastore);

		// Record the datastore mapping for the vadp backup task.
		vadpDestDatastore = getVadpDatastoreDestinationInfo(targetDatastoreName, targetVolumeName);
		// The entry is appended to the shared mapping list before the LUN is attached, so it is
		// already recorded if a later step throws.
		cbtDatastores.add(vadpDestDatastore);

		mapLun(cloudVolume);

		rescanHbas();

		VsphereDatastore vsphereDestDatastore = createVmfsDatastore();

		return getDestinationDatastoreInfo(vsphereDestDatastore, targetVolumeName);
	}

	private DatastoreInfo createDatastoreFromExistingVolume() {
		// Throws when no recorded mapping exists for this source; isVolumeAlreadyCreated checks
		// the same key beforehand.
		vadpDestDatastore = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		if (vadpDestDatastore == null) {
			throw new XSBException("Mapping not found");
		}

		VsphereDatastore vsphereDestDatastore = null;
		vsphereDestDatastore = getDatastoreIfExists(vadpDestDatastore.getDatastoreName());

		targetDatastoreName = vadpDestDatastore.getDatastoreName();
		String targetVolumeName = vadpDestDatastore.getVolumeName();

		cloudVolume = getTargetVolume(targetVolumeName);

		// A null here means the datastore is missing or inaccessible, so the volume is reattached
		// and rescanned. Accessibility is then polled up to ten times, ten seconds apart. A
		// datastore that cannot be found during polling throws out of the loop, since only
		// InterruptedException is caught.
		if (vsphereDestDatastore == null) {
			LogUtil.jobLog(logger, "Target datastore " + vadpDestDatastore.getDatastoreName()
					+ " already exists. Remounting it.");
			mapLun(cloudVolume);

			rescanHbas();
			boolean bAcccessible = false;
			for (int i = 0; i < 10; i++) {
				try {
					vsphereDestDatastore = getDestinationDatastore(targetDatastoreName);
					if (vsphereDestDatastore.getSummary().isAccessible() == true) {
						bAcccessible = true;
						break;
					}
					logger.warn("Datastore " + targetDatastoreName + " is in inaccessible state. Attempt " + i + "/10");
					Thread.sleep(10000);
				} catch (InterruptedException exc) {
				}
			}
			if (bAcccessible == false) {
				throw new XSBException("Unable to access destination datastore " + targetDatastoreName);
			}
		} else {
			LogUtil.jobLogWarn(logger, "Target datastore " + vadpDestDatastore.getDatastoreName()
					+ " already exists. Using it as target");
		}

		DatastoreInfo destDatastoreInfo = new DatastoreInfo(vsphereDestDatastore.getName(),
				vsphereDestDatastore.getMor());
		destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);

		DatastoreStorageInfo destDatastoreStorageInfo = getDatastoreStorageInfo(vsphereDestDatastore,
				vadpDestDatastore.getVolumeName(), cloudProvider);
		destDatastoreStorageInfo.setProtectableBySnapshot(true);
		destDatastoreInfo.setDatastoreStorgaeInfo(destDatastoreStorageInfo);
		sourceDatastore.setDestinationDatastore(destDatastoreInfo);
		destDatastoreInfo.setCbtTarget(true);
		return destDatastoreInfo;
	}

	/**
	 * Returns the datastore only when it is accessible, and null when it is inaccessible. If the
	 * lookup throws, it returns whatever was fetched before the exception: null if the lookup
	 * itself failed.
	 */
	private VsphereDatastore getDatastoreIfExists(String datastoreName) {
		VsphereDatastore vsphereDatastore = null;
		try {
			vsphereDatastore = vsphereHelperClient.getDatastoreByName(vSpehereContext, datastoreName);
			if (vsphereDatastore.getSummary().isAccessible() == true) {
				return vsphereDatastore;
			}
			logger.warn("Datastore " + datastoreName + "already exists in inaccessible state"
					+ ". Trying to make it accessible");
			return null;
		} catch (Exception exc) {
			// hide the exception
			return vsphereDatastore;
		}
	}

	private boolean isVolumeAlreadyCreated() {
		DatastoreDestination ds = cbtDatastoreMappings.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());
		if (ds != null) return true;
		return false;
	}

	@Override
	public List<DatastoreDestination> getDatastoreMapping() {
		return this.cbtDatastores;
	}

	@Override
	public Map<String, Object> getDestinationTarget() {
		return this.destinationTarget;
	}

	@Override
	public List<Object> getDestinationResource() {
		return this.destinationResource;
	}

	/**
	 * Ignores the sub-policy subtype and reports the storage-gateway iSCSI provider every time.
	 */
	@Override
	public String getTargetDatastoreHandlerType(String subPolicySubType) {
		return VadpBackupInfo.StorageProvider.AWS_STORAGEGATEWAY_ISCSI.toString();
	}
}
