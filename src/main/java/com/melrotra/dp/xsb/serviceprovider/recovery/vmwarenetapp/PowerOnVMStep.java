/*
 * Job step that powers on recovered standalone VMs after they are mounted, when the job asks for
 * power-on. run stores the job context, the VMware context and a status message manager in fields
 * that isPowerOnNeeded and powerOn then read, so those helpers are only valid during run. A
 * pre-check decides whether the step reports progress at all. The loop then walks the VMs in
 * order, counts each one that ends up powered on and honours a stop request between VMs. A failure
 * on one VM is reported and recorded as a failed dependency without ending the step.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOnVMException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean a new instance, so the per-job fields are not
 * shared between jobs.
 */
@Component("powerOnVmStep")
@Scope("prototype")
public class PowerOnVMStep extends VMwareNetAppJobStep {
    private static final Logger logger = LoggerFactory.getLogger(PowerOnVMStep.class);

    private VMwareNetAppJobContext vnajc;

    private VMwareContext vc;

    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_POWERONVM;
    }

    /**
     * True once any VM outside a vApp that is not a template has a mounted state resolving to a
     * VMwareVM; false when power-on is off, the list is empty or nothing qualifies. Power state is
     * not checked here, so the step is reported even if all such VMs are already running.
     */
    private boolean isPowerOnNeeded() {
        if (! vnajc.isPowerOn()) {
            return false;
        } else {
            // TODO: Do we need to handle the case where not every VM was mounted?
            for (VM vm : vnajc.getVMs()) {
                // Skip VMs within vApps and VM templates
                if (vm.getTarget().getVAppUri() != null || vm.isTemplate()) {
                    continue;
                }
                // Only VMs that have been mounted...
                VM.Mounted mounted = vm.getMounted();
                if (mounted != null) {
                    VMwareVM vmwarevm = mounted.getVMwareVM(vc);
                    if (vmwarevm != null) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns true when the VM is on afterwards, including when it already was, so run counts VMs
     * found running as well as started ones. Skipped VMs and the two handled failures return
     * false; other exceptions reach run.
     */
    private boolean powerOn(VM vm) {
        // Skip VM templates and VMs within vApps
        if (vm.isTemplate()) {
            return false;
        }
        if (vm.getTarget().getVAppUri() != null) {
            return false;
        }
        // Only VMs that have been mounted...
        VM.Mounted mounted = vm.getMounted();
        if (mounted == null) {
            return false;
        }
        VMwareVM vmwarevm = mounted.getVMwareVM(vc);
        if (vmwarevm == null) {
            return false;
        }
        // Power on VM
        try {
            // An already running VM gets neither a progress message nor a power-on request.
            if (VMwareVM.PowerState.POWERED_ON != vmwarevm.getPowerState()) {
                recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_POWER_ON, new Object[]{vmwarevm.getName()}));
                vmwarevm.powerOn();
            }
            return true;
        } catch (VMwareCreateSessionException e) {
            // Reports the step error and the underlying session error, then records the VM as a
            // failed dependency so the job context knows it did not start.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_POWERONVM, vmwarevm.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        } catch (VMwarePowerOnVMException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_POWERONVM, vmwarevm.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_POWERON, vmwarevm.getName());
            vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, vnajc.getMessageSource());
        // Do we need to power on VMs?
        int nVMs = 0;
        try {
            if (this.isPowerOnNeeded()) {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
                // Uses getVMsInOrder, unlike the pre-check, which scans getVMs; the order of this
                // list is the order in which power-on requests are sent.
                for (VM vm : vnajc.getVMsInOrder()) {
                    if (powerOn(vm)) {
                        ++nVMs;
                    }
                    // Checked after each VM, so a stop request lets the current VM finish, skips
                    // the rest, and the end message carries the partial count.
                    if (vnajc.isStopping()) {
                        break;
                    }
                }
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMs);
            }
            else {
                LogUtil.jobLog(logger, "Skipping " + this.recoveryStepStatusMsgMgr.getStepName());
            }
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMs);
        }
    }

}
