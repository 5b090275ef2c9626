/*
 * Resolves the VMware VVol datastores used by the VMs being backed up to the storage servers and
 * virtual volumes behind them, and records each match on the datastore's DatastoreStorageInfo.
 * resolveDatastoreStorages is the only public entry point. It picks out the VVol datastores and
 * loads the registered storage servers for the sub-policy subtype. It then connects to each
 * vCenter to collect, for each VM, the VVol IDs of its config file and disks, grouped by datastore
 * MOR. Resolution first uses volumes cataloged by a previous run of the job; if any VM is still
 * unresolved, it clears the datastores and resolves every VM again from live storage data, with a
 * Guava table caching virtual volumes by server and VVol ID across both passes.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.provider.service.StorageProviderService;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.VsphereNode;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection a new instance, so the VVol cache, the storage ID map and
 * the other per-call fields start empty for each use; nothing clears them between two calls on the
 * same instance.
 */
@Component
@Scope("prototype")
public class VVolDatastoreResolverCommonStorage {
	private static final Logger logger = LoggerFactory.getLogger(VmfsDatastoreResolverCommonStorage.class);

	/**
	 * Separator placed between volume descriptions in the resolved-VM log line, giving text such
	 * as "v1 on controller A ,v2 on controller B".
	 */
	private static final String MESSAGE_SEPARATOR = " ,";

	private TaskStatusUpdater statusUpdater;
	private TaskContext taskContext;
	private UserContext userId;

	/**
	 * Cache of virtual volumes keyed by server and VVol ID; the catalog pass fills it one server
	 * at a time on first use, the live pass fills it for all servers, and column lookups then find
	 * which server holds a given VVol.
	 */
	private Table<StorageServer, String, StorageVolume> storageServersAndVVols = HashBasedTable.create(); // row (storageServer), column(VVolid)

	/**
	 * Assigned on entry; findVmsWithVVol iterates this field rather than its own parameter, so it
	 * must be set before that call.
	 */
	private Map<String/* vSphere URL*/, Set<SourceVmInfo>> vmsToResolve;
	private ProtectionJobHelper protectionJobHelper;

	/**
	 * When true, volumes with a LUN reported as IA-mounted are left off the datastores and VMs.
	 */
	private boolean skipIAMountDS;

	@Autowired
    private StorageProviderService storageFactory;

	@Autowired
	private ProtectionUtils protectionUtils;

	@Autowired
	private VmwareNetappProtectionProviderUtils utils;

	@Autowired
	private VsphereClient vsphereClient;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private MessageUtils messageUtils;

	/**
	 * Working record for one VM: vVolMap groups its VVol IDs by datastore MOR,
	 * controllerAndVolumes collects every server and volume match added for it, and resolved is
	 * set only when a pass has handled all of its VVols.
	 */
	private class VmWithVVol {
		boolean resolved;
		String name;
		Map<String/* DS MOR*/, Set<String/* VVol ID*/>> vVolMap;
		private List<DatastoreStorageInfo.StorageControllerAndVolume> controllerAndVolumes;

		public VmWithVVol(String name) {
			this.name = name;
			this.vVolMap = new HashMap<String, Set<String>>();
			this.controllerAndVolumes = new ArrayList<DatastoreStorageInfo.StorageControllerAndVolume>();
		}

        public boolean isResolved() {
            return resolved;
        }

        public void setResolved(boolean resolved) {
            this.resolved = resolved;
        }

        public String getName() {
            return name;
        }

        public Map<String, Set<String>> getvVolMap() {
            return vVolMap;
        }

        public List<DatastoreStorageInfo.StorageControllerAndVolume> getControllerAndVolumes() {
            return controllerAndVolumes;
        }

        public void addControllerAndVolume(DatastoreStorageInfo.StorageControllerAndVolume scAndVol) {
            controllerAndVolumes.add(scAndVol);
        }
	}

    /**
     * Maps the storage server ID stored in catalog entries to the registered server; filled before
     * the catalog pass, and a later server with the same ID replaces an earlier one.
     */
    private Map<String /* storage Id from catalog */, StorageServer> storageIdToStorageServerMap = new HashMap<>();

    /**
     * Reads the helper from the job session, so taskContext must already be assigned.
     */
    private void getProtectionJobHelper() {
        protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
    }

