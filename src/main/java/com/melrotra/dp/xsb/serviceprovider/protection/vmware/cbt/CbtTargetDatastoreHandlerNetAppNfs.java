/*
 * Provisions and mounts an NFS datastore on NetApp storage to serve as the VMware CBT backup
 * destination for a source datastore. setTargetAndMappingInfo stores the policy's destination
 * target, resources and the caller's existing mapping list, and indexes that list by source
 * primary key. getTargetDatastore then returns a destination already recorded for the host, or
 * mounts the volume named in a recorded mapping, or creates one. Creating one means resolving the
 * NetApp node, the optional vserver and an aggregate, checking quotas, creating and exporting the
 * volume, and mounting it on the ESX host. NetApp sessions live in fields only for one create call
 * and are destroyed in finally blocks.
 */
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
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExportSecurityRuleInfo2;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExportsHostnameInfo;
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
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.DatastoreDestination;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.StorageProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage.DatastoreType;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.NetappVServer;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.vmware.vim25.mo.HostSystem;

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
 * Prototype scope gives each container lookup a new instance, so the per-call fields below are not
 * shared between instances; only the class lock in getTargetDatastore spans instances.
 */
@Component("cbtTargetDatastoreHandlerNetAppNfs")
@Scope("prototype")
public class CbtTargetDatastoreHandlerNetAppNfs implements
		CbtTargetDatastoreHandler {
	/**
	 * Policy destination map; jobHelper reads its resource type ("netapp" or "vserver"), href and
	 * id from it.
	 */
	private Map<String, Object> destinationTarget;
	/**
	 * Resource maps from the policy; only entries of the aggregate resource type are used, as
	 * candidate aggregates in getTargetAggregateInfo.
	 */
	private List<Object> destinationResource;
	/**
	 * The caller's list, kept by reference: new destinations are appended here, so the caller sees
	 * them through getDatastoreMapping(s).
	 */
	private List<DatastoreDestination> cbtDatastores;
	/**
	 * Index of cbtDatastores by source datastore primary key, filled by init and by each new
	 * volume; whether a key is present decides between reuse and creation.
	 */
	private Map<String, DatastoreDestination> cbtDatastoreMappings = new HashMap<>();
	private TaskContext taskContext;

	/**
	 * Set by getTargetNodeInfo; quota checks, aggregate error messages and the mapping's node href
	 * all read it, so it must be resolved first.
	 */
	private NetappNode targetNodeInfo;
	private String subPolicyName;
	private String subPolicyId;
	private ProtectionJobHelper jobHelper;
	private SourceVmInfo.DatastoreInfo sourceDatastore;
	private VsphereProvCtx vSpehereContext;

	/**
	 * Controller-level session; opened at the start of each create path and destroyed and nulled
	 * in its finally block.
	 */
	private NetappSession dstControllerSession;
	/**
	 * Vserver-scoped session, opened only when a vserver was resolved (clustered controllers);
	 * preferred over the controller session for volume and NFS work.
	 */
	private NetappSession dstVServerSession;
	private NetappVserver dstVserver;
	private NetappAggregate dstAggr;
	/**
	 * Volume being created or reused; checkAndResizeDestinationVolume and isReplicationPresent
	 * read it instead of taking it as a parameter.
	 */
	private NetappVolume dstVolume;

	/**
	 * Export path set by mountVolume: "/vol/<volume>" without a vserver, "/<volume>" (the junction
	 * path) with one.
	 */
	private String nfsDestinationPath;
	/**
	 * Address of the NFS interface through which the mount succeeded, set by
	 * mountDatastoreUsingAllAddrs.
	 */
	private String nfsDestinationAddress;

	private SWFPolicyInfo swfPolicyInfo;
	private String hostMor;
	/**
	 * Prefix from jobHelper for the sub-policy, prepended to new volume names; may be null.
	 */
	private String vmCopyVolumePrefix;

	private static final Logger logger = LoggerFactory
			.getLogger(CbtBackupHandler.class);

	/**
	 * When false, autoPickTargetAggregate logs that it selects an aggregate without size checks.
	 */
	@Autowired
	@Value("${protection.protectionprovider.enforcetargetfreespace}")
	private boolean enforceTargetFreeSpace;
	

	/**
	 * Passed with the host MOR to sourceDatastore.getDestinationDatastore when checking for an
	 * already-built destination.
	 */
	@Autowired
	@Value("${protection.protectionprovider.mountvadptargetdatastoreonallhosts}")
	private boolean mountTargetDatastoreOnAllHosts;	
	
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
	 * Must run before getTargetDatastore: init reads the task context to resolve the sub-policy
	 * and jobHelper, and builds the key index.
	 */
	@Override
	public void setTargetAndMappingInfo(Map<String, Object> destinationTarget,
			List<Object> destinationResource,
			List<DatastoreDestination> cbtDatastoreMapping,
			TaskContext taskContext) {
		// If two mappings share a source key, init keeps the later one in the index.
		this.destinationTarget = destinationTarget;
		this.destinationResource = destinationResource;
		this.cbtDatastores = cbtDatastoreMapping;
		this.taskContext = taskContext;
		init();
	}

	/***
	 * Serialized across all handler instances: the flow here (model storage
	 * resources, create volume, create datastore from volume, save
	 * destination info) relies on the shared cbtDatastore mapping, which
	 * isVolumeAlreadyCreated reads.
	 */
	@Override
	public DatastoreInfo getTargetDatastore(SourceVmInfo sourceVm,
			DatastoreInfo sourceDatastore, VsphereProvCtx vSpehereContext) {
		synchronized (CbtTargetDatastoreHandlerNetAppNfs.class) {
			// Both values are kept in fields because the private helpers read them rather than
			// receiving them as arguments.
			this.sourceDatastore = sourceDatastore;
			this.vSpehereContext = vSpehereContext;

			DatastoreInfo destDatastore;
			this.hostMor = sourceVm.getHostMor();

			// A destination already recorded for this host ends the call with no storage work.
			destDatastore = sourceDatastore.getDestinationDatastore(hostMor, this.mountTargetDatastoreOnAllHosts);

			if (destDatastore != null) {
				return destDatastore;
			}

			// The failure flag is set before the attempt and cleared only after it succeeds, so if
			// creation throws it stays set and any later call for the same source datastore fails
			// here at once instead of retrying.
			if (sourceDatastore.isCbtMappingFailed()) {
				throw new XSBException("Destination datastore creation failed");
			}
			sourceDatastore.setCbtMappingFailed(true);
			// A mapping with this source key, loaded by init or made earlier by this instance,
			// means the volume exists and only needs mounting.
			if (isVolumeAlreadyCreated()) {
				destDatastore = createDatastoreFromExistingVolume();
			} else {
				destDatastore = createDestinationVolumeAndDatastore();
			}
			sourceDatastore.setCbtMappingFailed(false);

			// Both paths return a new DatastoreInfo, which is tagged here with the provider and
			// with the host it was mounted on.
			destDatastore.setStorageProvider(StorageProvider.NETAPP_NFS);

			destDatastore.setHostMor(hostMor);
			destDatastore.addToMountedHostMors(hostMor);

			return destDatastore;
		}
	}

	/**
	 * True when cbtDatastoreMappings holds an entry under the source datastore's primary key.
	 */
	private boolean isVolumeAlreadyCreated() {
		DatastoreDestination ds = cbtDatastoreMappings.get(sourceDatastore
				.getVsphereDatastore().getPrimaryKey());
		if (ds != null) {
			return true;
		}
		return false;
	}

	/**
	 * Order matters: the node must be known before the controller session opens, and that session
	 * must exist before getTargetVserverInfo, which asks it whether the controller is clustered.
	 * The mapping is recorded before the mount, so if the mount throws, a later call in this
	 * instance finds it and goes through createDatastoreFromExistingVolume.
	 */
	private DatastoreInfo createDestinationVolumeAndDatastore() {
		try {
			getTargetNodeInfo();

			dstControllerSession = utils.createNetappSession(targetNodeInfo,
					null);

			getTargetVserverInfo();
			if (dstVserver != null) {
				dstVServerSession = utils.createNetappSession(targetNodeInfo,
						dstVserver.getName());
			}

			String targetVolumeName = getTargetVolumeName(sourceDatastore);
			// Source size for the VADP target plus 10%; see getTargetVolumeSize.
			long targetVolumeSize = getTargetVolumeSize(sourceDatastore);

			// dstVolume is normally null here, so this picks among the policy's listed aggregates;
			// none listed leaves dstAggr null for autoProvisionStorage.
			getTargetAggregateInfo(targetVolumeSize);

			checkStorageQuotasNumber();

			autoProvisionStorage(targetVolumeName, targetVolumeSize);

			// Called after autoProvisionStorage, which has set nfsDestinationPath through
			// mountVolume; getVadpDatastoreDestinationInfo stores that path.
			String targetDatastoreName = getTargetDatastoreName(sourceDatastore);

			DatastoreDestination vadpDestDatastore = getVadpDatastoreDestinationInfo(
					targetDatastoreName, targetVolumeName);

			cbtDatastores.add(vadpDestDatastore);
			cbtDatastoreMappings.put(vadpDestDatastore.getSourcePk(),
					vadpDestDatastore);
			// The vserver session is used when present so the NFS addresses are those of the
			// vserver that exports the volume.
			NetappSession session = (dstVServerSession != null) ? dstVServerSession
					: dstControllerSession;
			NetappNetaddr[] netappNfsAddrs = getNfsProtocolAddresses(session);

			VsphereDatastore vsphereDestDatastore = mountDatastoreUsingAllAddrs(
					targetDatastoreName, netappNfsAddrs, nfsDestinationPath);

			// Only known after the mount, since mountDatastoreUsingAllAddrs picks the first
			// address that works.
			vadpDestDatastore.setRemoteHost(this.nfsDestinationAddress);

			DatastoreInfo destDatastoreInfo = getDestinationDatastoreInfo(
					vsphereDestDatastore, targetVolumeName);
			return destDatastoreInfo;
		} finally {
			// Runs on success and on failure; nulling the fields lets the next call open fresh
			// sessions and keeps createDatastoreFromExistingVolume's null check on
			// dstControllerSession correct.
			if (dstControllerSession != null) {
				netappProv.DestroySession(dstControllerSession);
				dstControllerSession = null;
			}
			if (dstVServerSession != null) {
				netappProv.DestroySession(dstVServerSession);
				dstVServerSession = null;
			}
		}
	}

	/**
	 * Builds the persisted mapping record; the vServer name is null for a controller without
	 * vservers, and the remote host is filled in later by the caller.
	 */
	private DatastoreDestination getVadpDatastoreDestinationInfo(
			String targetDatastoreName, String targetVolumeName) {
		DatastoreDestination destDatastore = new DatastoreDestination();
		destDatastore.setSourcePk(sourceDatastore.getVsphereDatastore()
				.getPrimaryKey());
		destDatastore.setDatastoreName(targetDatastoreName);
		destDatastore.setRemotePath(nfsDestinationPath);
		destDatastore.setVolumeName(targetVolumeName);
		String destVServerName = (this.dstVserver == null) ? null
				: this.dstVserver.getName();
		destDatastore.setvServerName(destVServerName);
		destDatastore.setNodeHref(this.targetNodeInfo.getHref());
		destDatastore.setStorageProvider(StorageProvider.NETAPP_NFS);
		return destDatastore;
	}

	/**
	 * Attaches storage details and records the result on the source datastore, so later lookups
	 * for it return this destination.
	 */
	private DatastoreInfo getDestinationDatastoreInfo(
			VsphereDatastore vsphereDestDatastore, String targetVolumeName) {
		DatastoreInfo destDatastoreInfo = new DatastoreInfo(
				vsphereDestDatastore.getName(), vsphereDestDatastore.getMor());
		destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);
		String vServerName = (this.dstVserver == null) ? null
				: this.dstVserver.getName();
		DatastoreStorageInfo destDatastoreStorageInfo = getDatastoreStorageInfo(
				vsphereDestDatastore, nfsDestinationAddress, nfsDestinationPath,
				targetVolumeName, vServerName, this.targetNodeInfo);
		destDatastoreStorageInfo.setProtectableBySnapshot(true);

		destDatastoreInfo.setDatastoreStorgaeInfo(destDatastoreStorageInfo);
		this.sourceDatastore.setDestinationDatastore(destDatastoreInfo);
		destDatastoreInfo.setCbtTarget(true);

		return destDatastoreInfo;
	}

	/**
	 * Recovery path for a mapping whose volume already exists: it reuses a same-named datastore
	 * already mounted on this host, else tries the recorded remote host, else tries every NFS
	 * address, resizing the volume first when it is smaller than the VADP target size.
	 */
	private DatastoreInfo createDatastoreFromExistingVolume() {
		try {
			DatastoreDestination ds = cbtDatastoreMappings
					.get(sourceDatastore.getVsphereDatastore().getPrimaryKey());

			if (ds == null) {
				throw new XSBException("Mapping not found");
			}

			String targetVolumeName = ds.getVolumeName();

			VsphereDatastore vsphereDestDatastore = null;

			// Found only if a datastore with that name exists and is mounted on this host.
			vsphereDestDatastore = getDatastoreIfExists(ds.getDatastoreName());

			if (vsphereDestDatastore != null) {
				LogUtil.jobLogWarn(logger, "Target datastore "
						+ ds.getDatastoreName()
						+ " already exists. Using it as target");
			} else if (ds.getRemoteHost() != null) {
				// A failed mount at the recorded address is logged as a warning, not thrown, so
				// control falls through to the retry over all addresses below.
				try {
					getTargetNodeInfo();

					// Passes zero as the size, since this path makes no new volume.
					checkStorageQuotasSize(0);

					dstControllerSession = utils.createNetappSession(
							targetNodeInfo, null);
					getTargetVserverInfo();
					if (dstVserver != null) {
						dstVServerSession = utils.createNetappSession(
								targetNodeInfo, dstVserver.getName());
					}
					NetappSession session = (dstVServerSession != null) ? dstVServerSession
							: dstControllerSession;
					dstVolume = getTargetVolume(session, targetVolumeName);

					if (dstVolume != null) {
						checkAndResizeDestinationVolume(session);
					}

					vsphereDestDatastore = mountDatastore(
							ds.getDatastoreName(), ds.getRemoteHost(),
							ds.getRemotePath());
				} catch (Exception e) {
					String message = e.getMessage();
					// An exception with no message gets a pointer to the vCenter logs so the
					// warning still says something.
					if (message == null || message.length() == 0) {
						message = "Please check vcenter logs for details";
					}
					LogUtil.jobLogWarn(logger, "Failed to mount datastore: "
							+ ds.getDatastoreName() + " from remote addr: "
							+ ds.getRemoteHost() + ": " + message);
				}
			}

			// If the source datastore is already associated with a
			// destination datastore, use that association.
			DatastoreInfo existingDestination = sourceDatastore
					.getDestinationDatastore();
			// This check comes after any mount above, so a datastore mounted there is not used
			// when the source already has a recorded destination.
			if (existingDestination != null) {
				return existingDestination;
			}

			// Resolved again because the branch above may have been skipped.
			getTargetNodeInfo();
			checkStorageQuotasSize(0);

			if (vsphereDestDatastore == null) {
				// Reuses the controller session if the recorded-host attempt left one open.
				if (dstControllerSession == null) {
					dstControllerSession = utils.createNetappSession(
							targetNodeInfo, null);
				}

				getTargetVserverInfo();
				if (dstVserver != null) {
					dstVServerSession = utils.createNetappSession(
							targetNodeInfo, dstVserver.getName());
				}
				NetappSession session = (dstVServerSession != null) ? dstVServerSession
						: dstControllerSession;
				NetappNetaddr[] netappNfsAddrs = getNfsProtocolAddresses(session);
				dstVolume = getTargetVolume(session, targetVolumeName);

				if (dstVolume != null) {
					checkAndResizeDestinationVolume(session);
				}

				vsphereDestDatastore = mountDatastoreUsingAllAddrs(
						ds.getDatastoreName(), netappNfsAddrs,
						ds.getRemotePath());

				// The address that worked now replaces the recorded one, so the next reuse tries
				// it first.
				ds.setRemoteHost(this.nfsDestinationAddress);
			}

			DatastoreInfo destDatastoreInfo = new DatastoreInfo(
					vsphereDestDatastore.getName(),
					vsphereDestDatastore.getMor());
			destDatastoreInfo.setVsphereDatastore(vsphereDestDatastore);
			// The datastore info carries storage info and is marked as
			// protectable by storage snapshot
			NetappNode destNode = utils.getNetappNode(
					ds.getNodeHref(),
					this.taskContext.getJobsessionContext()
							.getRunAsUserContext());

			DatastoreStorageInfo destDatastoreStorageInfo = getDatastoreStorageInfo(
					vsphereDestDatastore, ds.getRemoteHost(),
					ds.getRemotePath(), ds.getVolumeName(),
					ds.getvServerName(), destNode);
			destDatastoreStorageInfo.setProtectableBySnapshot(true);

			destDatastoreInfo
					.setDatastoreStorgaeInfo(destDatastoreStorageInfo);

			this.sourceDatastore
					.setDestinationDatastore(destDatastoreInfo);
			destDatastoreInfo.setCbtTarget(true);
			return destDatastoreInfo;
		} finally {
			if (dstControllerSession != null) {
				netappProv.DestroySession(dstControllerSession);
				dstControllerSession = null;
			}
			if (dstVServerSession != null) {
				netappProv.DestroySession(dstVServerSession);
				dstVServerSession = null;
			}
		}

	}

	/**
	 * Returns null for a null name or any lookup failure; callers then skip the resize.
	 */
	private NetappVolume getTargetVolume(NetappSession session,
			String volumeName) {
		if (volumeName == null) {
			return null;
		}

		try {
			NetappProvCtx ctx = new NetappProvCtx(session);
			NetappVolume netappVolume = this.netappProv.getVolume(ctx,
					volumeName);

			return netappVolume;
		} catch (Exception e) {
			logger.error(" Failed to get destination volume from staorage."
					+ e.getMessage());
			return null;
		}
	}

	/**
	 * If the destination volume is smaller than the size needed for the VADP
	 * target, try to resize it.
	 */
	private boolean checkAndResizeDestinationVolume(NetappSession session) {
		// The result is true only when a large grow (more than 1 GiB short) was applied; a 1 GiB
		// grow, a skipped resize or a failure returns false.
		boolean isAutogrow = false;

		if (session == null) {
			logger.info("netapp session is nulll........");
			return isAutogrow;
		}
		if (dstVolume == null) {
			logger.info("No Dst storage volume for autogrow :::");
			return isAutogrow;
		}

		boolean isRepPresent = isReplicationPresent(session);
		VsphereDatastore vsphereDatastore = null;
		long autoGrowSize = 0;
		sourceDatastore.getVsphereDatastore().getSummary().getCapacity();
		long expectedVadpTargetSize = sourceDatastore.getSizeForVadpTarget();
		// Example: an expected size of 100 GiB gives 110 GiB here, the target for a large grow.
		long finalVadpTargetSize = (long) (expectedVadpTargetSize * 1.10);
		long destVolSize = dstVolume.getSizeTotal();
		// No resize is needed once the volume reaches the expected size; the extra 10% is only
		// aimed for when growing.
		if (destVolSize >= expectedVadpTargetSize) {
			return isAutogrow;
		}

		// 1 GB
		autoGrowSize = getMultipleOf512(destVolSize + 1073741824L);
		long diffVolSize = expectedVadpTargetSize - destVolSize;

		// More than 1 GiB short jumps straight to the 110% target. Example: 50 GiB against 100 GiB
		// needed gives a diff of 50 GiB, so the volume goes to 110 GiB.
		if (diffVolSize > 1073741824L) {
			autoGrowSize = finalVadpTargetSize;
			autoGrowSize = getMultipleOf512(autoGrowSize);
			isAutogrow = true;
		}

		// Only a large grow on a volume that is a snapmirror source is gated by version: ONTAP 7.x
		// or 8.0/8.1 skips it with a warning, 8.2 and later proceed. The 1 GiB step is not gated.
		if (isRepPresent) {
			if (isAutogrow) {
				if ((session.getOntapGenerationVer() < 8)
						|| (session.getOntapGenerationVer() == 8 && session
								.getOntapMajorVer() < 2)) {
					LogUtil.jobLogWarn(
							logger,
							"Autogrow not supported reason: Netaap does not support automatic resizing for version less than ONTAP 8.2");
					return isAutogrow;
				}
			}
		}

		LogUtil.jobLog(logger, "Increasing the size of the target volume "
				+ this.dstVolume.getName());
		try {
			// Replaced with the re-read volume so its size reflects the resize.
			dstVolume = reSizeDestinationVolume(session, dstVolume.getName(),
					autoGrowSize);
			return isAutogrow;
		} catch (Exception e) {
			logger.error("Storage volume " + this.dstVolume.getName()
					+ " resize failed ." + e.getMessage());
			return false;
		}
	}

	/**
	 * Lists every snapmirror the session can see and matches this volume's name against each
	 * relationship's source volume, ignoring case; entries with no source are skipped.
	 */
	private boolean isReplicationPresent(NetappSession session) {
		NetappProvCtx req = new NetappProvCtx(session);
		NetappSnapmirror[] sms = this.netappProv.getSnapmirrors(req);
		if (this.dstVolume == null) {
			return false;
		}
		for (NetappSnapmirror sm : sms) {
			if (sm != null && sm.getSourceVolume() != null
					&& sm.getSourceVolume().equalsIgnoreCase(this.dstVolume.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The new size goes as a decimal byte string; the volume is read back afterwards.
	 */
	private NetappVolume reSizeDestinationVolume(NetappSession session,
			String dstVolName, long autoGrowSize) {
		NetappProvCtx req = new NetappProvCtx(session);
		this.netappProv.resizeVolume(req, this.dstVolume.getName(),
				String.valueOf(autoGrowSize));
		return this.netappProv.getVolume(req, dstVolName);
	}

	/**
	 * Rounds up to the next multiple of 512. Examples: 1000 gives 1024, 300 gives 512, 1024 stays
	 * 1024, 0 stays 0.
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
	 * Describes the datastore as NFS with one controller and volume pair; the volume name fills
	 * both name arguments of VolumeInfo and the volume is flagged as a VADP target.
	 */
	private DatastoreStorageInfo getDatastoreStorageInfo(
			VsphereDatastore vsphereDatastore, String remoteAddr,
			String remotePath, String volumeName, String vServerName,
			NetappNode targetNode) {
		String dsName = vsphereDatastore.getName();
		String dsMor = vsphereDatastore.getMor();
		VsphereDatastoreStorage datastoreStorage = new VsphereDatastoreStorage();
		datastoreStorage.setDatastoreName(dsName);
		datastoreStorage.setDatastoreType(DatastoreType.NFS);
		datastoreStorage.setRemoteHost(remoteAddr);
		datastoreStorage.setRemotePath(remotePath);
		DatastoreStorageInfo datastoreStorageInfo = new DatastoreStorageInfo(
				dsName, dsMor, datastoreStorage);
		VolumeInfo volumeInfo = new VolumeInfo(volumeName, volumeName,
				vServerName);
		volumeInfo.setVadpTargetVolume(true);
		datastoreStorageInfo.addControllerAndVolume(targetNode, volumeInfo);
		datastoreStorageInfo.setProtectableBySnapshot(true);
		return datastoreStorageInfo;
	}

	/**
	 * Tries the addresses in order and stops at the first successful mount. Per-address errors are
	 * logged only when all fail, and then the source datastore gets an error message and the call
	 * throws.
	 */
	private VsphereDatastore mountDatastoreUsingAllAddrs(String destDSName,
			NetappNetaddr[] remoteAddrs, String remotePath) {
		VsphereDatastore vsphereDatstore = null;
		List<String> errorMessages = new ArrayList<String>();
		for (NetappNetaddr remoteAddr : remoteAddrs) {
			try {
				vsphereDatstore = mountDatastore(destDSName,
						remoteAddr.getAddress(), remotePath);
				this.nfsDestinationAddress = remoteAddr.getAddress();
				break;
			} catch (Exception e) {
				String message = e.getMessage();
				if (message == null || message.length() == 0) {
					message = "Please check vcenter logs for details";
				}
				errorMessages.add("Failed to mount datastore: " + destDSName
						+ " from remote addr:" + remoteAddr.getAddress() + ": "
						+ message);
			}
		}
		if (vsphereDatstore == null) {
			sourceDatastore.appendToLastErrorMessage("Failed to mount destination datastore for VADP backup");
			for (String msg : errorMessages) {
				logger.error(msg);
			}
			throw new XSBException("Failed to mount datastore to esx host");
		}
		return vsphereDatstore;
	}

	/**
	 * Mounts on the single host in hostMor only.
	 */
	private VsphereDatastore mountDatastore(String destDSName,
			String remoteAddr, String remotePath) {
		LogUtil.jobLog(logger, "Mounting target datastore " + destDSName);
		VsphereDatastore vsphereDestDatastore = vsphereHelperClient
				.createNasDatastore(vSpehereContext, this.hostMor, remoteAddr,
						remotePath, destDSName, null);

		return vsphereDestDatastore;
	}

	/**
	 * Any exception, including a failed name lookup, yields null, as does a datastore that exists
	 * but is not mounted on this host; the caller then mounts it.
	 */
	private VsphereDatastore getDatastoreIfExists(String datastoreName) {
		VsphereDatastore vsphereDatastore = null;
		try {
			vsphereDatastore = vsphereHelperClient.getDatastoreByName(
					vSpehereContext, datastoreName);
			HostSystem[] hosts = vsphereHelperClient
					.getDatastoreMountedHosts(vSpehereContext,
							vsphereDatastore.getMor());
			for (HostSystem host : hosts) {
				// Matches on the host's managed object reference value against the stored hostMor
				// string.
				if (host.getMOR().get_value().equals(hostMor)) {
					return vsphereDatastore;
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Same list as getDatastoreMapping.
	 */
	public List<DatastoreDestination> getDatastoreMappings() {
		return this.cbtDatastores;
	}

	private void init() {
		// Storage-workflow policies take the sub-policy from the SWF info's VM copy sub-policy;
		// other jobs take the snapshot sub-policy from the task context.
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext
				.getJobsessionContext())) {
			swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
					.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			subPolicyId = swfPolicyInfo
					.getSubPolicyIdFromSubPolicyName(subPolicyName);
		} else {
			subPolicyName = PolicyUtils.getSnapshotPolicyName(taskContext);
			subPolicyId = PolicyUtils.getSubPolicyId(taskContext);
		}

		// The job helper comes from the job session and is used throughout for resource parsing,
		// quotas and volume options.
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");

		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot()
				.getId();
		vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId,
				subPolicyName, policyId);
		// Indexes the incoming mappings so isVolumeAlreadyCreated can find them by source key.
		for (DatastoreDestination ds : cbtDatastores) {
			cbtDatastoreMappings.put(ds.getSourcePk(), ds);
		}
	}

	/**
	 * Builds "<prefix>_ecx_<uniqueId>_<sourceName>". Example: prefix "P", unique id U and source
	 * "my-ds 1" give "P_ecx_U_my_ds_1". A null prefix gives a leading "_".
	 */
	private String getTargetVolumeName(DatastoreInfo sourceDatastore) {
		Calendar cal = Calendar.getInstance();

		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);
		String prefix = (vmCopyVolumePrefix == null) ? "" : vmCopyVolumePrefix;
		sb.append(prefix).append("_")
				.append("ecx")
				.append("_");
		String targetVolumeUniqueId = ProtectionServiceProviderUtils
				.getVadpTargetVolumeNameUniqueId(StorageTypeForUniquetId.netapp);

		sb.append(targetVolumeUniqueId).append("_");
		sb.append(sourceDatastore.getDatastoreName());

		// Every non-word character becomes "_", and the name is cut to at most 255 characters.
		String s = sb.toString().replaceAll("\\W", "_");
		return s.substring(0, Math.min(s.length(), 255));
	}

	/**
	 * Builds "<source name, max 22 chars>_ecx_<uniqueId>", cut to 42 characters; unlike the volume
	 * name, other characters are kept.
	 */
	private String getTargetDatastoreName(DatastoreInfo sourceDatastore) {
		Calendar cal = Calendar.getInstance();

		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);

		String sourseDatastoreName = sourceDatastore.getDatastoreName();

		// Example: a 30-character source name keeps 22 characters; with "_ecx_" that makes 27,
		// leaving 15 characters for the unique id.
		if (sourseDatastoreName.length() > 22) {
			sourseDatastoreName = sourseDatastoreName.substring(0, 22);
		}

		sb.append(sourseDatastoreName).append("_")
				.append("ecx")
				.append("_");

		String targetDatastoreNameUniqueId = ProtectionServiceProviderUtils
				.getVadpTargetDatatstoreNameUniqueId(StorageTypeForUniquetId.netapp);

		sb.append(targetDatastoreNameUniqueId);

		String s = sb.toString();
		return s.substring(0, Math.min(s.length(), 42));
	}
	

	/**
	 * Adds 10% using integer division. Example: 200,000 bytes gives 220,000.
	 */
	private long getTargetVolumeSize(DatastoreInfo sourceDatastore) {
		long capacity = sourceDatastore.getSizeForVadpTarget();
		return (capacity + (capacity * 10 / 100));
	}

	/**
	 * A "netapp" target gives the node directly; a "vserver" target is looked up first to get its
	 * parent node's href. Any other type leaves targetNodeInfo as it was.
	 */
	private void getTargetNodeInfo() {
		String destinationResType = jobHelper.getResourceType(destinationTarget);
		String destinationHref = jobHelper.getHref(destinationTarget);
		UserContext userId = this.taskContext.getJobsessionContext()
				.getRunAsUserContext();
		if (destinationResType.equals("netapp")) {
			this.targetNodeInfo = utils.getNetappNode(destinationHref, userId);
		} else if (destinationResType.equals("vserver")) {
			NetappVServer netappVServer = utils.getNetappVServer(
					destinationHref, userId);

			this.targetNodeInfo = utils.getNetappNode(
					netappVServer.getNetappNodeHref(), userId);
		}
	}

	/**
	 * Needs dstControllerSession open. Only a clustered controller yields a vserver id; otherwise
	 * dstVserver is left as it was.
	 */
	private void getTargetVserverInfo() {
		String uuid = getTargetVserverId();
		if (uuid != null) {
			NetappProvCtx req = new NetappProvCtx(dstControllerSession);
			dstVserver = netappProv.getVserverById(req, uuid);
		}
	}

	/**
	 * Needs targetNodeInfo already resolved; passes the storage workflow name and sub-policy to
	 * the volume helper's quota-count check.
	 */
	@Override
	public void checkStorageQuotasNumber() {

		String swfName = (String) this.taskContext.getJobsessionContext()
				.getProperty("storageworkflowname");
		String destinationHref = this.targetNodeInfo.getHref();
		NetAppProviderNode netAppNode = utils.getNetappProviderNode(
				destinationHref, taskContext.getJobsessionContext()
						.getRunAsUserContext());
		NetappVolumeHelper netappVolumeHelper = netappVolumeHelperFactory
				.getVolumeHelper(netAppNode, null);
		netappVolumeHelper.ensureQuotaNumber(swfName, this.subPolicyName,
				this.jobHelper);

	}
	
	/**
	 * Same lookups as checkStorageQuotasNumber, but checks the quota for the given size.
	 */
	@Override
	public void checkStorageQuotasSize(long srcVolumeSize) {

		String swfName = (String) this.taskContext.getJobsessionContext()
				.getProperty("storageworkflowname");
		String destinationHref = this.targetNodeInfo.getHref();
		NetAppProviderNode netAppNode = utils.getNetappProviderNode(
				destinationHref, taskContext.getJobsessionContext()
						.getRunAsUserContext());
		NetappVolumeHelper netappVolumeHelper = netappVolumeHelperFactory
				.getVolumeHelper(netAppNode, null);
		netappVolumeHelper.ensureQuotaSize(swfName, this.subPolicyName,
				srcVolumeSize, true, this.jobHelper);

	}

	private String getTargetVserverId() {

		// A clustered controller requires the policy target to be a vserver, whose resource id
		// becomes the vserver UUID; any other target type fails with an invalid-policy error.
		if (dstControllerSession.isCluster()) {
			String destinationResType = jobHelper
					.getResourceType(destinationTarget);
			if (!destinationResType.equals("vserver")) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_INVALID_POLICY_DEFN);
				message += " (destination target for a cluster has to be vserver)";
				throw new InvalidPolicyDefinitionException(message);
			}
			return jobHelper.getResourceId(destinationTarget);
		}
		return null;
	}

	/**
	 * With a known volume its own aggregate is used. Otherwise it picks the listed aggregate with
	 * the most available space; ties keep the first found. Example: A with 10 GB free and B with
	 * 40 GB gives B.
	 */
	private void getTargetAggregateInfo(long targetVolumeSize) {

		NetappProvCtx req = new NetappProvCtx(dstControllerSession);
		if (dstVolume != null) {
			dstAggr = netappProv.getAggregate(req, dstVolume.getAggr());
			printTargetAggrInfo();
			return;
		}

		NetappAggregate[] aggregates = netappProv.getAggregates(req);
		List<String> targAggrs = getTargetAggregateIDs();

		// An empty list leaves dstAggr null, which sends autoProvisionStorage to
		// autoPickTargetAggregate.
		if (targAggrs.size() > 0) {
			for (NetappAggregate aggr : aggregates) {
				if (targAggrs.contains(aggr.getUuid())) {
					double currFreeSpace = aggr.getSizeAvailable();

					if (this.dstAggr == null) {
						this.dstAggr = aggr;
					} else {
						double selectedOne = this.dstAggr.getSizeAvailable();
						if (selectedOne < currFreeSpace) {
							this.dstAggr = aggr;
						}
					}
				}
			}
		}
		printTargetAggrInfo();

	}

	void printTargetAggrInfo() {
		if (this.dstAggr != null) {
			messageSource
					.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.TARGET_AGGR);
			messageSource
					.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.RESOURCE_INFO,
							new Object[] {
									this.dstAggr.getName(),
									this.dstAggr.getHost(),
									"",
									ProtectionServiceProviderUtils
											.formatBytes(this.dstAggr
													.getSizeAvailable().doubleValue()) });
		}

	}

	/**
	 * A null resource list yields an empty list.
	 */
	private List<String> getTargetAggregateIDs() {
		List<String> aggrs = new ArrayList<String>();

		if (destinationResource != null) {
			for (Object destRes : destinationResource) {
				@SuppressWarnings("unchecked")
				String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
				if (resType.equals(ServiceProviderConstants.RESOURCE_TYPE_AGGREAGTE)) {
					aggrs.add(jobHelper.getResourceId((Map<String, Object>) destRes));
				}
			}
		}

		return aggrs;
	}

	/**
	 * If the policy gave no usable aggregate, one is picked automatically; if none exists at all,
	 * an AggregateFreeSpaceError naming the node, volume and size is thrown before any volume is
	 * created.
	 */
	private void autoProvisionStorage(String targetVolumeName,
			long targetVolumeSize) {

		if (dstAggr == null) {
			autoPickTargetAggregate(targetVolumeSize);

			if (dstAggr == null) {
				String msg = messageSource
						.getMessage(
								XSBEnv.getLogLocale(),
								LogMessages.AGGR_ERR_NO_SPACE,
								new Object[] {
										this.targetNodeInfo.getName(),
										targetVolumeName,
										ProtectionServiceProviderUtils
												.formatBytes(targetVolumeSize) });

				throw new AggregateFreeSpaceError(msg);
			}
			LogUtil.jobLog(logger, "No aggregates given for auto provisioing");
		}

		dstVolume = createTargetVolume(targetVolumeName, targetVolumeSize);
	}

	/**
	 * Without a vserver: create, export, enable SIS through the controller session. With one:
	 * create and export through the vserver session, refresh the root load-sharing mirrors through
	 * the controller session, then enable SIS. Any failure, including a SIS error, is rethrown as
	 * NetappVolumeCreatingException.
	 */
	private NetappVolume createTargetVolume(String dstVolName,
			long targetVolumeSize) {
		messageSource
				.getMessage(XSBEnv.getLogLocale(),
						LogMessages.CREATE_TARGET_VOLUME);
		NetappVolume volume = null;
		LogUtil.jobLog(logger, "Creating target volume " + dstVolName);
		try {
			if (dstVserver == null) {
				volume = createSevenModeVolume(dstControllerSession,
						dstVolName, targetVolumeSize);
				// mountVolume creates the NFS export and sets nfsDestinationPath as a side effect.
				mountVolume(dstControllerSession, dstVolName);
				enableSIS(dstControllerSession, dstVolName);

			} else {
				volume = createClusterVolume(dstVServerSession,
						dstVolName, targetVolumeSize);
				mountVolume(dstVServerSession, dstVolName);
				// Runs after the export so the refresh covers the new junction; a failure here is
				// only logged.
				updateRootVolumeLSMirrors(dstControllerSession, dstVserver.getName());
				enableSIS(dstVServerSession, dstVolName);
			}
		} catch (Exception e) {
			logger.info("Exception message:" + e.getClass().getName() + ":" + e.getMessage());
			String message = messageSource
					.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.ERROR_VOLUME_CREATION,
							new Object[] { this.targetNodeInfo.getName(),
									(this.dstVserver == null) ? "" : this.dstVserver.getName(),
									dstVolName, e.getMessage() });
			throw new NetappVolumeCreatingException(message);

		}

		// Not doing any resize at present.
		return volume;
	}
	
	/**
	 * Errors are logged and swallowed, so volume creation carries on even if the mirror update
	 * fails.
	 */
	private void updateRootVolumeLSMirrors(NetappSession netappSession,
			String vServerName) {
		try {
			logger.info("Updating root volume mirrors for " + vServerName);
			NetappProvCtx netappCtx = new NetappProvCtx(netappSession);			
			// timeout of ten minutes
			netappProv.updateRootVolumeLSMirrors(netappCtx, vServerName, 600000);
			logger.info("Updated root volume mirrors for " + vServerName);
		} catch (Exception e) {
			logger.error("Failed to update load sharing mirrors for controller "
					+ netappSession.getHostName() + " and vServer " + vServerName);
		}
		
	}
	

	/**
	 * Considers every aggregate on the controller, or only the vserver's aggregates when that
	 * lookup returns non-null, and keeps the one with the most available space. An empty array
	 * leaves dstAggr null.
	 */
	private void autoPickTargetAggregate(long targetVolumeSize) {
		messageSource
				.getMessage(XSBEnv.getLogLocale(),
						LogMessages.AUTO_PICK_TARGET_AGGR);
		if (enforceTargetFreeSpace == false) {
			logger.info("Selecting target volume without performing size checks");
			targetVolumeSize = 0;
		}

		NetappProvCtx req = new NetappProvCtx(dstControllerSession);
		NetappAggregate[] aggregates = netappProv.getAggregates(req);
		if (this.dstVserver != null) {
			NetappAggregate[] vserverAggregates = netappProv.getAggregatesByVserverId(req, dstVserver.getUuid());
			if (vserverAggregates != null) {
				aggregates = vserverAggregates;
			}
		}

		for (NetappAggregate aggr : aggregates) {
			double currFreeSpace = aggr.getSizeAvailable();

			if (this.dstAggr == null) {
				this.dstAggr = aggr;
			} else {
				double selectedOne = this.dstAggr.getSizeAvailable();
				if (selectedOne < currFreeSpace) {
					this.dstAggr = aggr;
				}
			}
		}
		printTargetAggrInfo();
	}

	/**
	 * Turns on SIS for the new volume; a failure becomes NetappVolumeSetSisException carrying the
	 * node, vserver and volume names.
	 */
	private void enableSIS(NetappSession sess, String dstVolName) {
		NetappProvCtx req = new NetappProvCtx(sess);
		try {
			netappProv.sisEnable(req, dstVolName);
		} catch (Exception e) {
			String message = messageSource
					.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.ERROR_SETTING_SIS,
							new Object[] { this.targetNodeInfo.getName(),
									req.getVserver(), dstVolName,
									e.getMessage() });
			throw new NetappVolumeSetSisException(message);
		}
	}

	/**
	 * Volume on a controller without vservers: no space reservation, unix security style,
	 * automatic snapshots turned off, and snapshot reserve set to zero when the sub-policy asks
	 * for it. The volume is read back at the end.
	 */
	private NetappVolume createSevenModeVolume(NetappSession sess,
			String dstVolName, long destVolSize) {
		NetappProvCtx req = new NetappProvCtx(sess);

		NetappVolumeCreate vol = new NetappVolumeCreate();
		vol.setName(dstVolName);
		vol.setAggregate(dstAggr.getName());
		vol.setSize(destVolSize);
		vol.setSpaceReserve("none");
		logger.info(messageSource
				.getMessage(
						XSBEnv.getLogLocale(),
						LogMessages.VOL_CREATION,
						new Object[] { targetNodeInfo.getName(), "",
								dstVolName, vol.getSize() }));

		netappProv.createVolume(req, vol);
		netappProv.volumeSetSecurityStyle(req, dstVolName, "unix");
		// toggleAutomaticSnapshots acts on the volume set in the context, so the name must be set
		// first.
		req.setVolume(vol.getName());
		netappProv.toggleAutomaticSnapshots(req, false);

		if (jobHelper.getDisableSnapshotReserveOption(subPolicyName)) {
			netappProv.setSnapshotReserve(req, dstVolName, 0);
		}

		return netappProv.getVolume(req, dstVolName);
	}

	/**
	 * Volume in a vserver: the same settings go into the single create request, plus a junction
	 * path of "/<volume>" and a snapshot policy of "none".
	 */
	private NetappVolume createClusterVolume(NetappSession sess,
			String dstVolName, long destVolSize) {
		NetappProvCtx req = new NetappProvCtx(sess);

		NetappVolumeCreate vol = new NetappVolumeCreate();
		vol.setName(dstVolName);
		vol.setAggregate(dstAggr.getName());
		vol.setVolumeSecurityStyle("unix");
		vol.setSize(destVolSize);
		vol.setSpaceReserve("none");
		vol.setJunctionPath("/" + dstVolName);

		if (jobHelper.getDisableSnapshotReserveOption(subPolicyName)) {
			vol.setPercentageSnapshotReserve(0);
		}
		vol.setSnapshotPolicy("none");
		logger.info(messageSource
				.getMessage(
						XSBEnv.getLogLocale(),
						LogMessages.VOL_CREATION,
						new Object[] { targetNodeInfo.getName(),
								req.getVserver(), dstVolName, vol.getSize() }));
		netappProv.createVolume(req, vol);

		req.setVolume(vol.getName());
		return netappProv.getVolume(req, dstVolName);

	}

	/**
	 * Exports the volume read-write with root access to every host. The path depends on mode and
	 * is saved in nfsDestinationPath for the mapping and the mount.
	 */
	private void mountVolume(NetappSession sess, String dstVolName) {
		NetappProvCtx ctx = new NetappProvCtx(sess);
		NetappNfsExport export = new NetappNfsExport();
		if (dstVserver == null) {
			nfsDestinationPath = "/vol/" + dstVolName;
		} else {
			nfsDestinationPath = "/" + dstVolName;
		}
		export.setPathname(nfsDestinationPath);
		NetappNfsExportsHostnameInfo[] all = new NetappNfsExportsHostnameInfo[1];
		all[0] = new NetappNfsExportsHostnameInfo();
		all[0].setAllHosts(true);
		NetappNfsExportSecurityRuleInfo2[] rules = new NetappNfsExportSecurityRuleInfo2[1];
		rules[0] = new NetappNfsExportSecurityRuleInfo2();
		rules[0].setReadWrite(all);
		rules[0].setRoot(all);
		// The anon "0" setting is added only without a vserver.
		if (dstVserver == null)
			rules[0].setAnon("0");
		export.setRules(rules);

		netappProv.createNfsExport(ctx, export);
	}

	/**
	 * Gets the NFS data addresses for the session; null or none records an error on the source
	 * datastore and throws, so the mount loop always has at least one address.
	 */
	private NetappNetaddr[] getNfsProtocolAddresses(NetappSession session) {
		NetappProvCtx ctx = new NetappProvCtx(session);

		NetappNetaddr[] nfsProtocolAddrs = netappProv.getProtocolAddresses(ctx,
				"nfs");

		if (nfsProtocolAddrs == null || nfsProtocolAddrs.length == 0) {
			this.sourceDatastore.appendToLastErrorMessage("Failed to create a target datastore. Failed to get NFS IP addresses from target storage controller");
			throw new XSBException(
					"Failed to get IP addresses for NFS protocol.");
		}

		logger.info("Number of NFS IP Addrs:" + nfsProtocolAddrs.length);
		for (NetappNetaddr addr : nfsProtocolAddrs) {
			logger.info("NFS addr:" + addr.getAddress());
		}

		return nfsProtocolAddrs;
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
	 * The sub-policy subtype is ignored; this handler always reports the NetApp NFS provider.
	 */
	@Override
	public String getTargetDatastoreHandlerType(String subPolicySubType) {
		return  StorageProvider.NETAPP_NFS.toString();
	}
}
