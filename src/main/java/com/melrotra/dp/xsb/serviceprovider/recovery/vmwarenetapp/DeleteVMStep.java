/*
 * Removes mounted standalone VMs from VMware as one step of a recovery job. run binds the job
 * context, the VMware context and a status message manager to fields, and isDeleteNeeded decides
 * whether the step is reported. When it is, each VM in the job context goes through delete, which
 * repeats the same filters, powers the VM off if needed, deletes it and removes it from the VMware
 * context. VMs that belong to a vApp are always skipped here. Errors are posted and recorded as
 * dependency failures on the VM instead of being thrown.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOffVMException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Destroys VMs.
 * Skipped if there are no VMs to be destroyed.  If a need for deletion
 * is determined, then the VM will be powered off and deleted.  VMs successfully deleted
 * will be removed from the VMware context.
 */
@Component(value = "deleteVmStep")
@Scope(value = "prototype")
public class DeleteVMStep extends VMwareNetAppJobStep
{
	private static final Logger logger = LoggerFactory.getLogger(DeleteVMStep.class);
	
	/**
	 * Assigned by run and used by the helpers, which must therefore only be called from within
	 * run.
	 */
	private VMwareNetAppJobContext vnajc;
	private VMwareContext vc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	
	@Override
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_DELETEVM;
	}
	
	/**
	 * @return Whether any VMs need to be deleted.
	 */
	private boolean isDeleteNeeded()
	{
		// Mirrors the filters in delete so that the begin and end messages appear only when some
		// VM will really be attempted; unlike the vApp check, there is no move-to-clone test here.
		for(VM vm : vnajc.getVMs())
		{
			if(vm.isRelocated())
				continue;
			if(vm.getTarget().getVAppUri() != null)
				continue;
			VM.Mounted mounted = vm.getMounted();
			if(mounted == null)
				continue;
			// Returns on the first VM that still resolves in the VMware context.
			if(mounted.getVMwareVM(vc) != null)
				return true;
		}
		return false;
	}
	
	/**
	 * Try to delete a VM.
	 * @param vm The VM object.
	 * @return true To indicate the VM was deleted, otherwise false if not deleted for any reason.
	 */
	private boolean delete(VM vm)
	{
		if(vm.isRelocated())
			return false;
		// Skip VMs that belong to a vApp
		if(vm.getTarget().getVAppUri() != null)
			return false;
		// Only need to process if mounted
		VM.Mounted vmMounted = vm.getMounted();
		if(null == vmMounted)
			return false;

		VMwareVM vmwareVM = vmMounted.getVMwareVM(vc);
		if(vmwareVM == null)
			return false;
		try
		{
			// Any state other than POWERED_OFF triggers a power-off before the delete is
			// attempted.
			if(VMwareVM.PowerState.POWERED_OFF != vmwareVM.getPowerState())
			{
				recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_VM_POWER_OFF, new Object[] { vmwareVM.getName() }));
				vmwareVM.powerOff();	
			}
			recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
					LogMessages.INFO_DELETE_VM, new Object[] { vmwareVM.getName() }));
			vmwareVM.delete(true);
			// Removal from the VMware context follows a successful delete only; a thrown delete
			// leaves the VM in the context.
			vc.removeVMwareVM(vmwareVM);
			LogUtil.jobLog(logger,"Removed VM (" + vmwareVM.getName() + ")");
			return true;
		}
		catch(VMwareCreateSessionException e)
		{
			// On each failure the step error and a bubbled-up error with the specific cause are
			// posted, the VM's dependency is marked failed, and control reaches return false.
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, LogMessages.ERROR_DELETEVM , vmwareVM.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		}
		catch(VMwarePowerOffVMException e)
		{
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, LogMessages.ERROR_DELETEVM , vmwareVM.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, LogMessages.ERROR_VMWARE_POWEROFF, vmwareVM.getName());
			vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		}
		catch(VMwareObjectNotFoundException e)
		{
			// A VM no longer present in VMware is treated as deleted, so it is removed from the
			// context and counted.
			vc.removeVMwareVM(vmwareVM);
			LogUtil.jobLog(logger,"VM (" + vmwareVM.getName() + ") not found");
			return true;
		}
		catch(VMwareDeleteObjectException e)
		{
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, LogMessages.ERROR_DELETEVM, vmwareVM.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, LogMessages.ERROR_VMWARE_DELETEOBJECT, vmwareVM.getName());
			vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		}
		return false;
	}
	
	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
	{
		this.vnajc = vnajc;
		vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		// Kept outside the try so the finally block reports the number reached even when the loop
		// throws.
		int nVMs = 0;
		try
		{
			if(isDeleteNeeded())
			{
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				for(VM vm : vnajc.getVMs())
				{
					if(delete(vm))
						nVMs++;
					// Tested after each VM, so a stop request lets the current VM finish and skips
					// the rest; the end message carries the partial count.
					if(vnajc.isStopping())
						break;
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMs);
			}
			else
				LogUtil.jobLog(logger,"Skipping " + recoveryStepStatusMsgMgr.getStepName());
		} finally {
			// Runs on every path, including when the step is skipped and the count is 0.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMs);
		}
	}
}