    /**
     * Runs discovery, the catalog pass, the live pass and the logging in that order. It returns
     * early, leaving every datastore untouched, when no VVol datastore is found, no storage server
     * of the subtype is registered, or no VM uses a VVol datastore. The consistency-group property
     * is set on the job session only when at least one datastore ends up resolved.
     */
    public void resolveDatastoreStorages(Map<String /*DS Name*/, List<DatastoreStorageInfo>> datastoreStorages,
                                         TaskContext taskContext,
                                         Map<String/* vSphere URL*/, Set<SourceVmInfo>> vmsToBackup,
                                         UserContext userId,
                                         String subPolicyType,
                                         String subPolicyName,
                                         String subPolicySubType) {
        this.taskContext = taskContext;
        vmsToResolve = vmsToBackup;
        this.userId = userId;
        statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext().getProperty("STATUS_UPDATER");
        // The status updater must be handed to messageUtils before any begin or end message is
        // sent.
        messageUtils.setStatusUpdater(statusUpdater);
        getProtectionJobHelper();

        List<DatastoreStorageInfo> vVolDatastoreInfos = findVVolDatastores(datastoreStorages, subPolicySubType);
        if (vVolDatastoreInfos.size() == 0) {
            return;
        }

        // Keyed by MOR; looking up a VM's datastore MOR returns null for any non-VVol datastore,
        // which is how findVmsWithVVol filters them out.
        Map<String/* DatastoreMOR */, DatastoreStorageInfo> dsMap = new HashMap<String, DatastoreStorageInfo>();
        for (DatastoreStorageInfo datastoreStorageInfo : vVolDatastoreInfos) {
            dsMap.put(datastoreStorageInfo.getDatastoreMOR(), datastoreStorageInfo);
        }

        StorageServer[] storageServers = getStorageServers(subPolicySubType);
        // getStorageServers returns null when the session or query throws, so both null and empty
        // are checked here.
        if (storageServers == null || storageServers.length == 0) {
            logger.error("There are no storage controllers registered of type " + subPolicySubType.toLowerCase());
            return;
        }
        for (StorageServer storageServer : storageServers) {
            storageIdToStorageServerMap.put(storageServer.getStorageId(), storageServer);
        }

        // Also fetches each VM from vCenter and downloads its config files; VMs that fail there
        // are missing from the list and are never resolved or reported.
        List<VmWithVVol> vmsWithVVol = findVmsWithVVol(vmsToBackup, dsMap);
        if (vmsWithVVol.isEmpty()) {
            return;
        }
        messageUtils.resolveVVolDatastoresBeginMessages(subPolicySubType);
        // The skip flag must be set before either pass, because addControllerAndVirtualVolume
        // reads it for every volume.
        skipIAMountDS = PolicyUtils.isSkipIAMounts(protectionJobHelper, subPolicyName);

        // The live pass returns at once if the catalog pass left every VM resolved.
        resolveDatastoresUsingCatalog(dsMap, vmsWithVVol, subPolicyType, subPolicyName, subPolicySubType);
        resolveDatastoresUsingLiveInfo(dsMap, vmsWithVVol, subPolicyType, subPolicyName, subPolicySubType);

        printResolutionDetails(vmsWithVVol);
        // Counts over all VVol datastores, including ones no VM in this job uses; those stay
        // unresolved.
        int total = findResolvedDatastoresCount(vVolDatastoreInfos);
        if (total > 0) {
            taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VM_ROTECTECTION_CONSISTENCY_GROUP_REQUIRED", true);
        }
        messageUtils.resolveVVolDatastoresEndMessages(subPolicySubType, total);
    }

