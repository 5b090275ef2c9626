/*
 * Creates VMware vApps for the job's vApps, processing them in the order given by getVAppsInOrder.
 * For each vApp that is not dependency-failed, overwrite first removes any existing VMware vApp
 * for it. createVApp then builds a resource pool under the parent vApp or the target ESX host,
 * creates the vApp and records it as Mounted. Created and removed vApps are kept in step with the
 * VMwareContext cache. Failures post status errors and mark the vApp dependency-failed, and the
 * number of successful vApps is reported at the end.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCreateResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateFolderException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("createVappStep")
@Scope("prototype")
public class CreateVAppStep extends VMwareNetAppJobStep {
    private static final Logger logger = LoggerFactory.getLogger(CreateVAppStep.class);
    
    private VMwareNetAppJobContext vnajc;
    private VMwareContext vc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_CREATEVAPP;
    }

    /**
     * Returns true when creation may proceed and false when an existing vApp could not be removed;
     * on false, run skips createVApp for that vApp.
     */
    private boolean overwrite(VApp vapp) {
        // Test mode never deletes anything.
        if (vnajc.isTestMode()) {
            return true;
        }
        VMwareVApp vmwarevapp = vapp.getVMwareVApp(vc);
        if (vmwarevapp == null) {
            return true;
        }
        // The overwritten flag is set below after a delete, so here only the stale cache entry is
        // dropped.
        if (vapp.isOverwritten()) {
            vc.removeVMwareVApp(vmwarevapp);
            return true;
        }
        try {
            recoveryStepStatusMsgMgr.LogStepProgressMessage(
                vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_OVERWRITE_VAPP, new Object[] { vmwarevapp.getName() }));
            // The existing vApp is deleted first. Only after a successful delete are the flag set
            // and the cache entry removed, so a failed delete leaves both unchanged.
            vmwarevapp.delete(true);
            vapp.setOverwritten(true);
            vc.removeVMwareVApp(vmwarevapp);
            LogUtil.jobLog(logger, "Removed VM (" + vmwarevapp.getName() + ") registration with old/failed resources. " + 
                "The VApp will be re-registered with the same UUID but using the recovery resources");
            return true;
        } catch (final VMwareCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_OVERWRITEVAPP,
                    vmwarevapp.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
        } catch (final VMwareObjectNotFoundException e) {
            vapp.setOverwritten(true);
            vc.removeVMwareVApp(vmwarevapp);
            return true;
        } catch (final VMwareDeleteObjectException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_OVERWRITEVAPP,
                    vmwarevapp.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_DELETEOBJECT, vmwarevapp.getName());
            vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
        }
        return false;
    }
    
    /**
     * A vApp that already has a Mounted record is only logged and counted as a success. Otherwise
     * the three catch blocks post errors, mark the vApp dependency-failed and return false.
     */
    private boolean createVApp(VApp vApp) {
        final VApp.Target target = vApp.getTarget();
        VApp.Mounted mounted = vApp.getMounted();
        if (mounted != null) {
            LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VAPP_ALREADY_EXISTS, new Object[] { mounted.getVMwareVApp(vc).getName() }));
            return true;
        }
        final String name = target.getNewName(vnajc);
        recoveryStepStatusMsgMgr.LogStepProgressMessage(
            vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CREATING_VAPP, new Object[] { name }));
        try {
            VMwareVApp parentVApp = target.getParentVMwareVApp(vnajc, vc);
            VMwareFolder folder = null;
            // A folder is needed only without a parent vApp. It is looked up in the cache by
            // datacenter and path, and created and cached if absent; with a parent vApp the folder
            // stays null.
            if (parentVApp == null) {
                VMwareDatacenter vmwareDatacenter = target.getVMwareDatacenter(vnajc, vc);
                String folderPath = target.getVMFolderPath();
                folder = vc.getVMwareFolder(vmwareDatacenter, folderPath);
                if (folder == null) {
                    folder = vmwareDatacenter.createVMFolder(target.getVMFolderPath());
                    vc.addVMwareFolder(vmwareDatacenter, folderPath, folder);
                }
            }
            VMwareCreateResourcePool crp = (parentVApp != null ? parentVApp.createResourcePool() : target.getEsxHost(vnajc).getVMwareHost(vc).createResourcePool());
            crp.setName(name);
            crp.setFolder(folder);
            // In recovery mode the vApp keeps its original instance UUID; otherwise none is set on
            // the request.
            if (vnajc.isRecoveryMode()) {
                crp.setInstanceUuid(vApp.getInstanceUuid());
            }
            VMwareVApp vmwareVApp = crp.createVApp();
            vc.addVMwareVApp(vmwareVApp);
            // The Mounted record holds the new vApp's instance UUID and whether the job runs in
            // clone mode.
            mounted  = new VApp.Mounted();
            mounted.setInstanceUuid(vmwareVApp.getInstanceUuid());
            mounted.setMovedToClone(vnajc.isCloneMode());
            vApp.setMounted(mounted);
            return true;
        } catch (final VMwareCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_CREATEVAPP,
                    name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
            vnajc.setDependencyFailed(vApp, new VMwareNetAppJobException(e));
        } catch (final VMwareCreateFolderException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_CREATEVAPP,
                    name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATEFOLDER, e.getFolderName());
            vnajc.setDependencyFailed(vApp, new VMwareNetAppJobException(e));
        } catch (final VMwareCreateVAppException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_CREATEVAPP,
                    name, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATEVAPP, name);
            vnajc.setDependencyFailed(vApp, new VMwareNetAppJobException(e));
        }
        return false;
    }
    
    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;
        this.vc = VMwareContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
        int vAppCount = 0;
        try {
            if (!vnajc.getVApps().isEmpty()) {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
                // A stop request ends the loop, leaving the remaining vApps unprocessed. The count
                // so far is still reported by the finally block.
                for (final VApp vApp : vnajc.getVAppsInOrder()) {
                    if (vnajc.isStopping()) {
                        break;
                    }
                    if (vnajc.isDependencyFailed(vApp)) {
                        continue;
                    }
                    if (!overwrite(vApp)) {
                        continue;
                    }
                    if (createVApp(vApp)) {
                        ++vAppCount;
                    }
                }
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(vAppCount);
            }
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(vAppCount);
        }
    }
}
