/*
 * Maps the LUNs of production volumes back to their hosts during a recovery, handling one VMFS
 * group per run. run picks the next VMFS group whose production volumes were dismounted and locks
 * that group's VMFS datastores on each ESX host and its cluster peers. It then walks every backed
 * volume's snapshots, host by host, and calls the snapshot-level mapLun. That method chooses
 * either the LUNs that have raw-LUN records or all of the volume's LUNs, and hands them to the
 * volume-level mapLun, which brings each LUN online and maps it on the host's storage host. The
 * context and status-manager fields are set at the start of run, and every helper reads them.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.resourcelocker.ResourceLock;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the per-run fields below are not shared
 * between job steps.
 */
@Component("prodMapLunStep")
@Scope("prototype")
public class ProdMapLunStep extends VMwareNetAppJobStep {

    private static final Logger logger = LoggerFactory.getLogger(ProdMapLunStep.class);

    /**
     * Assigned in run, together with jc, sc and recoveryStepStatusMsgMgr; the private helpers
     * dereference these fields, so they can only be called from within run.
     */
    private VMwareNetAppJobContext vnajc;

    private JobsessionContext jc;

    private StorageContext sc;

    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_PROD_MAPLUN;
    }

    /**
     * Builds a localized, comma-joined label list from the host's FC and iSCSI flags; a host with
     * both flags set yields two labels, in the order FC then iSCSI.
     */
    public String getProtocols(StorageHost storageHost) {
        List<String> protocols = new ArrayList<>();

        if (storageHost.isFc()) {
            protocols.add(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FC));
        }
        if (storageHost.isIcsi()) {
            protocols.add(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ISSCI));
        }

        return Util.createCommaSeperatedList(protocols);
    }

    /**
     * Returns false without touching any LUN when the host has no storage host for the volume's
     * storage server and server group, so the caller does not count that host. Otherwise it
     * handles the LUNs in array order and returns true; an exception from online or map stops the
     * loop and propagates, leaving later LUNs unhandled.
     */
    private boolean mapLun(Host host, StorageVolume volume, StorageLun[] luns)
            throws StorageConnectionException, StorageLunOnlineException, StorageHostLunMapException {
        StorageHost storageHost = host.getStorageHost(sc, volume.getStorageServerKey(), volume.getServerGroupKey());
        if (storageHost == null) {
            return false;
        }

        for (StorageLun lun : luns) {
            // In debug revert testing, the progress message is still logged, but the LUN is
            // neither brought online nor mapped.
            boolean testing = vnajc.isDebugRevertTesting();

            if (!testing) {
                lun.online();
            }
            recoveryStepStatusMsgMgr
                    .LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                            StorageMessage.get(LogMessages.INFO_STORAGE_PROD_MAPPING_LUN, lun), new Object[] {
                                    lun.getName(), volume.getName(), storageHost.getName(), getProtocols(storageHost),
                                    host.getType(jc, vnajc), host.getName() }));

            if (!testing) {
                storageHost.mapLun(lun, null);
            }
        }

        return true;
    }

    /**
     * Returns how many LUNs were mapped for this snapshot: the size of the chosen LUN set if it
     * was mapped on the host or on any cluster host, otherwise 0. It also returns 0 when a
     * dependency has failed, when the production volume was not dismounted, or after one of the
     * four storage exceptions is caught.
     */
    private int mapLun(Host host, RecoveryPoint.Snapshot snapshot) {
        if (vnajc.isDependencyFailed(snapshot)) {
            // skip
            return 0;
        }

        StorageVolume volume = snapshot.getProdVolume(sc);

        String prodVolName = "";
        if (null != volume) {
            prodVolName = null != volume.getName() ? volume.getName() : "";
        }

        // Only volumes whose LUNs were unmapped earlier are remapped; the others are left as they
        // are.
        if (!snapshot.isProdVolumeDismounted()) {
            // prod wasn't unmounted - can't continue
            LogUtil.jobLog(logger, "LUNS on production volume (" + prodVolName + ") were not un-mapped. Skipping.");
            return 0;
        }

        try {
            /**
             * Need to determine if all luns must be mapped, or only those that are necessary
             */
            String volumeId = snapshot.getVolumeId();
            String storageId = snapshot.getStorageId();
            List<RawLun> rawLuns = new ArrayList<RawLun>();
            StorageLun luns[] = volume.getLuns();
            StorageLun targetluns[];
            List<StorageLun> targetLunList = new ArrayList<StorageLun>();

            /**
             * Check if any LUNs are necessary to restore. If there are, map only those LUNs.
             */
            rawLuns.addAll(vnajc.getRawLunById(storageId, volumeId, null));
            // The first lookup passes a null LUN id to ask whether any raw-LUN record exists for
            // the volume. If one does, only LUNs with their own records are mapped. For example,
            // with LUNs A, B and C and records only for B, targetluns becomes [B]. With no records
            // at all, every LUN is mapped.
            if (rawLuns.size() > 0) {
                LogUtil.jobLog(logger,
                        "Map only those LUNS on production volume (" + prodVolName + ") that are required.");
                // check which luns are necessary
                for (StorageLun lun : luns) {
                    String lunId = lun.getId();
                    String lunName = lun.getName();
                    String serialNum = (null != lun.getSerial()) ? lun.getSerial() : "";

                    // The list is cleared before each lookup so the size check sees only this
                    // LUN's records, not those of the volume-wide query or an earlier LUN.
                    rawLuns.clear();
                    rawLuns.addAll(vnajc.getRawLunById(storageId, volumeId, lunId));
                    if (rawLuns.size() > 0) {
                        targetLunList.add(lun);
                        LogUtil.jobLog(logger, "LUN (" + lunName + ") with serial# (" + serialNum + ") is required.");
                    } else {
                        LogUtil.jobLog(logger,
                                "LUN (" + lunName + ") with serial# (" + serialNum + ") is not required.");
                    }
                }
                targetluns = targetLunList.toArray(new StorageLun[targetLunList.size()]);

            } else {
                LogUtil.jobLog(logger, "Map all LUNS on production volume (" + prodVolName + ").");
                // map all
                targetluns = luns;
            }

            boolean isMapped = false;

            // The primary host and each cluster host are tried in turn. A success on any one of
            // them clears the dismounted flag and marks the snapshot as mapped, even when the
            // primary host has no storage host.
            if (mapLun(host, volume, targetluns)) {
                snapshot.setProdVolumeDismounted(false);
                isMapped = true;
            }

            for (Host clusterHost : host.getClusterHosts(vnajc)) {
                if (mapLun(clusterHost, volume, targetluns)) {
                    snapshot.setProdVolumeDismounted(false);
                    isMapped = true;
                }
            }

            // The count is per snapshot, not per host. For example, 3 LUNs mapped on a host and on
            // two cluster peers still return 3.
            return isMapped ? targetluns.length : 0;
        } catch (StorageConnectionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(),
                    e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
            vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
        } catch (StorageLunGetException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(),
                    e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_GETLUN,
                    volume.getName());
            vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
        } catch (StorageHostLunMapException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(),
                    e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_MAPLUN,
                    e.getLunName(), e.getHostName());
            vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
        } catch (StorageLunOnlineException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(),
                    e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_ONLINELUN, e.getLunName());
            vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
        }

        return 0;
    }

    /**
     * Takes one mount lock per datastore on the given ESX host and stores each lock in the group;
     * nothing is released here.
     */
    private void lockDatastores(VmfsGroup vmfsGroup, String vcenterNodeId, EsxHost esxhost, List<Datastore> datastores) {
        for (Datastore datastore : datastores) {
            ResourceLock lock = vnajc.getResourceLocker().lockMountVmfsDatastore(vcenterNodeId, esxhost.getName(),
                    datastore.getVmfsUuid());
            vmfsGroup.addLock(lock);
        }
    }

    /**
     * Locks each datastore on the ESX host that lists it and on that host's cluster peers. Cluster
     * host URIs that do not resolve to an ESX host are skipped, and the informational message is
     * logged only when there is something to lock.
     */
    private void lockDatastores(VmfsGroup vmfsGroup) {
        VCenter vcenter = vnajc.getLocalVCenter();

        Map<String, List<Datastore>> esxhostDsLists = vnajc.getVmfsDatastoreListsByEsxHost(vmfsGroup, true, false,
                true);
        if (esxhostDsLists.isEmpty() == false) {
            LogUtil.jobLog(logger,
                    vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOCK_VMFSDS));
        }
        for (Map.Entry<String, List<Datastore>> esxhostDsList : esxhostDsLists.entrySet()) {
            EsxHost esxhost = vnajc.getEsxHost(esxhostDsList.getKey());
            lockDatastores(vmfsGroup, vcenter.getNodeId(), esxhost, esxhostDsList.getValue());
            for (String clusterHostUri : esxhost.getClusterHostUris()) {
                EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
                if (clusterHost == null) continue;
                lockDatastores(vmfsGroup, vcenter.getNodeId(), clusterHost, esxhostDsList.getValue());
            }
        }
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;
        this.jc = jc;

        sc = StorageContext.get(jc);

        // With more than one VMFS group in LDIV mode, the group variant of the step message is
        // used, tagged with the index of the next unmounted VMFS group.
        if (vnajc.getVmfsGroupCount() > 1 && vnajc.isLDIV()) {
            recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
                    LogMessages.INFO_STEP_PROD_MAPLUN_GROUP, statusUpdater, vnajc.getMessageSource(),
                    vnajc.getNextUnmountedVmfsGroupIndex());
        } else {
            recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater,
                    vnajc.getMessageSource());
        }

        int nLuns = 0;

        try {
            // When no group is left, the method returns at once, and the finally block still
            // reports a count of 0.
            VmfsGroup vmfsGroup = vnajc.getNextProdVolumeDismountedVmfsGroup();
            if (vmfsGroup == null) {
                return;
            }

            Map<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeLists = vnajc
                    .getLunVolumeListsByHost(vmfsGroup, false, true);
            // The step status is begun and the datastores are locked only when at least one host
            // has volumes to map.
            if (hostVolumeLists.isEmpty() == false) {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
                lockDatastores(vmfsGroup);

                for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeList : hostVolumeLists
                        .entrySet()) {
                    Host host = vnajc.getHost(hostVolumeList.getKey());
                    int hostMappedLun = 0;
                    for (VMwareNetAppJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
                        for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(vnajc).values()) {
                            int nMapped = mapLun(host, snapshot);
                            nLuns += nMapped;
                            hostMappedLun += nMapped;
                        }
                    }

                    // A host is flagged for rescan only if at least one LUN was mapped for it
                    // across all its volumes and snapshots.
                    if (hostMappedLun > 0) {
                        host.setRescanNeeded(true);
                    }
                }

                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nLuns);
            }
        } finally {
            // Runs on both normal and exceptional exit, so the step status is always closed with
            // the running LUN count.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nLuns);
        }
    }
}
