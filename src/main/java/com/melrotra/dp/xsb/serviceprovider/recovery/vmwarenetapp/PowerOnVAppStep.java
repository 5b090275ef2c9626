/*
 * Job step that powers on the recovered top-level vApps after they are mounted, when the job asks
 * for power-on. run stores the job context, the VMware context and a status message manager in
 * fields that isPowerOnNeeded and powerOn then read, so those helpers are only valid during run. A
 * pre-check decides whether the step reports progress at all. The main loop then walks the vApps
 * in order, counts each one that ends up powered on and honours a stop request between vApps. A
 * failure on one vApp is reported and recorded as a failed dependency instead of ending the step.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOnVAppException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean a new instance, which matters because run keeps
 * per-job state in the fields below.
 */
@Component("powerOnVappStep")
@Scope("prototype")
public class PowerOnVAppStep extends VMwareNetAppJobStep {
    private static final Logger logger = LoggerFactory.getLogger(PowerOnVAppStep.class);

    private VMwareNetAppJobContext vnajc;

    private VMwareContext vc;

    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_POWERONVAPP;
    }

    /**
     * Returns true as soon as one top-level vApp has a mounted state that resolves to a
     * VMwareVApp; false when power-on is off, the list is empty or no vApp qualifies. It applies
     * the same filters as powerOn but ignores power state, so it is true even when every such vApp
     * is already running.
     */
    private boolean isPowerOnNeeded() {
        if (! vnajc.isPowerOn()) {
            return false;
        } else {
            // TODO: Do we need to handle the case where not every vApp was mounted?
            for (VApp vapp : vnajc.getVApps()) {
                // Skip sub-vApps
                if (vapp.getTarget().getParentVAppUri() != null) {
                    continue;
                }
                // Only top-level vApps that have been mounted...
                VApp.Mounted mounted = vapp.getMounted();
                if (mounted != null) {
                    VMwareVApp vmwarevapp = mounted.getVMwareVApp(vc);
                    if (vmwarevapp != null) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns true when the vApp is on after the call, including when it already was, so run's
     * count covers vApps found running as well as ones started. Returns false for skipped vApps
     * and for the two handled failures; any other exception propagates to run.
     */
    private boolean powerOn(VApp vapp) {
        // Skip sub-vApps
        if (vapp.getTarget().getParentVAppUri() != null) {
            return false;
        }
        // Only top-level vApps that have been mounted...
        VApp.Mounted mounted = vapp.getMounted();
        if (mounted == null) {
            return false;
        }
        VMwareVApp vmwarevapp = mounted.getVMwareVApp(vc);
        if (vmwarevapp == null) {
            return false;
        }
        // Power on vApp
        try {
            // Checking the state first means an already running vApp gets neither a progress
            // message nor a power-on request.
            if (VMwareVM.PowerState.POWERED_ON != vmwarevapp.getPowerState()) {
                recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VAPP_POWER_ON, new Object[]{vmwarevapp.getName()}));
                vmwarevapp.powerOn();
            }
            return true;
        } catch (VMwareCreateSessionException e) {
            // Posts the step-level error, then the underlying session error, and marks the vApp as
            // a failed dependency in the job context before falling through to return false.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_POWERONVAPP, vmwarevapp.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
        } catch (VMwarePowerOnVAppException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_POWERONVAPP, vmwarevapp.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_POWERONVAPP, vmwarevapp.getName());
            vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
        }
        return false;
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, vnajc.getMessageSource());
        // Do we need to power on vApps?
        int nVApps = 0;
        try {
            if (this.isPowerOnNeeded()) {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
                // Iterates getVAppsInOrder, while the pre-check used getVApps; the order of this
                // list is the order in which power-on requests are sent.
                for (VApp vapp : vnajc.getVAppsInOrder()) {
                    if (powerOn(vapp)) {
                        ++nVApps;
                    }
                    // Stop is checked after each vApp, so the current one is finished, the rest
                    // are left off and the end message reports the partial count.
                    if (vnajc.isStopping()) {
                        break;
                    }
                }
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVApps);
            }
            else {
                LogUtil.jobLog(logger, "Skipping " + this.recoveryStepStatusMsgMgr.getStepName());
            }
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVApps);
        }
    }

}