    /**
     * For each VM, maps every VVol ID to the volume cataloged by the previous run, then to a
     * registered server and its volume. A VM is marked resolved only if all of its VVols matched;
     * the first miss (no catalog entry, unknown server or failed volume lookup) stops that VM, but
     * volumes already attached for it stay on the datastores. An exception for one VM is logged
     * and the next VM is tried, while a failure to read the catalog ends the pass.
     */
    private void resolveDatastoresUsingCatalog(Map<String/* DatastoreMOR */, DatastoreStorageInfo> dsMap,
                                               List<VmWithVVol> vmsWithVVol,
                                               String subPolicyType,
                                               String subPolicyName,
                                               String subPolicySubType) {
        try {
            ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
            List<StorageCatalogVolume> storageVolumes = catalogProviderContext.getStorageVolumesFromPreviousRun(taskContext.getJobsessionContext().getJobId());
            if (storageVolumes == null || storageVolumes.size() == 0) {
                logger.info("No storage volumes from previous job instances.");
                return;
            }

            // Catalog entries without a VVol ID are dropped; when two entries share an ID, the
            // later one in the list wins.
            Map<String /*VVol ID*/, StorageCatalogVolume> vVolIdToVolumeMap = new HashMap<>();
            for (StorageCatalogVolume storageVolume : storageVolumes) {
                String vVolId = storageVolume.getVVolId();
                if (vVolId != null) {
                    vVolIdToVolumeMap.put(vVolId, storageVolume);
                }
            }

            for (VmWithVVol vm : vmsWithVVol) {
                try {
                    boolean hasError = false;
                    // hasError breaks out of the inner loop and then this loop, so the remaining
                    // datastores of a failed VM are not visited.
                    for (Map.Entry<String/* DatastoreMOR*/, Set<String/* VVOl ID*/>> vVolDsEntry : vm.getvVolMap().entrySet()) {
                        String dsMor = vVolDsEntry.getKey();
                        DatastoreStorageInfo ds = dsMap.get(dsMor);
                        for (String vVolId : vVolDsEntry.getValue()) {
                            StorageCatalogVolume cataVol = vVolIdToVolumeMap.get(vVolId);
                            if (cataVol == null) {
                                hasError = true;
                                break;
                            }

                            String storageId = cataVol.getStorageServerId();
                            // A server that is in the catalog but no longer registered for this
                            // subtype fails the VM.
                            StorageServer storageServer = storageIdToStorageServerMap.get(storageId);
                            if (storageServer == null) {
                                logger.error("Failed to get a storage server for id:" + storageId);
                                hasError = true;
                                break;
                            }
                            // Load and cache all virtual volumes of the server on first use;
                            // a volume missing from the cache is fetched by its primary key.
                            Map<String, StorageVolume> volMap;
                            if (storageServersAndVVols.containsRow(storageServer)) {
                                volMap = storageServersAndVVols.row(storageServer);
                            } else {
                                // An empty list adds no row, so this server is listed again on its
                                // next use; an exception here reaches the per-VM handler and
                                // leaves the VM unresolved.
                                List<StorageVolume> vVols = storageServer.getVirtualVolumes();
                                for (StorageVolume vVol : vVols) {
                                    storageServersAndVVols.put(storageServer, vVol.getVVolId(), vVol);
                                }
                                volMap = storageServersAndVVols.row(storageServer);
                            }
                            StorageVolume storageVolume = null;
                            try {
                                storageVolume = volMap.get(vVolId);
                                if(storageVolume == null) {
                                    storageVolume = storageServer.getVolume(cataVol.getPrimaryKey());
                                }
                            } catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
                                logger.error("Failed to find a storage virtual volume with id:" + vVolId);
                                hasError = true;
                                break;
                            }

                            // A null result means the volume was skipped as IA-mounted; the VVol
                            // still counts as handled, so the VM can still be resolved.
                            DatastoreStorageInfo.StorageControllerAndVolume scAndVolume = addControllerAndVirtualVolume(ds, storageServer, storageVolume);
                            if (scAndVolume != null) {
                                vm.addControllerAndVolume(scAndVolume);
                            }
                        }
                        if (hasError) {
                            break;
                        }
                    }
                    if (!hasError) {
                    	vm.setResolved(true);
                        LogUtil.jobLog(logger, "VM " + vm.getName() + " is resolved using cataloged data from previous backup");
                    }
                } catch (Exception e) {
                    logger.warn("Failed to resolve vvols of vm {} using cataloged data from previous jobs.", vm.getName());
                    logger.info(e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            LogUtil.jobLogError(logger, "Failed to resolve datastores using cataloged data from previous jobs", e);
        }

        // A datastore is marked resolved, with the sub-policy details, as soon as any controller
        // and volume was attached to it, even if some of its VMs failed.
        for (DatastoreStorageInfo dsInfo : dsMap.values()) {
            if (dsInfo.getControllerAndVolumes().isEmpty()) {
                continue;
            }
            dsInfo.setResolved(true);
            dsInfo.setSubPolicyName(subPolicyName);
            dsInfo.setSubPolicyType(subPolicyType);
            dsInfo.setSubPolicySubType(subPolicySubType);
        }
    }

    /**
     * Runs only when the catalog pass left some VM unresolved. It then discards all datastore
     * matches, including those from catalog-resolved VMs, and resolves every VM again against the
     * volumes currently listed on the storage servers. A VM whose VVol is on no listed server
     * throws from the lookup and is logged; its resolved flag stays as the catalog pass left it.
     */
    private void resolveDatastoresUsingLiveInfo(Map<String/* DatastoreMOR */, DatastoreStorageInfo> dsMap,
                                                List<VmWithVVol> vmsWithVVol,
            String subPolicyType, String subPolicyName, String subPolicySubType) {
        if (isAllVmsResolved(vmsWithVVol)) {
            return;
        }
        for (DatastoreStorageInfo datastoreStorageInfo : dsMap.values()) {
            // Clearing is needed because a VM that failed in the catalog pass can leave some of
            // its volumes attached to datastores.
            datastoreStorageInfo.removeAllControllerAndVolume();
            datastoreStorageInfo.removeAllDiskStorageMap();
        }

        // If no session or no servers can be obtained, the cache stays as the catalog pass left
        // it, and lookups of VVols not in it fail.
        getStorageServersAndVirutalVolumes(subPolicySubType);

        for (VmWithVVol vm : vmsWithVVol) {
            try {
                for (Map.Entry<String/* DatastoreMOR*/, Set<String/* VVOl ID*/>> vVolDsEntry : vm.getvVolMap().entrySet()) {
                    String dsMor = vVolDsEntry.getKey();
                    DatastoreStorageInfo ds = dsMap.get(dsMor);
                    for (String vVolId : vVolDsEntry.getValue()) {
                        // Throws when no cached server holds vVolId, which ends this VM's attempt
                        // in the catch below.
                        DatastoreStorageInfo.StorageControllerAndVolume scAndVolume = addControllerAndVirtualVolume(ds, vVolId);
                        if (scAndVolume != null) {
                            vm.addControllerAndVolume(scAndVolume);
                        }
                    }
                }
                // Reached only if every VVol of the VM was found, including those skipped as
                // IA-mounted.
                vm.setResolved(true);
                LogUtil.jobLog(logger, "VM " + vm.getName() + " is resolved using live data from storage");
            } catch (Exception e) {
                logger.warn("Failed to resolve vvols of vm {}. {}", vm.getName(), e.getMessage());
                logger.info(e.getMessage(), e);
            }
        }

        for (DatastoreStorageInfo dsInfo : dsMap.values()) {
            if (dsInfo.getControllerAndVolumes().isEmpty()) {
                continue;
            }
            dsInfo.setResolved(true);
            dsInfo.setSubPolicyName(subPolicyName);
            dsInfo.setSubPolicyType(subPolicyType);
            dsInfo.setSubPolicySubType(subPolicySubType);
        }
    }

    /**
     * Finds the server holding vVolId through the table column. If several servers report the same
     * ID, the one picked depends on the table's undefined iteration order; if none does, next()
     * throws NoSuchElementException to the caller.
     */
    private DatastoreStorageInfo.StorageControllerAndVolume addControllerAndVirtualVolume(DatastoreStorageInfo ds,
                                                                                          String vVolId) {
        Map.Entry<StorageServer, StorageVolume> configServerAndVolume = storageServersAndVVols.column(vVolId).entrySet().iterator().next();
        StorageServer server = configServerAndVolume.getKey();
        StorageVolume volume = configServerAndVolume.getValue();

        return addControllerAndVirtualVolume(ds, server, volume);
    }

    /**
     * Wraps the volume in a VolumeInfo, attaches it with its server to the datastore, and returns
     * the pair so the caller can also record it on the VM. With skipIAMountDS set, it returns null
     * as soon as any of the volume's LUNs has an IA-mounted NAA ID.
     */
    private DatastoreStorageInfo.StorageControllerAndVolume addControllerAndVirtualVolume(DatastoreStorageInfo ds,
                                                                                          StorageServer server,
                                                                                          StorageVolume volume) {
        if (skipIAMountDS) {
            try {
                for (StorageLun storageLun : volume.getLuns()) {
                    boolean isIAMounted = protectionUtils.isIAMounted(taskContext, storageLun.getNaaId());
                    if (isIAMounted) {
                        return null;
                    }
                }
            } catch (Exception e) {}
        }

        VolumeInfo volumeInfo = new VolumeInfo(volume.getName());
        volumeInfo.setStorageVolume(volume);

        return ds.addControllerAndVolume(server, volumeInfo);
    }

    /**
     * Opens a new storage session and caches each server's virtual volumes by VVol ID, replacing
     * entries with the same server and ID. A server whose listing throws or is empty adds nothing.
     */
    private void getStorageServersAndVirutalVolumes(String subPolicySubType) {
        StorageServer[] storageServers = null;
        StorageSession session = null;
        try {
            session = storageFactory.createSession();
            storageServers = session.getStorageServers(subPolicySubType);
        } catch (Exception e) {
            logger.error("Failed to get " + subPolicySubType + " storages:" + e.getLocalizedMessage());
        }
        if (storageServers == null || storageServers.length == 0) {
            logger.error("There are no " + subPolicySubType + " storage controllers registered...");
            return;
        }

        for (StorageServer storageServer : storageServers) {
            List<StorageVolume> vVols = null;
            try {
                vVols = storageServer.getVirtualVolumes();
            } catch (Exception e) {
                logger.warn("Failed to get virual volumes on {} storage {}", subPolicySubType, storageServer.getName());
                logger.info(e.getMessage(), e);
            }
            if (vVols == null || vVols.isEmpty()) {
                continue;
            }

            for (StorageVolume vol : vVols) {
                storageServersAndVVols.put(storageServer, vol.getVVolId(), vol);
            }
        }
    }

    /**
     * Returns true for an empty list as well.
     */
    private boolean isAllVmsResolved(List<VmWithVVol> vmsWithVVol) {
        for (VmWithVVol vm : vmsWithVVol) {
            if (!vm.isResolved()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null, not an empty array, when creating the session or querying it throws; the
     * subtype is lowercased before the query.
     */
    private StorageServer[] getStorageServers(String subPolicySubType) {
        StorageSession session = null;
        StorageServer[] storageServers = null;
        try {
            session = storageFactory.createSession();
            storageServers = session.getStorageServers(subPolicySubType.toLowerCase());
        } catch (Exception e) {
            logger.error("Failed to get storages:" + e.getLocalizedMessage());
        }

        return storageServers;
    }

    /**
     * Flattens the name-keyed lists and keeps the entries whose datastore type is VVOL; a
     * datastore listed under two names is returned twice.
     */
    private List<DatastoreStorageInfo> findVVolDatastores(Map<String, List<DatastoreStorageInfo>> datastoreStorages, String subPolicySubType) {
        List<DatastoreStorageInfo> vmfsDatastoreInfos = new ArrayList<DatastoreStorageInfo>();
        for (Map.Entry<String /*DS Name*/, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoreStorages.entrySet()) {
            for (DatastoreStorageInfo datastoreStorageInfo : datastoresStoragesEntry.getValue()) {
                VsphereDatastoreStorage dsStorage = datastoreStorageInfo.getDatastoreStorage();
                if (dsStorage.getDatastoreType() == VsphereDatastoreStorage.DatastoreType.VVOL) {
                    List<VsphereDatastoreStorage.VasaArray> arrays = dsStorage.getVasaArrays();
                    for (VsphereDatastoreStorage.VasaArray array : arrays) {
						String storageVendor = array.getVendor();
						if(storageVendor == null) {
							continue;
						}
						if(compareSubtypeandVendor(storageVendor.trim(), subPolicySubType) == false) {
                    		continue;
                    	} 
						
					}
                    vmfsDatastoreInfos.add(datastoreStorageInfo);
                    
                }
            }
        }
        return vmfsDatastoreInfos;

    }
    /**
     * Outside the prefix branch, the match is case-insensitive and the subtype must contain the
     * vendor. For example, vendor "Xyz" matches subtype "xyz-vvol" but not subtype "xy"; the
     * caller trims the vendor first.
     */
    private boolean compareSubtypeandVendor(String vendor, String subtype) {
    	// Subtypes starting with "8cd1" are matched against the vendor name "PURE"
    	if(subtype.startsWith("8cd1")) {
    		return vendor.toUpperCase().contains("PURE");
    	} else {
    		return subtype.toUpperCase().contains(vendor.toUpperCase());
    	}
    }
    /**
     * Connects once to each vCenter and walks its VMs, keeping only those with at least one
     * datastore in dsMap. For each kept VM it fetches the vSphere VM and records the config-file
     * VVol and each disk VVol under their datastore MORs. It also stores the downloaded .vmx and
     * extended config contents, Base64-encoded, on the VM object. A failure for one VM logs a
     * warning and leaves that VM out of the result.
     */
    private List<VmWithVVol> findVmsWithVVol(Map<String/* vSphere url*/, Set<SourceVmInfo>> vmsToBackup,
                                              Map<String/* DatastoreMOR */, DatastoreStorageInfo> dsMap) {
        // Splits a datastore path such as "[ds1] vm1/vm1.vmx" into group 1 "ds1" and group 2 "
        // vm1/vm1.vmx"; the leading space is trimmed before the vmx download.
        Pattern vmxPattern = Pattern.compile("\\[([^\\]]+)\\](.+)");

        List<VmWithVVol> vmList = new ArrayList<VmWithVVol>();
        for (Map.Entry<String/* vSphere url*/, Set<SourceVmInfo>> vCenterVms : vmsToResolve.entrySet()) {
            String vSphereURL = vCenterVms.getKey();
            VsphereNode vsphereNode = utils.getVsphereNode(vSphereURL, userId);

            VsphereSession vSphereSession = utils.connectVcenter(vsphereNode);
            try {
                VsphereProvCtx vSpehereContext = new VsphereProvCtx(vSphereSession);
                Set<SourceVmInfo> vms = vCenterVms.getValue();
                Iterator<SourceVmInfo> vmIter = vms.iterator();
                while (vmIter.hasNext()) {
                    SourceVmInfo vm = vmIter.next();

                    List<SourceVmInfo.DatastoreInfo> dsList = vm.getDatastores();

                    // Keyed by datastore name, because the vmx path and the disk records give
                    // names rather than MORs.
                    Map<String /*DS Name*/, DatastoreStorageInfo> vmDsMap = new HashMap<String, DatastoreStorageInfo>();
                    for (SourceVmInfo.DatastoreInfo vmDs : dsList) {
                        DatastoreStorageInfo dsInfo = dsMap.get(vmDs.getDatastoreMOR());
                        if (dsInfo != null) {
                            vmDsMap.put(vmDs.getDatastoreName(), dsInfo);
                        }
                    }
                    if (vmDsMap.isEmpty()) {
                        continue;
                    }

                    try {
                        // The fetched VM is stored on the SourceVmInfo before any later step can
                        // fail, so it stays set even if this VM is then dropped.
                        VsphereVM vsphereVM = vsphereClient.getVM(vSpehereContext, null, vm.getUuid(), null);
                        vm.setVsphereVM(vsphereVM);

                        VmWithVVol vmWithVVol = new VmWithVVol(vm.getName());
                        Map<String/* DS MOR*/, Set<String/* VVol ID*/>> vVolMap = vmWithVVol.getvVolMap();

                        String vmPathName = vsphereVM.getConfig().getVmPathName();
                        Matcher matcher = vmxPattern.matcher(vmPathName);
                        if (matcher.matches()) {
                            String configDsName = matcher.group(1);
                            // If the config file is on a datastore missing from vmDsMap, get
                            // returns null and the resulting NullPointerException drops the VM
                            // through the catch below.
                            String dsMor = vmDsMap.get(configDsName).getDatastoreMOR();
                            String configVVolId = vsphereVM.getConfigVVolId();
                            // Without a config VVol ID, neither the vmx nor the extended config
                            // file is downloaded, and only disk VVols are recorded.
                            if (configVVolId != null) {
                                Set<String> dsVolSet = vVolMap.get(dsMor);
                                if (dsVolSet == null) {
                                    dsVolSet = new HashSet<String>();
                                    vVolMap.put(dsMor, dsVolSet);
                                }
                                dsVolSet.add(configVVolId);

                                String hostName = vsphereVM.getEsxHostName();
                                String filePath = matcher.group(2).trim();
                                byte[] vmxData = vsphereClient.downloadDatastoreFile(vSpehereContext, hostName, configDsName, filePath);
                                vsphereVM.setVmxData(Base64.encodeBase64String(vmxData));

                                String vmxfPath = null;
                                // The first file of type extendedConfig is used; its path has the
                                // same bracketed datastore form as the vmx path.
                                for (VirtualMachineFileLayoutExFileInfo file : vsphereVM.getFiles()) {
                                    if (file.type.equalsIgnoreCase("extendedConfig")) {
                                        vmxfPath = file.name;
                                        break;
                                    }
                                }
                                // The file layout is cleared once searched, so it is not kept on
                                // the VM object.
                                vsphereVM.setFiles(null);

                                if (vmxfPath != null) {
                                    matcher = vmxPattern.matcher(vmxfPath);
                                    if (matcher.matches()) {
                                        byte[] vmxfData = vsphereClient.downloadDatastoreFile(vSpehereContext, hostName, matcher.group(1), matcher.group(2));
                                        vsphereVM.setVmxfData(Base64.encodeBase64String(vmxfData));
                                    }
                                }
                            }
                        }

                        // Only disks with a VVol ID are recorded, and a disk on a datastore
                        // missing from vmDsMap drops the VM in the same way as the config file;
                        // the sets remove repeated IDs.
                        for (VsphereVDisk vdisk : vm.getVirtualDisks()) {
                            String vVolId = vdisk.getvVolId();
                            if (vVolId != null) {
                                String dsName = vdisk.getDataStore();
                                String dsMor = vmDsMap.get(dsName).getDatastoreMOR();
                                Set<String> dsVolSet = vVolMap.get(dsMor);
                                if (dsVolSet == null) {
                                    dsVolSet = new HashSet<String>();
                                    vVolMap.put(dsMor, dsVolSet);
                                }
                                dsVolSet.add(vVolId);
                            }
                        }
                        vmList.add(vmWithVVol);
                    } catch (Exception e) {
                        logger.warn("Failed to resolve vvols of vm {}. {}", vm.getName(), e.getMessage());
                        logger.info(e.getMessage(), e);

                    }
                }
            } finally {
                // Runs once for each vCenter, after all of its VMs have been processed.
                vsphereClient.DestroySession(vSphereSession);
            }
        }
        return vmList;
    }

    /**
     * For each resolved VM, logs one job line listing every volume and its controller; each
     * unresolved VM gets an error line instead. A resolved VM whose volumes were all skipped as
     * IA-mounted is logged with an empty list.
     */
    private void printResolutionDetails(List<VmWithVVol> vms) {
        for (VmWithVVol vm : vms) {
            String message;
            if (vm.isResolved()) {
                StringBuilder completeMessage = new StringBuilder();

                List<DatastoreStorageInfo.StorageControllerAndVolume> scAndVolumes = vm.getControllerAndVolumes();
                for (DatastoreStorageInfo.StorageControllerAndVolume scAndVolume : scAndVolumes) {
                    message = scAndVolume.getVolumeInfo().getName() + " on controller " + scAndVolume.getServerName();
                    if (completeMessage.length() > 0) {
                        completeMessage.append(MESSAGE_SEPARATOR);
                    }
                    completeMessage.append(message);
                }

                /**
                * Logs message with varaible names in it
                * Vsphere VM Name and corresponding controller name are replaced
                */
                message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.INFO_VVOL_DATASTORE_RESOLVED,
                        new Object[]{vm.getName(), completeMessage.toString()});
                LogUtil.jobLog(logger,message);
            } else {
                /**
                * Logs message with varaible names in it. Vsphere VM Name is replaced
                */
                message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.ERROR_VVOL_DATASTORE_RESOLUTION,
                        new Object[]{vm.getName()});
                logger.error(message);
            }
        }
    }

    /**
     * Counts the datastores that either pass flagged as resolved; the caller treats zero as
     * nothing resolved.
     */
    private int findResolvedDatastoresCount(List<DatastoreStorageInfo> vmfsDatastoreInfos) {
        int count = 0;
        for (DatastoreStorageInfo dsStorageInfo : vmfsDatastoreInfos) {
            if (dsStorageInfo.isResolved()) {
                ++count;
            }
        }
        return count;
    }
}
