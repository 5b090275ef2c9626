/*
 * Removes recovery datastores from ESX hosts, first from each host's cluster peers and then from
 * the host itself. run groups datastores by host and returns early when isNeeded finds no
 * datastore that is mounted and not split. It counts each datastore URI once, if any host removed
 * it. unmount picks NFS removal or VMFS unmount and turns failures into step messages, and it
 * leaves alone datastores whose snapshot clone was split. The mounted record of each datastore in
 * the lists is cleared once all its hosts have been handled.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRemoveDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup from the Spring context a new instance, so the context fields
 * are per run.
 */
@Component("unmountDatastoreStep")
@Scope("prototype")
public class UnmountDatastore
extends VMwareNetAppJobStep {
    private static final Logger logger = LoggerFactory.getLogger(UnmountDatastore.class);
    private VMwareNetAppJobContext vnajc;
    private VMwareContext vc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_UNMOUNTDATASTORE;
    }

    /**
     * Removes one datastore from one host and returns true only when the removal call returned
     * normally; skips and every caught failure return false. A datastore is skipped when it has no
     * mount, its clone was split, the mount has no MOR, or the host is not found in the VMware
     * context.
     */
    private boolean unmount(EsxHost esxhost, Datastore ds) {
        String dsName = ds.getName();
        try {
            String Status;
            String mor = null;
            Datastore.Mounted mounted = ds.getMounted();
            // For a split clone mor stays null, so no removal is tried; dsName switches to the
            // mounted name only when a removal will be attempted.
            if (mounted != null && !this.isDatastoreSplit(ds)) {
                mor = mounted.getMor();
                dsName = mounted.getName();
            }
            VMwareHost vmwareHost = esxhost.getVMwareHost(this.vc);
            if (mor != null && !mor.isEmpty() && vmwareHost != null) {
                Status = this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DISMOUNT_DATASTORE, new Object[]{dsName, esxhost.getName()});
                this.recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
                // NFS datastores are removed by their managed object reference; all others are
                // unmounted by their VMFS UUID.
                if (ds.isNfs()) {
                    vmwareHost.removeDatastore(ds.getMounted().getMor());
                    return true;
                }
                vmwareHost.unmountVmfsVolume(ds.getMounted().getVmfsUuid());
                return true;
            }
            return false;
        }
        catch (VMwareCreateSessionException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTDATASTORE, dsName, esxhost.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            // A session failure records a dependency failure for this datastore but does not stop
            // the step.
            this.vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
        }
        catch (VMwareRemoveDatastoreException e) {
            // For a VMFS datastore a removal error is only a warning and no dependency failure is
            // recorded; other types get errors and a dependency failure.
            if (!ds.isVmfs()) {
                this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTDATASTORE, dsName, esxhost.getName(), e.getClass().getSimpleName());
            } else {
                this.recoveryStepStatusMsgMgr.PostWarningMessage(true, true, e, LogMessages.ERROR_UNMOUNTDATASTORE, dsName, esxhost.getName(), e.getClass().getSimpleName());
            }
            String szErrorMsg = String.format("The VMware error reported was: %s", null != e.getMessage() ? e.getMessage() : "");
            logger.info("VMware Exception:", e);
            if (!ds.isVmfs()) {
                LogUtil.jobLogError(logger, szErrorMsg);
                this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_REMOVEDATASTORE, dsName, esxhost.getName());
                this.vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
            } else {
                LogUtil.jobLogWarn(logger, szErrorMsg);
                this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionWarningMessage(false, true, e, LogMessages.ERROR_VMWARE_REMOVEDATASTORE, dsName, esxhost.getName());
            }
        }
        catch (VMwareObjectNotFoundException e) {
            // A datastore the host no longer has is logged as already removed rather than as an
            // error; it still returns false, so it is not counted.
            String Status = this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DATASTORE_ALREADY_REMOVED, new Object[]{dsName});
            LogUtil.jobLog(logger, Status);
        }
        return false;
    }

    /**
     * True if any of the datastore's snapshots has a mounted clone flagged split, as the split
     * clone step sets it.
     */
    public boolean isDatastoreSplit(Datastore datastore) {
        for (RecoveryPoint.Snapshot snapshot : datastore.getSnapshots(this.vnajc).values()) {
            if (snapshot.getMounted() == null || !snapshot.getMounted().isSplit()) continue;
            return true;
        }
        return false;
    }

    /**
     * True only when the job has datastores and at least one datastore in the host lists is
     * mounted and not split; otherwise run returns before any step message.
     */
    public boolean isNeeded(Map<String, List<Datastore>> esxDsLists) {
        if (this.vnajc.getDatastores().isEmpty()) {
            return false;
        }
        for (List<Datastore> datastores : esxDsLists.values()) {
            for (Datastore datastore : datastores) {
                if (datastore.getMounted() == null || this.isDatastoreSplit(datastore)) continue;
                return true;
            }
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, vnajc.getMessageSource());
        // A set, so a datastore removed from several hosts is counted once.
        HashSet<String> removedDatastores = new HashSet<String>();
        try {
            Map<String, List<Datastore>> esxDsLists = vnajc.getDatastoreListsByEsxHost(false);
            if (!this.isNeeded(esxDsLists)) {
                return;
            }
            this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            for (Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
                EsxHost esxHost = vnajc.getEsxHost(esxDsList.getKey());
                if (esxHost == null) continue;
                ArrayList<EsxHost> clusterHosts = new ArrayList<EsxHost>();
                // Cluster peers that do not resolve to a known host are skipped.
                for (String clusterHostUri : esxHost.getClusterHostUris()) {
                    EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
                    if (clusterHost != null) {
                        clusterHosts.add(clusterHost);
                    }
                }
                for (Datastore ds : esxDsList.getValue()) {
                    // Cluster hosts go before the owning host, and setMounted(null) comes after
                    // both because every unmount call reads the datastore's mounted record.
                    for (EsxHost clusterHost : clusterHosts) {
                        if (!this.unmount(clusterHost, ds)) continue;
                        removedDatastores.add(ds.getUri());
                    }
                    if (this.unmount(esxHost, ds)) {
                        removedDatastores.add(ds.getUri());
                    }
                    // Cleared whether or not any removal succeeded.
                    ds.setMounted(null);
                }
            }
            this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(removedDatastores.size());
        }
        finally {
            this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(removedDatastores.size());
        }
    }
}
