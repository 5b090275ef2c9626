/*
 * Renames each mounted vApp and VM that has not yet been moved to its target name, which marks it
 * as a clone in vCenter. run stores the job and VMware contexts in fields, checks isMoveNeeded,
 * and then passes vApps and then VMs to the two move overloads. Each successful move swaps the
 * cached VMware object in the VMwareContext for the reconfigured one, sets movedToClone on the
 * mount, and adds one to a count that is reported when the step ends. A move that fails posts
 * error messages and records the item as dependency-failed in the job context.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOnVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * <i>MoveToClone</i> step
 */
@Component("moveToCloneStep")
@Scope(value = "prototype")
public class MoveToCloneStep extends VMwareNetAppJobStep{
    private static final Logger logger = LoggerFactory.getLogger(MoveToCloneStep.class);

    /**
     * These fields are set at the start of run and read by isMoveNeeded and both move overloads,
     * so those helpers must not be called before run.
     */
    private VMwareNetAppJobContext vnajc;
    private VMwareContext vc;
    //This wraps the step message and log it
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID(){
        return LogMessages.INFO_STEP_MOVETOCLONE;
    }

    /**
     * Determine if there are any objects to be moved.
     *
     * @return true is VApps or VMs will be moved.
     */
    private boolean isMoveNeeded(){
        // check if any of VM's/VApps needs to be moved
        if(!vnajc.isMoveToClone()){
            // When move-to-clone is off for the job, nothing is moved, even if some mounts are
            // still unmoved.
            return false;
        }
        // Returns true at the first mounted item that has not been moved yet, and items with no
        // mount are ignored. For example, one vApp that was never mounted plus one VM mounted with
        // movedToClone false gives true.
        for(VApp vApp: vnajc.getVApps()){
            VApp.Mounted mounted = vApp.getMounted();
            if(mounted != null){
                if(!mounted.isMovedToClone()){
                    return true;
                }
            }
        }

        for(VM vm: vnajc.getVMs()){
            VM.Mounted mounted = vm.getMounted();
            if(mounted != null){
                if(!mounted.isMovedToClone()){
                    return true;
                }
            }
        }

        // Gets here only when every mounted vApp and VM is already marked as moved, or when
        // nothing is mounted.
        return false;
    }

