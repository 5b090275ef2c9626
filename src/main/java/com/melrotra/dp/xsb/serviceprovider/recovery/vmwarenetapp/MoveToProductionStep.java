/*
 * Moves recovered vApps and VMs that were mounted for testing into production by reconfiguring
 * them with the identity of the originals they replace. run stores the job context, the VMware
 * object cache and a status message manager in fields, and every private helper reads them, so run
 * must set them first. For each vApp, then each VM, the old registration is removed (overwrite)
 * and the mounted copy is reconfigured (move); vApps that were powered on are powered on again
 * last. Any VMware failure posts two error messages, marks the object as dependency-failed in the
 * job context, and makes the helper return false so later steps skip that object.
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
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOffVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOffVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOnVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOnVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Move VMs previously mounted for testing back to (their new) production
 * location
 */
@Component("moveToProductionStep")
@Scope("prototype")
public class MoveToProductionStep extends VMwareNetAppJobStep {

	private static final Logger logger = LoggerFactory.getLogger(MoveToProductionStep.class);
	/**
	 * Job context for the current run; it supplies the test-mode and move flags, the vApps and
	 * VMs, message sources and dependency-failure tracking.
	 */
	private VMwareNetAppJobContext vnajc;
	/**
	 * Cache of live VMware objects; helpers look objects up through it and add or remove entries
	 * as objects are deleted, converted or reconfigured.
	 */
	private VMwareContext vc;
	/**
	 * Created fresh in each run from the step ID, status style, updater and message source; the
	 * helpers post progress and error messages through it.
	 */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	public MoveToProductionStep() {
	};

	@Override
	public LogMessages getStepID() {
		// Used by run to label the status messages this step emits.
		return LogMessages.INFO_STEP_MOVETOPRODUCTION;
	}

	/**
	 * check if vApp is powered on
	 * 
	 * @return true if powered on
	 */
	private boolean isVAppPoweredOn(VApp vapp) {
		// Reads the power state of the mounted copy, not the original. A missing mounted record or
		// missing live vApp counts as off, and only POWERED_ON returns true, so any other state
		// returns false.
		VApp.Mounted mounted = vapp.getMounted();
		if (mounted == null)
			return false;

		VMwareVApp vmwarevapp = mounted.getVMwareVApp(vc);
		if (vmwarevapp == null)
			return false;

		return VMwareVM.PowerState.POWERED_ON == vmwarevapp.getPowerState();
	}

	/**
	 * Remove old association with the mounted vapp
	 * 
	 * @param vapp
	 * @return true if overwritten
	 */
	private boolean overwrite(VApp vapp) {
		// In test mode the original is left in place and true is returned so the move still goes
		// ahead.
		if (vnajc.isTestMode())
			return true;

		// This is the original registration, not the mounted copy; if none is found there is
		// nothing to delete and the move may proceed.
		VMwareVApp vmwarevapp = vapp.getVMwareVApp(vc);
		if (vmwarevapp == null)
			return true;

		// Already deleted on an earlier pass, so only the cache entry is dropped.
		if (vapp.isOverwritten()) {
			vc.removeVMwareVApp(vmwarevapp);
			return true;
		}

		try {
			this.recoveryStepStatusMsgMgr
					.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_OVERWRITE_VAPP, new Object[] { vmwarevapp.getName() }));
			// Delete first, then mark the vApp overwritten and evict it from the cache, so a
			// repeat call takes the short path above instead of deleting again.
			vmwarevapp.delete(true);
			vapp.setOverwritten(true);

			// remove the VMwareVApp from VMwareContext cache
			vc.removeVMwareVApp(vmwarevapp);

