/*
 * Reapplies the saved start and stop order of each recovered vApp to its mounted copy. run walks
 * the job's vApps, stops when the job is stopping, and skips vApps whose dependency already
 * failed. setStartOrder maps each saved entity config to the recovered VM or vApp through
 * getStartOrder, drops entries that cannot be resolved, and reconfigures the vApp once with the
 * rest. A session or reconfigure failure marks the vApp's dependency as failed in the shared job
 * context, and run reports how many vApps succeeded.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVAppException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each job its own instance, since run stores per-job state in the fields
 * below.
 */
@Component("setVappStartOrderStep")
@Scope("prototype")
public class SetVAppStartOrderStep extends VMwareNetAppJobStep {

    private static final Logger logger = LoggerFactory.getLogger(SetVAppStartOrderStep.class);
    private VMwareNetAppJobContext vnajc;
    private VMwareContext vc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SETVAPPSTARTORDER;
    }

    /**
     * Resolves a saved entry by its old managed object reference to the recovered VM or vApp and
     * copies the saved start and stop settings onto it, using the new reference and name. It
     * returns null for a null entry, an unknown kind, an entity not found, one whose dependency
     * failed, or one not mounted.
     */
    private VMwareReconfigVApp.StartOrder getStartOrder(VApp.EntityConfig ec) {
        if(ec == null) {
            return null;
        }
        String mor, tag;
        if (ec.isVM()) {
            VM vm = vnajc.getVmByOldMor(ec.getMor());
            if ((vm == null) || vnajc.isDependencyFailed(vm)) {
                return null;
            }

            VM.Mounted mounted = vm.getMounted();
            if (mounted == null) {
                return null;
            }

            VMwareVM vmwarevm = mounted.getVMwareVM(vc);
            if (vmwarevm == null) {
                return null;
            }
            mor = vmwarevm.getMor();
            tag = vmwarevm.getName();
        } else if(ec.isVApp()) {
            VApp vapp = vnajc.getVAppByOldMor(ec.getMor());
            if ((vapp == null) || vnajc.isDependencyFailed(vapp)) {
                return null;
            }

            VApp.Mounted mounted = vapp.getMounted();
            if (mounted == null) {
                return null;
            }

            VMwareVApp vmwarevapp = mounted.getVMwareVApp(vc);
            if (vmwarevapp == null) {
                return null;
            }
            mor = vmwarevapp.getMor();
            tag = vmwarevapp.getName();
        } else {
            return null;
        }

        VMwareReconfigVApp.StartOrder so = new VMwareReconfigVApp.StartOrder();
        so.setMor(mor);
        so.setStartAction(ec.getStartAction());
        so.setStartDelay(ec.getStartDelay());
        so.setStartOrder(ec.getStartOrder());
        so.setStopAction(ec.getStopAction());
        so.setStopDelay(ec.getStopDelay());
        // The tag is the recovered entity's current name, not a value from the saved config.
        so.setTag(tag);
        so.setType(ec.getType());
        return so;
    }

    /**
     * Returns false when the vApp has no mounted VMware vApp or no saved entity config; returns
     * true when nothing resolves, without calling reconfigure. For example, three saved entries
     * with one VM's dependency failed give a single reconfigure with two entries.
     */
    private boolean setStartOrder(VApp vapp)  {
        VMwareVApp vmwarevapp = vapp.getMounted().getVMwareVApp(vc);
        if (vmwarevapp == null) {
            return false;
        }

        if (vapp.getEntityConfig() == null) {
            return false;
        }

        try {
            List<VMwareReconfigVApp.StartOrder> startOrder = new ArrayList <VMwareReconfigVApp.StartOrder>();
            for(VApp.EntityConfig ec : vapp.getEntityConfig()) {
                VMwareReconfigVApp.StartOrder so = getStartOrder(ec);
                if (so != null) {
                    startOrder.add(so);
                }
            }
            if (!startOrder.isEmpty()) {
                recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.SET_START_ORDER_VAPP, new Object[] {vmwarevapp.getName()}));

                VMwareReconfigVApp reconfig = vmwarevapp.newReconfig();
                // The whole list is applied in one reconfigure call, so a failure affects every
                // entry of this vApp.
                reconfig.setStartOrder(startOrder.toArray(new VMwareReconfigVApp.StartOrder[startOrder.size()]));
                reconfig.reconfig();
            }
            return true;
        } catch (VMwareCreateSessionException ex) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_SETSTARTORDER, vmwarevapp.getName(), ex.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_VMWARE_CREATESESSSION, ex.getVCenterName());
            VMwareNetAppJobException jex = new VMwareNetAppJobException(ex);
            vnajc.setDependencyFailed(vapp, jex);
        } catch (VMwareReconfigVAppException ex) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_SETSTARTORDER, vmwarevapp.getName(), ex.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_VMWARE_RECONFIGVAPP, vmwarevapp.getName());
            VMwareNetAppJobException jex = new VMwareNetAppJobException(ex);
            vnajc.setDependencyFailed(vapp, jex);
        }
        return false;

    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());

        int nVApps = 0 ;
        try
        {
            // With no vApps it returns before the begin message, though the finally block still
            // reports a count of zero.
            if (vnajc.getVApps().isEmpty()) {
                return;
            }
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            for(VApp vapp : vnajc.getVApps()) {
                // Checked before each vApp, so a stop request leaves the remaining vApps
                // unprocessed and skips the end message.
                if (vnajc.isStopping()) {
                    break;
                }

                if (vnajc.isDependencyFailed(vapp)) {
                    continue;
                }

                if(setStartOrder(vapp)) {
                    nVApps++;
                }
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVApps);
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVApps);
        }
    }
}
