/*
 * Reattaches production VMDKs to their VMs after a recovery. run fetches the disks grouped by
 * target VM key and continues only if at least one key resolves to a VMware VM. It then calls
 * mount for each VM, adding that VM's whole disk-list size to the count whenever mount returns
 * true, and stops early once the job is stopping. mount filters the disks, locks the VM when the
 * first disk that needs mounting is found, adds all such disks in a single reconfiguration,
 * records each mounted disk, and releases the lock in its finally block. The fields are set by run
 * and read by the helpers.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.resourcelocker.ResourceLock;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("prodmountVmdkStep")
@Scope("prototype")
public class ProdMountVmdkStep extends VMwareNetAppJobStep {

    private static final Logger logger = LoggerFactory.getLogger(ProdMountVmdkStep.class);

    private VMwareNetAppJobContext vnajc;

    private VMwareContext vc;

    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_PROD_MOUNTVMDK;
    }

    /**
     * Passed as the first argument to getVmDiskListsByTargetVM in run; it is always false here.
     */
    public boolean isProxy() {
        return false;
    }

    /**
     * Returns true only when at least one disk was queued and no VMware exception occurred. It
     * returns false when the VM or its VMware VM cannot be resolved, when no disk needs mounting,
     * or after a caught VMware exception, in which case every disk in the list is marked as
     * dependency-failed.
     */
    private boolean mount(String vmKey, List<VmDisk> vdisks) {

        VM vm = vnajc.getVM(vmKey);
        VMwareVM vmwarevm = (null != vm) ? vm.getVMwareVM(vc) : null;
        if (null == vm) {
            String logMsg = String.format("VM with key (%s) not found during production VMDK mount.",
                    (null != vmKey) ? vmKey : "null");
            LogUtil.jobLogError(logger, logMsg);
        } else if (null == vmwarevm) {
            String logMsg = String.format("VMwareVM with key (%s) not found during production VMDK mount.",
                    (null != vmKey) ? vmKey : "null");
            LogUtil.jobLogError(logger, logMsg);
        }
        if (null == vmwarevm) {
            return false;
        }

        VCenter vcenter = vnajc.getLocalVCenter();

        VMwareReconfigVM reconfigvm = vmwarevm.newReconfig();
        List<VMwareDisk> vdList = new ArrayList<VMwareDisk>();
        // vDisks in the same order as vdList
        List<VmDisk> mountList = new ArrayList<VmDisk>();

        boolean mounted;
        ResourceLock lock = null;
        try {
            for (VmDisk vdisk : vdisks) {
                // A non-VMDK disk throws an unchecked exception that aborts this VM and leaves
                // run; the finally block still releases the lock if it was taken.
                if ((vdisk instanceof Vmdk) == false) {
                    LogUtil.jobLogError(logger, "Source production volume (" + vdisk.getName()
                            + ") is not a VMDK. Production VMDK mount not supported.");
                    throw new VMwareNetAppJobException();
                }

                Vmdk vmdk = (Vmdk) vdisk;

                if (!vmdk.isProdVolumeDismounted()) {
                    LogUtil.jobLog(logger, "Production VMDK (" + vdisk.getName() + ") was not dismounted. Skipping mount.");
                    continue;
                }

                // isTargetShared is a nullable Boolean. A mounted disk is skipped only when it is
                // explicitly not shared, so null or true still lead to a mount.
                if (vdisk.isMounted() && (vdisk.isTargetShared() != null) && !vdisk.isTargetShared()) {
                    LogUtil.jobLog(logger,
                            "Production vDisk (" + vdisk.getName() + ") is already mounted and is not set to shared.");
                    continue;
                }

                if (vnajc.isDependencyFailed(vdisk)) {
                    LogUtil.jobLog(logger, "Production vDisk (" + vdisk.getName() + ") does not have required dependencies.");
                    continue;
                }

                // The lock is taken once, at the first disk that passes every filter, so a VM with
                // nothing to mount is never locked.
                if (lock == null) {
                    LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOCK_VM,
                            new Object[] { vmwarevm.getName() }));
                    lock = vnajc.getResourceLocker().lockVm(vcenter.getNodeId(), vmwarevm.getUuid(), vmwarevm.getInstanceUuid());
                }

                LogUtil.jobLog(logger, "Production vDisk (" + vdisk.getName() + ") needs to be mounted.");

                String datastoreName = null;
                // With no datastore found, a null datastore name is passed to newDisk.
                Datastore datastore = vdisk.getDatastore(vnajc);
                if (datastore != null) {
                    datastoreName = datastore.getName();
                }

                VMwareDisk vd = reconfigvm.newDisk(datastoreName, vdisk.getFilename(), vdisk.getBaseFilename(),
                        vdisk.getDeviceName(vnajc), vdisk.getCapacityInKB(), vmdk.getSourceVMwareControllerType(),
                        vmdk.getSourceControllerAddress(), vmdk.getSourceLun(), vmdk.isSourceShared(), vmdk.getSourceMode(),
                        vmdk.isSourceLoadBalanced());
                // vdList and mountList grow together, so index i later pairs each VMwareDisk with
                // the VmDisk it came from.
                vdList.add(vd);
                mountList.add(vdisk);
            }

            if (vdList.isEmpty()) {
                return false;
            }

            VMwareDisk vdArray[] = vdList.toArray(new VMwareDisk[vdList.size()]);
            try {
                String Status = "Mounting production VM (" + vmwarevm.getName() + ") disks";
                recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
                // In debug revert testing, the reconfiguration and mount bookkeeping are skipped,
                // but the dismounted flags are still cleared and the method returns true.
                boolean testing = vnajc.isDebugRevertTesting();
                if (testing == false) {
                    reconfigvm.addDisks(vdArray);
                    VMwareVM updatevm = reconfigvm.reconfig();

                    for (int i = 0; i < vdArray.length; i++) {
                        String uuid = null;
                        // The disk UUID is read from the updated VM only when disk ids are
                        // enabled; otherwise null is recorded.
                        if (vnajc.isGetVmDiskId()) {
                            uuid = updatevm.getDiskUuid(vdArray[i]);
                        }
                        VmDisk vdisk = mountList.get(i);
                        VMwareDisk vd = vdArray[i];

                        // For a shared target with an empty filename, the filename is taken from
                        // the reconfigured VM's disk.
                        if (vdisk.getFilename().isEmpty()) {
                            // if target is missing from backup, get it from the update config
                            if ((vdisk.isTargetShared() != null) && vdisk.isTargetShared()) {
                                vdisk.setFilename(updatevm.getDiskFilename(vd));
                            }
                        }
                        vdisk.addMounted(vmKey, vd, uuid, true);
                    }
                }

                // Clears the dismounted flag on every VMDK in the VM's list, including those
                // skipped by the filters above.
                for (VmDisk vdisk : vdisks) {
                    if ((vdisk instanceof Vmdk) == false) {
                        continue;
                    }

                    Vmdk vmdk = (Vmdk) vdisk;

                    vmdk.setProdVolumeDismounted(false);

                }

                LogUtil.jobLog(logger, "Mounted production VM (" + vmwarevm.getName() + ") disks");

                mounted = true;
            } catch (VMwareCreateSessionException e) {
                recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOUNTVMDK, vmwarevm.getName(),
                        e.getClass().getSimpleName());
                recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                        LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
                vnajc.setDependencyFailed(vdisks.toArray(new VmDisk[vdisks.size()]), new VMwareNetAppJobException(e));
                return false;
            } catch (VMwareReconfigVMException e) {
                recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOUNTVMDK, vmwarevm.getName(),
                        e.getClass().getSimpleName());
                recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RECONFIGVM,
                        vmwarevm.getName());
                vnajc.setDependencyFailed(vdisks.toArray(new VmDisk[vdisks.size()]), new VMwareNetAppJobException(e));
                return false;
            } catch (VMwareGetVMException e) {
                recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOUNTVMDK, vmwarevm.getName(),
                        e.getClass().getSimpleName());
                recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RECONFIGVM,
                        vmwarevm.getName());
                vnajc.setDependencyFailed(vdisks.toArray(new VmDisk[vdisks.size()]), new VMwareNetAppJobException(e));
                return false;
            }
        } finally {
            // The lock is released on every exit path, including the thrown non-VMDK exception.
            if (lock != null) {
                lock.release();
                LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_UNLOCK_VM,
                        new Object[] { vmwarevm.getName() }));
            }
        }

        return mounted;
    }

    /**
     * Returns true as soon as any VM key resolves to both a VM and its VMware VM. Keys visited
     * before that are logged as warnings, keys after it are not checked, and an empty map returns
     * false.
     */
    public boolean hasVMDKToMount(Map<String, List<VmDisk>> mapVmVmDisks) {
        if (!mapVmVmDisks.isEmpty()) {
            for (Map.Entry<String, List<VmDisk>> vmVmDisks : mapVmVmDisks.entrySet()) {
                String vmKey = vmVmDisks.getKey();
                VM vm = vnajc.getVM(vmKey);
                VMwareVM vmwarevm = (null != vm) ? vm.getVMwareVM(vc) : null;
                if (null != vm && null != vmwarevm) {
                    return true;
                } else if (null == vm) {
                    String logMsg = String.format("VM with key (%s) not found during production VMDK mount.",
                            (null != vmKey) ? vmKey : "");
                    LogUtil.jobLogWarn(logger, logMsg);
                } else {
                    String logMsg = String.format("VMwareVM with key (%s) not found during production VMDK mount.",
                            (null != vmKey) ? vmKey : "");
                    LogUtil.jobLogWarn(logger, logMsg);
                }
            }
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;

        vc = VMwareContext.get(jc);

        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater,
                vnajc.getMessageSource());

        int nVMDKs = 0;

        try {
            Map<String, List<VmDisk>> mapVmVmDisks = vnajc.getVmDiskListsByTargetVM(isProxy(), true);
            // The step status is begun only when at least one VM can be reconfigured.
            if (hasVMDKToMount(mapVmVmDisks)) {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();

                for (Map.Entry<String, List<VmDisk>> vmVmDisks : mapVmVmDisks.entrySet()) {
                    if (mount(vmVmDisks.getKey(), vmVmDisks.getValue())) {
                        nVMDKs += vmVmDisks.getValue().size();
                    }
                    // The stop flag is checked after each VM, so a VM that has started is always
                    // finished.
                    if (vnajc.isStopping()) {
                        break;
                    }
                }
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMDKs);
            }
        } finally {
            // Always closes the step status with the running count, even when the loop was cut
            // short by an exception.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMDKs);
        }
    }
}