			LogUtil.jobLog(logger, "Removed VM (" + vmwarevapp.getName()
					+ ") registration with old/failed resources. The VApp will be re-registered with the same UUID but using the recovery resources");
			return true;
		} catch (VMwareCreateSessionException e) {
			// A session failure reports both the step error and the underlying cause, then falls
			// through to return false so run does not attempt the move.
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_OVERWRITEVAPP,
					vmwarevapp.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());

			this.vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		} catch (VMwareObjectNotFoundException e) {
			// An original that no longer exists is treated the same as a successful delete.
			vapp.setOverwritten(true);

			// remove the VMwareVApp from VMwareContext cache
			vc.removeVMwareVApp(vmwarevapp);
			return true;
		} catch (VMwareDeleteObjectException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_OVERWRITEVAPP,
					vmwarevapp.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_DELETEOBJECT, vmwarevapp.getName());

			this.vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		}

		// Reached only after a session or delete failure, both of which have already marked the
		// vApp dependency-failed.
		return false;
	}

	/**
	 * Move mounted vApp to production
	 * 
	 * @param vapp
	 * @return true if moved
	 */
	private boolean move(VApp vapp) {
		VApp.Target target = vapp.getTarget();
		VApp.Mounted mounted = vapp.getMounted();

		// An already relocated vApp returns false, so run does not count it or schedule it for
		// power-on.
		if (vapp.isRelocated(vc))
			return false;

		VMwareVApp vmwarevapp = mounted.getVMwareVApp(vc);
		if (vmwarevapp == null)
			return false;

		try {
			this.recoveryStepStatusMsgMgr
					.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_MOVE_TO_PRODCUTION_VAPP, new Object[] { vmwarevapp.getName() }));
			// only powerOff parent vApp.
			if ((vapp.getParentVAppUri() == null) && (VMwareVM.PowerState.POWERED_ON == vmwarevapp.getPowerState())) {
				// Nested vApps, which have a parent URI, are left powered as they are; only a
				// top-level vApp that is on is powered off before reconfiguring.
				LogUtil.jobLog(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_VAPP_POWER_OFF, new Object[] { vmwarevapp.getName() }));
				vmwarevapp.powerOff(true);
			}

			// The mounted vApp takes the instance UUID recorded for the original and the target's
			// new name, matching the overwrite log message about re-registering with the same
			// UUID.
			VMwareReconfigVApp reconfigVApp = vmwarevapp.newReconfig();
			reconfigVApp.setInstanceUuid(vapp.getInstanceUuid());
			reconfigVApp.setName(target.getNewName(this.vnajc));
			VMwareVApp updatedVApp = reconfigVApp.reconfig();

			// The reconfigured object is cached and the mounted record takes the instance UUID the
			// updated vApp reports.
			vc.addVMwareVApp(updatedVApp);
			mounted.setInstanceUuid(updatedVApp.getInstanceUuid());
			vapp.setMounted(mounted);

			return true;
		} catch (VMwareCreateSessionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVAPP,
					vmwarevapp.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());

			this.vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		} catch (VMwareReconfigVAppException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVAPP,
					vmwarevapp.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_RECONFIGVAPP, vmwarevapp.getName());

			this.vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		} catch (VMwarePowerOffVAppException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVAPP,
					vmwarevapp.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_POWEROFFVAPP, vmwarevapp.getName());

			this.vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		}

		return false;
	}

	/**
	 * Power on mounted vApp that was powered on
	 * 
	 * @param vapp
	 * @return true if power on
	 */
	private boolean powerOn(VApp vapp) {
		// Used only by run for vApps that were on before the move; the return value is not checked
		// there.
		VApp.Mounted mounted = vapp.getMounted();
		if (mounted == null)
			return false;

		VMwareVApp vmwarevapp = mounted.getVMwareVApp(vc);
		if (vmwarevapp == null)
			return false;

		// Only a vApp that is exactly POWERED_OFF is powered on; any other state returns false
		// without a call.
		if (VMwareVM.PowerState.POWERED_OFF != vmwarevapp.getPowerState())
			return false;

		try {
			LogUtil.jobLog(logger, "Powering on VApp (" + vmwarevapp.getName() + ")");
			vmwarevapp.powerOn();
			return true;
		} catch (VMwareCreateSessionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVAPP,
					vmwarevapp.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());

			this.vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		} catch (VMwarePowerOnVAppException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVAPP,
					vmwarevapp.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_POWERONVAPP, vmwarevapp.getName());

			this.vnajc.setDependencyFailed(vapp, new VMwareNetAppJobException(e));
		}

		return false;
	}

	/**
	 * Check if mounted VM needs to be overwritten
	 * 
	 * @param vm
	 * @return true if overwritten
	 */
	private boolean overwrite(VM vm) {
		// Same flow as the vApp overload, with one extra rule for VMs that belong to a target
		// vApp.
		if (this.vnajc.isTestMode())
			return true;

		VMwareVM vmwarevm = vm.getVMwareVM(vc);
		if (vmwarevm == null)
			return true;

		// A VM whose target lies in a vApp is marked overwritten without deleting it, so the
		// branch below only evicts its cache entry.
		if (vm.getTarget().getVAppUri() != null)
			vm.setOverwritten(true);

		if (vm.isOverwritten()) {
			vc.removeVMwareVM(vmwarevm);
			return true;
		}

		try {
			this.recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(
					XSBEnv.getLogLocale(), LogMessages.INFO_OVERWRITE_VM, new Object[] { vmwarevm.getName() }));
			vmwarevm.delete(true);
			vm.setOverwritten(true);

			// remove the VMwareVM from VMwareContext cache
			vc.removeVMwareVM(vmwarevm);

			LogUtil.jobLog(logger, "Removed VM (" + vmwarevm.getName()
					+ ") registration with old/failed resources. The VM will be re-registered with the same UUID but using the recovery resources");
			return true;
		} catch (VMwareCreateSessionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_OVERWRITEVM,
					vmwarevm.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());

			this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		} catch (VMwareObjectNotFoundException e) {
			// A VM that is already gone counts as successfully overwritten.
			vm.setOverwritten(true);

			// remove the VMwareVM from VMwareContext cache
			vc.removeVMwareVM(vmwarevm);
			return true;
		} catch (VMwareDeleteObjectException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_OVERWRITEVM,
					vmwarevm.getName(), e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_DELETEOBJECT, vmwarevm.getName());

			this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		}

		return false;
	}

	/**
	 * if moving to production is requested and moving to production not completed
	 * 
	 * @return true if move needed
	 */
	private boolean isMoveNeeded() {
		// Returns true as soon as one vApp is not relocated or one mounted VM is not yet moved.
		// VMs without a mounted record are ignored. Example: with no vApps and two mounted VMs,
		// one moved and one not, the second makes it true.
		if (!this.vnajc.isMoveToProduction())
			return false;

		for (VApp vapp : vnajc.getVApps()) {
			if (!vapp.isRelocated(this.vc))
				return true;
		}

		for (VM vm : vnajc.getVMs()) {
			VM.Mounted mounted = vm.getMounted();
			if ((mounted != null) && !mounted.isMovedToProduction())
				return true;
		}

		return false;
	}

	/**
	 * Move mounted VM for testing to production
	 * 
	 * @param vm
	 * @return true if moved
	 */
	private boolean move(VM vm) {
		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();
		// A VM already moved returns false, so a repeated run skips it without counting it.
		if ((mounted == null) || mounted.isMovedToProduction())
			return false;

		VMwareVM vmwarevm = mounted.getVMwareVM(vc);
		if (vmwarevm == null)
			return false;
		String vmName = vmwarevm.getName();

		try {
			this.recoveryStepStatusMsgMgr
					.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_MOVE_TO_PRODCUTION_VM, new Object[] { vmName }));
			// Tracks whether to power the VM on after reconfiguring. A standalone VM that was on
			// is powered off now and restored later. Otherwise power-on is forced when both the
			// LDIV and power-on flags are set. VMs inside a vApp are never powered off here.
			boolean isPowerOn = false;
			if ((vm.getVAppUri() == null) && (VMwareVM.PowerState.POWERED_ON == vmwarevm.getPowerState())) {
				LogUtil.jobLog(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_VM_POWER_OFF, new Object[] { vmName }));
				vmwarevm.powerOff();
				isPowerOn = true;
			} else if (vnajc.isLDIV() && vnajc.isPowerOn()) {
				isPowerOn = true;
			}

			// A template is converted to a normal VM before reconfiguring, and the cache entry is
			// replaced so later lookups see the converted object.
			if (vmwarevm.isTemplate()) {
				VMwareVM notTemplateVm = vmwarevm.markAsVirtualMachine(null);
				vc.removeVMwareVM(vmwarevm);
				vc.addVMwareVM(notTemplateVm);
				vmwarevm = notTemplateVm;
			}

			// The mounted VM takes the original's UUID, instance UUID and target name, and is
			// tagged through extra config as being in production mode.
			VMwareReconfigVM reconfigVM = vmwarevm.newReconfig();
			reconfigVM.setUuid(vm.getUuid());
			reconfigVM.setInstanceUuid(vm.getInsatnceUuid());
			reconfigVM.setName(target.getNewName(vnajc, false));
			reconfigVM.setExtraConfig("catalogic.vm.mode", "production");

			if (vm.isFcm()) {
				// enable NICs only if recovering to the same vCenter
				if (!vm.isDifferentVCenter(this.vnajc)) {
					LogUtil.jobLogWarn(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_ENABLING_NIC_FCM, new Object[] { vmwarevm.getName() }));
					reconfigVM.enableNics(true);
				}
			} else {
				// Each target NIC is mapped to its recovery network; when no recovery network is
				// found the network info stays null and is passed as such.
				for (VM.Target.Nic nic : target.getNics()) {
					Network network = nic.getRecoveryNetwork(this.vnajc);
					VMwareReconfigVM.NetworkInfo ni = null;
					if (network != null) {
						ni = new VMwareReconfigVM.NetworkInfo();
						// Distributed networks map to the CLUSTER type and standard networks to
						// NORMAL.
						ni.setType((network.getType() == Network.Type.DISTRIBUTED) //
								? VMwareReconfigVM.NetworkInfo.Type.CLUSTER //
								: VMwareReconfigVM.NetworkInfo.Type.NORMAL);
						ni.setName(network.getName());
						ni.setPortgroupKey(network.getPortgroupKey());
						ni.setSwitchUuid(network.getSwitchUuid());
					}

					String macAddress = null;
					Boolean isAutoMacAddress = null;
					// Source MAC settings are kept only within the same vCenter; across vCenters
					// both stay null.
					if (!vm.isDifferentVCenter(this.vnajc)) {
						macAddress = nic.getSrcMacAddress();
						isAutoMacAddress = nic.isAutoMacAddress();
					}

					// A true result logs the E1000E warning with the NIC key and VM name and marks
					// the task PARTIAL, but the move continues.
					if (reconfigVM.setNic(nic.getKey(), ni, macAddress, isAutoMacAddress)) {
						LogUtil.jobLogWarn(logger,
								this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_E1000E,
										new Object[] { Integer.toString(nic.getKey()), vmwarevm.getName() }));
						this.vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
					}
				}
			}

			VMwareVM updatedVM = reconfigVM.reconfig();

			vc.addVMwareVM(updatedVM);

			// After reconfiguring, each NIC records the MAC the updated VM reports for its key,
			// pairing source and destination addresses.
			for (VM.Target.Nic nic : target.getNics()) {
				int key = nic.getKey();
				// set Destination MAC address in nic object.
				String destMACAddress = updatedVM.getMacAddress(key);
				nic.setDstMacAddress(destMACAddress);
				logger.info("-NIC MAC mapping src (" + nic.getSrcMacAddress() + ") to dst (" + nic.getDstMacAddress()
						+ ").");
			}

			// Setting the moved flag here is what lets isMoveNeeded and later calls of this method
			// treat the VM as done.
			mounted.setUuid(updatedVM.getUuid());
			mounted.setInstanceUuid(updatedVM.getInstanceUuid());
			mounted.setMovedToProduction(true);
			vm.setMounted(mounted);

			// Error messages use the pre-move name until this point, so only a power-on failure
			// below reports the new name.
			vmName = updatedVM.getName();
			if (isPowerOn) {
				LogUtil.jobLog(logger, "Powering on VM (" + vmName + ")");
				// Powers on through the handle obtained before the reconfig, or the converted one
				// if the VM was a template.
				vmwarevm.powerOn();
			}

			return true;
		} catch (VMwareCreateSessionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, vmName,
					e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());

			this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		} catch (VMwarePowerOnVMException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, vmName,
					e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_POWERON, vmName);

			this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		} catch (VMwareReconfigVMException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, vmName,
					e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_RECONFIGVM, vmName);

			this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		} catch (VMwarePowerOffVMException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, vmName,
					e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_POWEROFF, vmName);

			this.vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		}

		return false;
	}

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;

		this.vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater,
				vnajc.getMessageSource());
		// Counts vApps and VMs that were both overwritten and moved; it is reported at the end and
		// again in the finally block.
		int nObjects = 0;
		try {
			if (isMoveNeeded()) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				List<VApp> powerOnVApps = new ArrayList<VApp>();
				for (VApp vapp : this.vnajc.getVApps()) {
					// Stopping is checked before each vApp, but for VMs only after each one, so a
					// VM in progress is always finished first.
					if (this.vnajc.isStopping())
						break;
					if (this.vnajc.isDependencyFailed(vapp))
						continue;

					// The power state must be read before move, which may power the vApp off.
					boolean isPowerOn = this.isVAppPoweredOn(vapp);
					// Short-circuiting means move runs only when overwrite succeeded; a failed
					// overwrite has already marked the vApp dependency-failed.
					if (this.overwrite(vapp) && this.move(vapp)) {
						nObjects++;

						if (isPowerOn)
							powerOnVApps.add(vapp);
					}
				}

				for (VM vm : this.vnajc.getVMs()) {
					if (this.vnajc.isDependencyFailed(vm))
						continue;

					if (!this.overwrite(vm))
						continue;
					if (this.move(vm))
						nObjects++;
					if (this.vnajc.isStopping())
						break;
				}

				// vApps are powered on only after all VMs have been handled, and this loop does
				// not check for stopping.
				for (VApp vapp : powerOnVApps) {
					this.powerOn(vapp);
				}

				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nObjects);
			} else {
				LogUtil.jobLog(logger, "Skipping " + this.recoveryStepStatusMsgMgr.getStepName());
			}
		} finally {
			// Runs even when the step is skipped or a runtime exception escapes, with whatever
			// count was reached, zero when skipped.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nObjects);
		}
	}
}
