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

/** {@link ServiceProvider} {@link JobStep} that dismounts the recovered VMware VMDKs from their VMs. */
@Component("unmountVmdkStep")
@Scope("prototype")
public class UnmountVmdkStep extends VMwareNetAppJobStep {
	private static final Logger logger = LoggerFactory.getLogger(UnmountVmdkStep.class);

	/** The {@link VMwareNetAppJobContext} used to coordinate {@link JobStep}s. */
	private VMwareNetAppJobContext vnajc;

	/** The {@link VMwareContext} used for local VMware access. */
	private VMwareContext vc;

	/** Standard {@link ServiceProvider} {@link JobStep} status message manager. */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	/** Constructor */
	public UnmountVmdkStep() {
		// Nothing
	}

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMOUNTVMDK;
	}

	/**
	 * @return TRUE if this is a proxy {@link JobStep}; else FALSE
	 */
	public boolean isProxy() {
		return false;
	}

	/**
	 * @return TRUE if the VMDK is mounted on the VM, is not one of the VM's source disks and either is to be
	 *         relocated while the VM is not relocated, or is not to be relocated and its storage is not split.
	 */
	private boolean isUnmountNeeded(VM vm, VmDisk vdisk) {
		// Only disks mounted on this VM qualify, and the VM's own source disks never do. A disk to
		// be relocated is unmounted only while the VM is not relocated; any other disk is
		// unmounted unless its storage is split.
		if (!vdisk.isMounted(vm.getUri()))
			return false;
		if (vdisk.isSource(vm.getUri()))
			return false;

		if (vdisk.isToBeRelocated())
			return !vm.isRelocated();

		// A VDisk whose storage is split stays mounted
		if (!vdisk.isStorageSplit(vnajc))
			return true;

		return false;
	}

	/** @return TRUE if any VMDK of an existing VM needs to be unmounted. */
	private boolean isUnmountNeeded(Map<String, List<VmDisk>> mapVmVDisks) {
		for (Map.Entry<String, List<VmDisk>> vmVDisks : mapVmVDisks.entrySet()) {
			VM vm = vnajc.getVM(vmVDisks.getKey());
			// VMs with no VMware VM are skipped here, so their disks alone never start the step.
			if (vm == null || vm.getVMwareVM(vc) == null) // No VM to unmount from
				continue;
			for (VmDisk vdisk : vmVDisks.getValue()) {
				if (isUnmountNeeded(vm, vdisk)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Unmount the VMDKs that need it from a VM; returns FALSE if the VM is not found. */
	private boolean unmount(String vmKey, List<VmDisk> list) {
		VM vm = vnajc.getVM(vmKey);
		VCenter vcenter = vnajc.getLocalVCenter();
		VMwareVM vmwarevm = (vm == null) ? null : vm.getVMwareVM(vc);
		if (vmwarevm == null)
			return false;
		VMwareReconfigVM reconfigvm = vmwarevm.newReconfig();
		List<VmDisk> removedList = new ArrayList<VmDisk>();
		List<VMwareDisk> vdList = new ArrayList<VMwareDisk>();
		for (VmDisk vdisk : list) {

			// Do not unmount a disk holding a CIFS share
			RawVolume rawVolume = null;
			if (vdisk instanceof RawVolume) {
				rawVolume = (RawVolume) vdisk;
			}

			// A CIFS volume stays mounted even when isUnmountNeeded would pick it, so this check
			// must come first.
			if (null != rawVolume && rawVolume.isCifsVolume()) {
				LogUtil.jobLog(logger, "Volume (" + vdisk.getName() + ") is used for the CIFS share.");
				continue;
			}

			// removedList and vdList are filled together, so each VmDisk lines up with its
			// VMwareDisk.
			if (isUnmountNeeded(vm, vdisk)) {
				removedList.add(vdisk);
				VMwareDisk vd = reconfigvm.newDisk(
						vdisk.getMountedControllerAddress(vmKey),
						vdisk.getMountedUnitNumber(vmKey),
						vdisk.isMountedDestroy());
				vdList.add(vd);
			}
		}

		// When no disk qualifies, the VM is neither locked nor reconfigured, and the method still
		// returns true.
		if (!vdList.isEmpty()) {
			VMwareDisk[] vdArray = vdList.toArray(new VMwareDisk[vdList.size()]);
			LogUtil.jobLog(
				logger,
				vnajc
					.getMessageSource()
					.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOCK_VM, new Object[] { vmwarevm.getName() }));
			// The VM lock covers only the reconfig and its bookkeeping; the finally block releases
			// it on success and on failure.
			ResourceLock lock = vnajc
				.getResourceLocker()
				.lockVm(vcenter.getNodeId(), vmwarevm.getUuid(), vmwarevm.getInstanceUuid());
			try {
				recoveryStepStatusMsgMgr
					.LogStepProgressMessage(
						vnajc
							.getMessageSource()
							.getMessage(
								XSBEnv.getLogLocale(),
								LogMessages.INFO_DISMOUNT_VDISK,
								new Object[] { vmwarevm.getName() }));
				reconfigvm.removeDisks(vdArray);
				reconfigvm.reconfig();
				// Mounted state is cleared only after reconfig() succeeds, so a failed reconfig
				// leaves every disk recorded as mounted.
				for (VmDisk removed : removedList) {
					removed.removeMounted(vmKey);
				}
				LogUtil.jobLog(logger, "Dismounted VM (" + vmwarevm.getName() + ") disks");
			} catch (VMwareCreateSessionException e) {
				recoveryStepStatusMsgMgr
					.PostErrorMessage(
						true,
						true,
						e,
						LogMessages.ERROR_UNMOUNTVMDK,
						vmwarevm.getName(),
						e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false,
					true,
					e,
					LogMessages.ERROR_VMWARE_CREATESESSSION,
					e.getVCenterName());
				throw new VMwareNetAppJobException(e);
			} catch (VMwareReconfigVMException e) {
				recoveryStepStatusMsgMgr
					.PostErrorMessage(
						true,
						true,
						e,
						LogMessages.ERROR_UNMOUNTVMDK,
						vmwarevm.getName(),
						e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false,
					true,
					e,
					LogMessages.ERROR_VMWARE_RECONFIGVM_REMOVE,
					vmwarevm.getName());
				throw new VMwareNetAppJobException(e);
			} finally {
				lock.release();
				LogUtil.jobLog(
					logger,
					vnajc
						.getMessageSource()
						.getMessage(
							XSBEnv.getLogLocale(),
							LogMessages.INFO_UNLOCK_VM,
							new Object[] { vmwarevm.getName() }));
			}
		}
		return true;
	}

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		this.vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
			vnajc.getStatusStyle(),
			getStepID(),
			statusUpdater,
			vnajc.getMessageSource());
		int nVMDKs = 0;
		try {
			Map<String, List<VmDisk>> mapVmVDisks = vnajc.getVmDiskListsByTargetVM(isProxy(), false);
			// The begin and end messages are posted only when some disk needs unmounting. The
			// finally block always reports the count.
			if (isUnmountNeeded(mapVmVDisks)) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				for (Map.Entry<String, List<VmDisk>> vmVDisks : mapVmVDisks.entrySet()) {
					if (unmount(vmVDisks.getKey(), vmVDisks.getValue())) {
						// The whole list size is added for any VM that was found, including CIFS
						// volumes and disks that did not need unmounting.
						nVMDKs += vmVDisks.getValue().size();
					}
					// A stop request is checked only after each VM, so the VM in progress always
					// finishes.
					if (vnajc.isStopping()) {
						break;
					}
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMDKs);
			}
		} finally {
			// Also runs when an exception escapes, reporting the disks counted from the VMs
			// completed so far.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMDKs);
		}
	}

}
