/*
 * Removes mounted parent vApps from VMware as one step of a recovery job. run binds the job
 * context, the VMware context and a status message manager to fields, then calls isDeleteNeeded to
 * decide whether the step is reported at all. When it is, each vApp in the job context goes
 * through delete, which applies the same filters, powers the vApp off if needed, deletes it and
 * drops it from the VMware context. The helpers read fields that only run sets, so they must not
 * be called before it. Failures are posted as messages and recorded as dependency failures on the
 * vApp, not thrown.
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
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOffVAppException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Step to destroy vApps.
 * First checks if any vApps require a delete.  If not, the step is skipped. If so,
 * will power off the vApp and then delete it.  vApps successfully deleted are removed from the
 * VMware context.
 */
@Component(value = "deleteVappStep")
@Scope(value = "prototype")
public class DeleteVAppStep extends VMwareNetAppJobStep
{
	private static final Logger logger = LoggerFactory.getLogger(DeleteVAppStep.class);
	
	/**
	 * Set on each call to run and read by the private helpers; they are null until run has been
	 * called.
	 */
	private VMwareNetAppJobContext vnajc;
	private VMwareContext vc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	
	@Override
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_DELETEVAPP;
	}
	
	/**
	 *
	 * @return Whether any vApp needs to be deleted
	 */
	private boolean isDeleteNeeded()
	{
		// Applies the same skip rules as delete, in the same order, so the step is announced only
		// when at least one vApp would really be attempted; it stops at the first match rather
		// than counting.
		for(VApp vapp : vnajc.getVApps())
		{
			if(vapp.isRelocated(vc))
				continue;
			if(vapp.getTarget().getParentVAppUri() != null)
				continue;
			VApp.Mounted mounted = vapp.getMounted();
			if(mounted == null || mounted.isMovedToClone())
				continue;
			// A mounted vApp that cannot be resolved in the VMware context is treated as nothing
			// to delete.
			if(mounted.getVMwareVApp(vc) != null)
				return true;
		}
		return false;
	}
	
	/**
	 * Try to delete vApp.
	 * @param vapp
	 * @return false if vApp is not deleted because either it is relocated, is a child vApp,
	 * is not mounted, or a failure occurs, otherwise true
	 */
	private boolean delete(VApp vapp)
	{
		if(vapp.isRelocated(vc))
			return false;
		// Only deletes parent vApp objects
		if(vapp.getTarget().getParentVAppUri() != null)
			return false;
		// Must be mounted and not a move to clone
		VApp.Mounted vappMounted = vapp.getMounted();
		if(null == vappMounted || vappMounted.isMovedToClone())
			return false;
		VMwareVApp vmwareVApp = vappMounted.getVMwareVApp(vc);
		if(vmwareVApp == null)
			return false;
		try
		{
			// Any power state other than POWERED_OFF leads to a power-off before the delete.
			if(VMwareVM.PowerState.POWERED_OFF != vmwareVApp.getPowerState())
			{
				recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_VAPP_POWER_OFF, new Object[] { vmwareVApp.getName() }));
				vmwareVApp.powerOff(true);
			}
			recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
					LogMessages.INFO_DELETE_VAPP, new Object[] { vmwareVApp.getName() }));
			vmwareVApp.delete(true);
			// The vApp leaves the VMware context only after delete returns; if delete throws, the
			// context still holds it.
			vc.removeVMwareVApp(vmwareVApp);
			LogUtil.jobLog(logger,"Removed VApp (" + vmwareVApp.getName() + ")");
			return true;
		}
		catch(VMwareCreateSessionException e)
		{
			// Each failure path posts a step error naming the vApp and the exception type, then a
			// bubbled-up error with the specific cause, marks this vApp's dependency as failed and
			// falls through to return false.
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, LogMessages.ERROR_DELETEVAPP, vmwareVApp.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		}
		catch(VMwarePowerOffVAppException e)
		{
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, LogMessages.ERROR_DELETEVAPP, vmwareVApp.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, LogMessages.ERROR_VMWARE_POWEROFFVAPP, vmwareVApp.getName());
			vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		}
		catch(VMwareObjectNotFoundException e)
		{
			// A vApp already gone from VMware counts as deleted: it is dropped from the context
			// and added to the step total.
			vc.removeVMwareVApp(vmwareVApp);
			LogUtil.jobLog(logger,"vApp (" + vmwareVApp.getName() + ") not found");
			return true;
		}
		catch(VMwareDeleteObjectException e)
		{
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, LogMessages.ERROR_DELETEVAPP, vmwareVApp.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, LogMessages.ERROR_VMWARE_DELETEOBJECT, vmwareVApp.getName());
			vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		}
		return false;
	}
	
	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
	{
		this.vnajc = vnajc;
		vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		// Declared outside the try so the finally block can report the count even if the loop
		// throws; it includes vApps found already missing.
		int nVApps = 0; 
		try
		{
			if(isDeleteNeeded())
			{
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				for(VApp vapp : vnajc.getVApps())
				{
					if(delete(vapp))
						nVApps++;
					// Checked after each vApp, so a stop request lets the current deletion finish
					// and leaves the rest untouched; e.g. stopping after the second of five vApps
					// reports at most 2.
					if(vnajc.isStopping())
						break;
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVApps);
			}
			else
				LogUtil.jobLog(logger,"Skipping " + recoveryStepStatusMsgMgr.getStepName());
		} finally {
			// Runs on every path, including the skip branch where the count stays 0.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVApps);
		}
	}
}
