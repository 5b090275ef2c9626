/*
 * Detaches production virtual disks from the VMs that use them, with one VM reconfiguration per
 * VM. run gets the disks grouped by VM and checks with isUnmountNeeded that at least one disk of
 * an existing VM needs removal. It then calls unmount for each VM until the job context reports
 * that it is stopping. A disk needs removal when it is marked for relocation and its VM has not
 * been relocated, or when it is not marked for relocation and its storage is not split. unmount
 * takes a VM resource lock around the reconfigure and marks every VMDK of the VM as
 * production-dismounted.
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

@Component(value = "produnmountVmdkStep")
@Scope(value = "prototype")
public class ProdUnmountVmdkStep extends VMwareNetAppJobStep
{
    private static final Logger logger = LoggerFactory.getLogger(ProdUnmountVmdkStep.class);

    private VMwareNetAppJobContext vnajc;
    private VMwareContext vc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_PROD_UNMOUNTVMDK;
    }

    /**
     * Passed as the first argument of getVmDiskListsByTargetVM; this step passes false.
     */
    public boolean isProxy()
    {
        return false;
    }

    /**
     * For a disk marked for relocation, removal is needed only while its VM is not yet relocated;
     * for any other disk, only when its storage is not split.
     */
    private boolean isUnmountNeeded(VM vm, final VmDisk vdisk)
    {
        // Determine whether virtual disk is split or not.
        if (vdisk.isToBeRelocated())
        {
            return !vm.isRelocated();
        }
        else
        {
            if (!vdisk.isStorageSplit(vnajc))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first disk needing removal on a VM that exists both in the context and
     * in vCenter. VMs missing from either are ignored, so an empty map, or a map holding only
     * missing VMs, gives false.
     */
    private boolean isUnmountNeeded(Map<String, List<VmDisk>> mapVmVDisks)
    {
        for (Map.Entry<String, List<VmDisk>> vmVDisks : mapVmVDisks.entrySet())
        {
            // Obtain VM on which to remove the virtual disk
            final VM vm = vnajc.getVM(vmVDisks.getKey());
            // If VM doesn't exist, skip remove disk
            if (null == vm || null == vm.getVMwareVM(vc))
            {
                continue;
            }

            for (VmDisk vdisk : vmVDisks.getValue())
            {
                if (isUnmountNeeded(vm, vdisk))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes the qualifying disks of one VM in a single reconfigure under a VM lock. Returns
     * false only when the VM is not found in the context or in vCenter. Returns true when nothing needed removal or
     * the reconfigure succeeded. Errors are posted and rethrown.
     */
    private boolean unmount(String vmKey, List<VmDisk> list)
    {
        VM vm = vnajc.getVM(vmKey);
        // The local vCenter's node id forms part of the VM lock key below.
        VCenter vcenter = vnajc.getLocalVCenter();
        VMwareVM vmwarevm = (vm == null) ? null : vm.getVMwareVM(vc);
        if (vmwarevm == null)
        {
            return false;
        }

        // Obtain list of virtual disks to be removed
        VMwareReconfigVM reconfigvm = vmwarevm.newReconfig();
        List<VmDisk> removedList = new ArrayList<VmDisk>();
        List<VMwareDisk> vdList = new ArrayList<VMwareDisk>();
        for (VmDisk vdisk : list)
        {
            // Every disk in the list must be a VMDK; a non-VMDK disk throws before any lock is
            // taken or any disk is removed.
            if (!(vdisk instanceof Vmdk))
            {
                LogUtil.jobLogError(logger, "Source production volume (" + vdisk.getName()
                        + ") is not a VMDK. Production VMDK unmount not supported");
                throw new VMwareNetAppJobException();
            }

            Vmdk vmdk = (Vmdk) vdisk;
            // Determine whether virtual disk is split or not.
            if (isUnmountNeeded(vm, vdisk))
            {
                removedList.add(vdisk);
                // Each disk to remove is described by its source controller address and source
                // LUN.
                VMwareDisk vd = reconfigvm.newDisk(vmdk.getSourceControllerAddress(), vmdk.getSourceLun(), false);
                vdList.add(vd);
            }
        }
        // When no disk of this VM needs removal, the method returns true without locking or
        // reconfiguring, so run still counts the VM's disks.
        if (vdList.isEmpty())
        {
            return true;
        }

        VMwareDisk[] vdArray = vdList.toArray(new VMwareDisk[vdList.size()]);

        LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOCK_VM,
                new Object[]
                {
                vmwarevm.getName() }));
        // The lock is taken after the disk list is built and released in the finally block, so it
        // is freed on success and on every thrown error.
        ResourceLock lock = vnajc.getResourceLocker().lockVm(vcenter.getNodeId(), vmwarevm.getUuid(), vmwarevm.getInstanceUuid());
        try
        {
            recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_DISMOUNT_VDISK, new Object[]
                    {
                    vmwarevm.getName() }));

            boolean testing = vnajc.isDebugRevertTesting();
            // In debug revert testing the reconfigure is skipped and no mount points are removed,
            // but the disks are still marked dismounted below.
            if (!testing)
            {
                reconfigvm.removeDisks(vdArray);
                reconfigvm.reconfig();

                // Mount points are dropped only for disks actually removed, and only after
                // reconfig returns.
                for (VmDisk removed : removedList)
                {
                    // Remove mount point from list, if unmount of VM successful.
                    removed.removeMounted(vmKey);
                }
            }
            // Every VMDK in the list is marked dismounted, including disks that did not need
            // removal.
            for (VmDisk vdisk : list)
            {
                if (!(vdisk instanceof Vmdk))
                {
                    continue;
                }
                Vmdk vmdk = (Vmdk) vdisk;
                vmdk.setProdVolumeDismounted(true);
            }
            LogUtil.jobLog(logger, "Dismounted production VM (" + vmwarevm.getName() + ") disks");
        }
        catch (VMwareCreateSessionException e)
        {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTVMDK, new Object[]
                    {
                    vmwarevm.getName(),
                    e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_VMWARE_CREATESESSSION, new Object[]
                    {
                    e.getVCenterName() });

            // Session failures post two messages and rethrow, which ends run after its finally
            // block.
            throw new VMwareNetAppJobException(e);
        }
        catch (VMwareReconfigVMException e)
        {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTVMDK, new Object[]
                    {
                    vmwarevm.getName(),
                    e.getClass().getSimpleName() });
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_VMWARE_RECONFIGVM_REMOVE, new Object[]
                    {
                    vmwarevm.getName() });

            throw new VMwareNetAppJobException(e);
        }
        finally
        {
            lock.release();
            LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_UNLOCK_VM,
                    new Object[]
                    {
                    vmwarevm.getName() }));
        }
        return true;
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);

        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater,
                vnajc.getMessageSource());

        // Adds the full list size of each VM for which unmount returned true. A VM with three
        // disks, of which one needed removal, adds 3; a VM that was not found adds 0.
        int nVMDKs = 0;
        try
        {
            Map<String, List<VmDisk>> mapVmVDisks = vnajc.getVmDiskListsByTargetVM(isProxy(), true);

            if (isUnmountNeeded(mapVmVDisks))
            {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
                for (Map.Entry<String, List<VmDisk>> vmVDisks : mapVmVDisks.entrySet())
                {
                    if (unmount(vmVDisks.getKey(), vmVDisks.getValue()))
                    {
                        nVMDKs += vmVDisks.getValue().size();
                    }

                    // A stop request is checked after each VM, so the VM being processed finishes
                    // and is counted before the loop exits.
                    if (vnajc.isStopping())
                    {
                        break;
                    }
                }
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMDKs);
            }
        }
        finally
        {
            // Runs on normal and exceptional exit, reporting the disks counted so far.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMDKs);
        }
    }
}
