/*
 * Moves the virtual disks of recovered VMs onto the datastore each VM itself lives on, using
 * vMotion. run walks every target VM with its disk list, startVMotion maps each qualifying disk's
 * datastore to the VM's datastore and launches the move, and run then waits through
 * monitorVMotionProgress and compares finished moves with started ones. postRelocate rescans the
 * storage of every affected ESX host in parallel threads, then consolidates the VM's snapshots.
 * run assigns the inherited fields vnajc, vc and recoveryStepStatusMsgMgr, which the private
 * helpers read, so run must set them before those helpers are called.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareVMotionException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup of this bean a new instance, which matters because run stores
 * per-job state in instance fields.
 */
@Component("vmotionVmdkStep")
@Scope("prototype")
public class VMotionVmdkStep extends VMotionVMStep {
    private static final Logger logger = LoggerFactory.getLogger(VMotionVmdkStep.class);
    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_VMOTIONVMDK;
    }
    /**
     * Returns true unconditionally, marking this step's vMotion as disk-level rather than
     * whole-VM.
     */
    @Override
    public boolean isVmdkVmotion() {
        return true;
    }

    /**
     * Detaches from the VM's configuration the disks on vmwareds whose base filenames are in
     * relocatedDisks, so the vMotion that follows runs against a configuration without them. It
     * acts only when the user's overwrite flag is set and the list is non-empty. VMware errors are
     * not caught here; they propagate to startVMotion's handlers.
     */
    private void overwriteVDisk(VMwareVM vmwarevm, VMwareDatastore vmwareds, List<String> relocatedVDisks)
            throws VMwareCreateSessionException, VMwareReconfigVMException {
        // true if flag was configured by user
        if (!this.vnajc.isOverwriteVDisk()) {
            // flag not set
            return;
        }
        if (relocatedVDisks.isEmpty()) {
            // nothing to overwrite
            return;
        }
        // disks will be removed in overwrite mode
        recoveryStepStatusMsgMgr.LogStepProgressMessage(
                vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMOTION_OVERWRITE_VDISKS, new Object[] { vmwarevm.getName() }));
        // The reconfig object only collects changes; nothing reaches the VM until reconfig() is
        // called below.
        VMwareReconfigVM vmwarereconfig = vmwarevm.newReconfig();
        List<String> removedDisks = vmwarereconfig.removeDisks(vmwareds, relocatedVDisks);
        // removeDisks returns only the names it actually matched on the datastore; an empty result
        // means there is nothing to apply, so reconfig is skipped.
        if (removedDisks.isEmpty()) {
            // no disks found to remove
            recoveryStepStatusMsgMgr.LogStepProgressMessage(
                    vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMOTION_OVERWRITE_VDISKS_NONE, new Object[] { vmwarevm.getName() }));
            return;
        }
        recoveryStepStatusMsgMgr.LogStepProgressMessage(
                vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMOTION_OVERWRITE_VDISKS_LIST, new Object[] { vmwarevm.getName(), Util.createCommaSeperatedList(removedDisks) }));
        vmwarereconfig.reconfig();
    }
    /**
     * Returns true only when a vMotion was actually launched. It returns false when the VM was
     * already relocated, when no disk needs to move, or when a VMware error occurred, in which
     * case the VM is also marked dependency-failed.
     */
    private boolean startVMotion(String vmUri, List<VmDisk> vdisks) {
        VM vm = vnajc.getVM(vmUri);
        VMwareVM vmwarevm = vm.getVMwareVM(vc);
        String vmName = vmwarevm.getName();

        VMwareDatastore vmwareDsVm = null;
        Map<String, String> datastoreMors = new HashMap<String, String>();
        boolean bStarted = false;

        if (vm.isRelocated()) {
            // VM has already been recovered - skip to next VM
            LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMOTION_SKIP, new Object[] { vmName }));
            return false;
        }

        // set vm state - ready to relocate
        vm.setReadyToRelocate(true);
        try {
            List<String> relocatedDisks = new ArrayList<String>();
            // A disk qualifies only if it is mounted, flagged for relocation, has a datastore in
            // the job context, and that datastore has mounted information; any other disk is
            // skipped silently.
            for (VmDisk vdisk : vdisks) {
                if (!vdisk.isMounted()) {
                    // vdisk was not mounted
                    continue;
                }
                if (!vdisk.isToBeRelocated()) {
                    continue;
                }
                Datastore relocDs = vdisk.getDatastore(vnajc);
                if (relocDs == null) {
                    continue;
                }
                Datastore.Mounted dsMounted = relocDs.getMounted();
                if (dsMounted == null) {
                    continue;
                }
                VMwareDatastore vmwareDsDisk = dsMounted.getVMwareDatastore(vc);
                // The VM's own datastore is fetched lazily, at most once, and only when some disk
                // qualifies, then reused for every later disk.
                if (vmwareDsVm == null) {
                    vmwareDsVm = vmwarevm.getDatastore();
                }
                String oldDsMor = vmwareDsDisk.getMor();
                String newDsMor = vmwareDsVm.getMor();
                // Example: a disk on datastore mor "ds-12" for a VM on "ds-7" adds the entry ds-12
                // -> ds-7. Several disks on the same source datastore collapse into one map entry,
                // but each disk's filename is still added. The comparison ignores case, and disks
                // already on the VM's datastore are left out.
                if (!oldDsMor.equalsIgnoreCase(newDsMor)) {
                    datastoreMors.put(oldDsMor, newDsMor);
                    relocatedDisks.add(vdisk.getBaseFilename());
                }
            }
            // An empty map means every qualifying disk is already in place, so no overwrite or
            // vMotion happens and bStarted stays false.
            if (!datastoreMors.isEmpty()) {
                // Overwrite runs before the vMotion starts, so the disk removal is applied first.
                overwriteVDisk(vmwarevm, vmwareDsVm, relocatedDisks);
                recoveryStepStatusMsgMgr.LogStepProgressMessage(
                        vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VMOTION_START, new Object[] { vmName }));
                // Only the datastore mapping is passed; the other four arguments are null.
                vmwarevm.startVMotion(null, null, null, null, datastoreMors);
                bStarted = true;
            }
        } catch (final VMwareCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, new Object[] { vmName, e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
        } catch (final VMwareGetDatastoreException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, new Object[] { vmName, e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETDATASTORE_FOR_VM, vmName);
            this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
        } catch (final VMwareVMotionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, new Object[] { vmName, e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_VMOTION, vmName);
            this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
        } catch (final VMwareReconfigVMException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, new Object[] { vmName, e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RECONFIGVM, vmName);
            this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
        }
        return bStarted;
    }



    /**
     * Builds the list of ESX hosts requiring a storage rescan: every ESX host
     * holding VM storage plus the other hosts of its cluster, without duplicates.
     *
     * @return the ESX hosts to rescan
     */
    private Collection<EsxHost> getEsxHostsNeedingRescan() {
        // esx hosts ready for rescan
        Map<String, EsxHost> needRescan = new HashMap<String, EsxHost>();

        // ESX hosts with VM storage
        Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeLists = vnajc.getLunVolumeListsByEsxHost(null, null, false, false);
        // Results are keyed by host URI, so overlapping clusters yield each host once.
        for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists.entrySet()) {
            List<EsxHost> esxHosts = new ArrayList<EsxHost>();
            // primary ESX host followed by the hosts of its cluster
            EsxHost primaryHost = vnajc.getEsxHost(esxVolumeList.getKey());
            esxHosts.add(primaryHost);

            // Cluster members the job context has not loaded come back null and are skipped.
            for (String clusterUri : primaryHost.getClusterHostUris()) {
                EsxHost clusterHost = vnajc.getEsxHost(clusterUri);
                if (clusterHost == null) continue;
                esxHosts.add(clusterHost);
            }
            for (EsxHost esxHost : esxHosts) {
                // filter out dups
                if (needRescan.containsKey(esxHost.getUri())) {
                    // already marked for rescan
                    continue;
                }
                needRescan.put(esxHost.getUri(), esxHost);
            }
        }
        // needRescan is now filled out
        return needRescan.values();
    }

    /**
     * Rescans storage on all ESX hosts needing a rescan, in parallel threads,
     * and posts any errors raised by the rescans.
     *
     * @return number of rescans started
     */
    private int rescanEsxHosts() {
        // The empty and null cases both return 0 before any thread is created.
        Collection<EsxHost> esxHosts = getEsxHostsNeedingRescan();
        String logMsg = "";
        if (null == esxHosts || esxHosts.isEmpty()) {
            logMsg = String.format("%s: Skip rescan of ESX VMFS storage. No ESX hosts to rescan.", recoveryStepStatusMsgMgr.getStepName());
            logger.info(logMsg);
            return 0;
        }
        List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();
        for (EsxHost esxhost : esxHosts) {
            logMsg = String.format("%s: Rescanning VMFS storage on ESX host (%s)", recoveryStepStatusMsgMgr.getStepName(), esxhost.getName());
            LogUtil.jobLog(logger, logMsg);
            VMwareHost host = esxhost.getVMwareHost(vc);
            // A host with no loaded VMware handle is only warned about and gets no rescan, so it
            // is not counted in the return value.
            if (null != host) {
                AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(host, true, true);
                rescans.add(rescan);
            } else {
                logMsg = String.format("%s: Skip rescan VMFS storage on ESX host (%s). Host information not loaded.", recoveryStepStatusMsgMgr.getStepName(), esxhost.getName());
                LogUtil.jobLogWarn(logger, logMsg);
            }
        }
        // All threads are started before any join, so rescans on different hosts run concurrently.
        List<Thread> threads = new ArrayList<Thread>(rescans.size());
        for (AsyncRescanEsxHost rescan : rescans) {
            Thread thread = new Thread(rescan);
            thread.start();
            threads.add(thread);
        }
        // Every thread is joined before any errors are read, so each AsyncRescanEsxHost has
        // finished and holds its final outcome.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {}
        }
        for (AsyncRescanEsxHost rescan : rescans) {
            String esxName = rescan.getName();
            try {
                // Rethrows the failure the worker captured, if any. Session and rescan failures
                // post two error messages; a VMwareRefreshStorageException posts nothing.
                rescan.throwException();
            } catch (final VMwareCreateSessionException e) {
                recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOCATESTORAGE_RESCAN, new Object[] { esxName, e.getClass().getSimpleName() });
                recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            } catch (final VMwareRescanStorageException e) {
                recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOCATESTORAGE_RESCAN, new Object[] { esxName, e.getClass().getSimpleName() });
                recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RESCANSTORAGE, esxName);
            } catch (VMwareRefreshStorageException e) {
            }

        }
        // Counts rescans launched, not rescans that succeeded; postRelocate does not use the
        // value.
        return rescans.size();
    }

    /***
     * After relocating a vm, rescans ESX storage and consolidates
     * the vm's snapshots.
     * @param vm The XSB vm to consolidate
     */
    @Override
    public void postRelocate(VM vm) {
        // Without a VMware VM handle there is nothing to consolidate, and no rescan happens
        // either.
        VMwareVM vmwarevm = vm.getVMwareVM(vc);
        if (null == vmwarevm) {
            return;
        }
        try {
            // rescanEsxHosts reports its own errors, so a failed rescan does not stop
            // consolidation; the catches below handle VMware errors from this block.
            rescanEsxHosts();
            String logMsg = String.format("%s: Consolidating snapshots for VM: (%s)", recoveryStepStatusMsgMgr.getStepName(), vmwarevm.getName());
            LogUtil.jobLog(logger, logMsg);
            vmwarevm.consolidateDisks();
        } catch (VMwareCreateSessionException e) {
            // Consolidation failures are reported under the vMotion start message key, with the
            // VM's name and the exception type.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, new Object[] { vmwarevm.getName(), e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
        } catch (VMwareReconfigVMException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, new Object[] { vmwarevm.getName(), e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RECONFIGVM, vmwarevm.getName());
        }

    }

    @Override
    public void run(JobsessionContext jc, final VMwareNetAppJobContext vnajc, final RecoveryStatusUpdater statusUpdater) {
        // These assignments must come first: startVMotion, rescanEsxHosts and postRelocate all
        // read vnajc, vc and the message manager.
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);
        // A new message manager is created per run, bound to this step's ID and the caller's
        // status updater.
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
        int vmsStarted = 0;
        int vmsRelocated = 0;
        try {
            Map<String, List<VmDisk>> mapVmVmDisks = vnajc.getVmDiskListsByTargetVM(false);
            // With no target VMs the step returns without a begin message; the finally block still
            // runs, reporting a count of 0.
            if (mapVmVmDisks.isEmpty()) {
                return;
            }
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            for (Map.Entry<String, List<VmDisk>> vmVmDisks : mapVmVmDisks.entrySet()) {
                if (startVMotion(vmVmDisks.getKey(), vmVmDisks.getValue())) {
                    vmsStarted++;
                }
                // Stopping is checked only after a VM has been handled, so a VM already in
                // progress is still launched, and vMotions already started are still monitored
                // below.
                if (vnajc.isStopping()) {
                    break;
                }
            }
            // wait for all relocations to complete
            if (vmsStarted > 0) {
                vmsRelocated = monitorVMotionProgress();
            }
            // Example: 3 started and 2 relocated throws PARTIAL, which skips the end message; the
            // finally block still reports 2.
            if (vmsRelocated < vmsStarted) {
                throw new VMwareNetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL, RecoveryJobException.Reason.RRP_FAILED);
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(vmsRelocated);
        } finally {
            // Runs on every exit path, including the early return and the PARTIAL exception, using
            // whatever count was reached.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(vmsRelocated);
        }
    }
}