    /**
     * Move a mounted VApp to clone by renaming it to its target name.
     *
     * @param vApp VApp to be moved
     * @return true if VApp moved to clone
     */
    private boolean move(VApp vApp){
        VApp.Target target = vApp.getTarget();
        VApp.Mounted mounted = vApp.getMounted();

        // An unmounted or already moved vApp returns false, so it is not counted and is never
        // renamed twice on a rerun.
        if(mounted == null || mounted.isMovedToClone()){
            return false;
        }

        // A vApp that cannot be resolved in the VMware context is skipped quietly: it returns
        // false, posts no error, and is not marked as failed.
        VMwareVApp vmwareVApp = mounted.getVMwareVApp(this.vc);

        if(vmwareVApp == null){
            return false;
        }
        try {
            String newName = target.getNewName(this.vnajc);

            this.recoveryStepStatusMsgMgr.LogStepProgressMessage(this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_RENAME_VAPP, new Object[]{
                            vmwareVApp.getName(), newName}));

            // reconfig returns a new VMwareVApp object, and later steps must use that object
            // rather than the old one.
            VMwareReconfigVApp reconfigVApp = vmwareVApp.newReconfig();
            reconfigVApp.setName(newName);
            VMwareVApp newVApp = reconfigVApp.reconfig();

            // Replaces the cached object so that later lookups through the VMwareContext find the
            // vApp under its new name.
            this.vc.removeVMwareVApp(vmwareVApp);
            this.vc.addVMwareVApp(newVApp);

            // The flag is set only after the rename succeeds, so a vApp that failed stays eligible
            // in isMoveNeeded.
            mounted.setMovedToClone(true);
            vApp.setMounted(mounted);
            return true;
        } catch(VMwareCreateSessionException e){
            // Both failure paths post a step error and a detail message, and then record the vApp
            // as dependency-failed, which run's loops check through isDependencyFailed.
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVAPP, vmwareVApp.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            this.vnajc.setDependencyFailed(vApp, new VMwareNetAppJobException(e));

        } catch(VMwareReconfigVAppException e){
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVAPP, vmwareVApp.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RECONFIGVAPP, vmwareVApp.getName());
            this.vnajc.setDependencyFailed(vApp, new VMwareNetAppJobException(e));
        }
        // Reached only after one of the caught exceptions.
        return false;
    }

    /**
     * Moves a mounted VM to clone. A template is first turned back into a virtual machine, then
     * the VM is renamed and tagged for clone mode, and in the LDIV case its NICs are also set up
     * and it may be powered on. Returns true only when all of this succeeds.
     */
    private boolean move(VM vm){

        VM.Target target = vm.getTarget();
        VM.Mounted mounted = vm.getMounted();
        if(mounted == null || mounted.isMovedToClone()){
            return false;
        }
        VMwareVM vmwareVM = mounted.getVMwareVM(this.vc);

        if(vmwareVM == null)
            return false;

        // Starts as the current name and is replaced at 203 with the reconfigured VM's name, which
        // the power-on error messages use.
        String newName = vmwareVM.getName();
        try {
            String renameVm = target.getNewName(this.vnajc, false);
            this.recoveryStepStatusMsgMgr.LogStepProgressMessage(this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_RENAME_VM, new Object[]{
                            vmwareVM.getName(), renameVm}));
            //first check if VM is template, if so mark it as virtual machine
            if(vmwareVM.isTemplate()){
                // After the conversion, the cached VM is swapped for the new object, and the steps
                // below reconfigure the converted VM.
                VMwareVM vmwareVMFromTemplate = vmwareVM.markAsVirtualMachine(null);
                this.vc.removeVMwareVM(vmwareVM);
                this.vc.addVMwareVM(vmwareVMFromTemplate);
                vmwareVM = vmwareVMFromTemplate;
            }
            // Reconfigure VM for instance rename and extraConfig for clone.
            VMwareReconfigVM reconfigVM = vmwareVM.newReconfig();
            reconfigVM.setName(renameVm);
            // This extraConfig entry is written on every successful VM move, whether or not LDIV
            // is set.
            reconfigVM.setExtraConfig("catalogic.vm.mode", "clone");
            if(this.vnajc.isLDIV()){
                // Test network and, on the same vCenter, source MAC address for each NIC.
                for(VM.Target.Nic nic: target.getNics()){
                    Network net = nic.getTestNetwork(
                            this.vnajc);
                    VMwareReconfigVM.NetworkInfo n =
                            null;
                    // When there is no test network, the network argument stays null for setNic.
                    if(net != null)
                    {
                        n = new VMwareReconfigVM.NetworkInfo();
                        n.setType(net.getType() == Network.Type.DISTRIBUTED ?
                                VMwareReconfigVM.NetworkInfo.Type.CLUSTER : VMwareReconfigVM.NetworkInfo.Type.NORMAL);
                        n.setName(net.getName());
                        n.setPortgroupKey(net.getPortgroupKey());
                        n.setSwitchUuid(net.getSwitchUuid());
                    }
                    String srcMacAddress = null;
                    Boolean autoMacAddress = null;
                    // The source MAC address and auto-MAC flag are passed only when the VM stays
                    // on the same vCenter; otherwise both are sent as null.
                    if(!vm.isDifferentVCenter(this.vnajc)){
                        srcMacAddress = nic.getSrcMacAddress();
                        autoMacAddress = nic.isAutoMacAddress();
                    }

                    // a true result is reported as a warning and the task becomes partial
                    if(reconfigVM.setNic(nic.getKey(), n, srcMacAddress, autoMacAddress)){
                        LogUtil.jobLogWarn(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                LogMessages.ERROR_E1000E, new Object[]{
                                        Integer.toString(nic.getKey()),vmwareVM.getName()}));
                        // A NIC warning does not stop the move; it only lowers the task status to
                        // PARTIAL.
                        this.vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
                    }
                }
            }

            // The reconfigured VM replaces the old object in the VMwareContext, in the same way as
            // the vApp path.
            VMwareVM ncVMwareVM = reconfigVM.reconfig();
            this.vc.removeVMwareVM(vmwareVM);
            this.vc.addVMwareVM(ncVMwareVM);

            if(this.vnajc.isLDIV()){
                // Copy over MAC address from created VMs to target spec.
                for(VM.Target.Nic nic: target.getNics()){
                    int key = nic.getKey();
                    // The destination MAC is read from the reconfigured VM using the same NIC key,
                    // so it is known only after reconfig has returned.
                    String mac = ncVMwareVM.getMacAddress(key);
                    nic.setDstMacAddress(mac);

                    logger.info("-NIC MAC mapping src (" + nic.getSrcMacAddress() + ") to dst (" + nic.getDstMacAddress() + ").");
                }
            }

            // This is set before power-on, so a power-on failure still leaves the VM marked as
            // moved, even though the method returns false and records the failure.
            mounted.setMovedToClone(true);
            // Name used in the power on error message.
            newName = ncVMwareVM.getName();
            if(this.vnajc.isLDIV() &&
                    this.vnajc.isPowerOn()){
                // Power on cloned VM.
                LogUtil.jobLog(logger, "Powering on VM (" + newName + ")");
                ncVMwareVM.powerOn();
            }
            return true;
        } catch (VMwareCreateSessionException e){
            // These messages use vmwareVM's name, which is still the name from before the rename,
            // because that VM was not reconfigured.
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, vmwareVM.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwareReconfigVMException e){
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, vmwareVM.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RECONFIGVM, vmwareVM.getName());
            this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwarePowerOnVMException e){
            // Power-on fails after the rename, so the message reports the VM's new name.
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, newName, e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_POWERON, newName);
            this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        }
        return false;
    }

    /**
     *  <i>MoveToClone</i> step
     *  <li>moves VApps to clone by renaming them</li>
     *  <li>reconfigures VMs for instance rename and extraConfig for clone</li>
     */
    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        // The fields must be assigned before isMoveNeeded, because it and both move overloads read
        // them.
        this.vnajc = vnajc;
        vc = VMwareContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, this.vnajc.getMessageSource());
        // count is declared outside the try so that the finally block can report it on every exit.
        int count = 0;
        try{
            // Only perform step when appropriate.
            if(!isMoveNeeded()){
                LogUtil.jobLog(logger, "Skipping " + this.recoveryStepStatusMsgMgr.getStepName());
                // An early return still runs the finally block, which reports a count of zero.
                return;
            }

            this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();

            for(VApp vApp: vnajc.getVApps()){
                // The stop request is checked before each item. Breaking here ends only this loop,
                // and the VM loop then breaks on its first check.
                if(vnajc.isStopping()){
                    break;
                }
                if(vnajc.isDependencyFailed(vApp)){
                    continue;
                }
                if(move(vApp)){
                    count++;
                }
            }

            // vApps are always processed before VMs.
            for(VM vm: vnajc.getVMs()){
                if(vnajc.isStopping()){
                    break;
                }
                if(vnajc.isDependencyFailed(vm)){
                    continue;
                }
                if(move(vm)){
                    count++;
                }
            }

            // This runs only on normal completion, while the finally call runs on every exit,
            // including the skip and any uncaught exception.
            this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(count);

        } finally {
            this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(count);
        }

    }
}
