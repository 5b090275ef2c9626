/*
 * Attaches recovered virtual disks to their target VMs. run gets disk lists grouped by target VM
 * from the job context and calls hasVMDKToMount to check that at least one VM resolves. It then
 * calls mount for each VM and counts the disks of every VM where mount returned true. mount
 * filters the disks, locks the VM, builds one disk spec per remaining disk, gives new disks a
 * fresh VMDK UUID, adds them all in a single reconfiguration and records each result back on its
 * VmDisk. The fields vnajc, vc and recoveryStepStatusMsgMgr are assigned by run and must be set
 * before either helper is called.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.resourcelocker.ResourceLock;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareSetVmdkUuidException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance on each lookup, so the per-run fields
 * assigned in run are not shared between separate lookups.
 */
@Component("mountVmdkStep")
@Scope("prototype")
public class MountVmdkStep extends VMwareNetAppJobStep {
  private static final Logger logger =
      LoggerFactory.getLogger(MountVmdkStep.class);

  /** The VMwareNetAppJobContext */
  private VMwareNetAppJobContext vnajc;

  /** The VMware object factory */
  private VMwareContext vc;

  /** The recovery step status message manager */
  private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_MOUNTVMDK;
  }

  /**
   * Returns whether the current step is a proxy job step or not.
   *
   * @return false
   */
  public boolean isProxy() {
    return false;
  }

  /**
   * Mounts the specified virtual disks to the VM
   *
   * <p>
   * The mounted disks are recorded in the virtual disks
   *
   * @param vmKey
   *          the key of the VM
   * @param vdisks
   *          the list of virtual disks to mount
   * @return whether disks have been mounted or not
   */
  private boolean mount(final String vmKey, final List<VmDisk> vdisks) {
    String logMsg;
    // vmwarevm is resolved only when the VM exists; either being null logs an error and returns
    // false before any lock is taken.
    VM vm = vnajc.getVM(vmKey);
    VMwareVM vmwarevm = null != vm ? vm.getVMwareVM(vc) : null;

    if (null == vm) {
      logMsg = String.format(
          "%s: VM with key (%s) not found during VMDK mount.",
          recoveryStepStatusMsgMgr.getStepName(),
          null != vmKey ? vmKey : "null");
      LogUtil.jobLogError(logger, logMsg);
      return false;
    } else if (null == vmwarevm) {
      logMsg = String.format(
          "%s: VMwareVM with key (%s) not found during VMDK mount.",
          recoveryStepStatusMsgMgr.getStepName(),
          null != vmKey ? vmKey : "null");
      LogUtil.jobLogError(logger, logMsg);
      return false;
    }

    // The vCenter's node id is part of the lock key used further down.
    VCenter vcenter = vnajc.getLocalVCenter();
    VMwareReconfigVM reconfigvm = vmwarevm.newReconfig();
    VMwareDatacenter datacenter = vm.getVMwareDatacenter(vnajc, vc);
    // vdList and mountVdisks are always appended together, so entry i of one was built from entry
    // i of the other; the loop after the reconfiguration depends on this pairing. newUuidList
    // holds only the specs of disks that were not mounted before.
    List<VMwareDisk> vdList = new ArrayList<VMwareDisk>();
    List<VmDisk> mountVdisks = new ArrayList<VmDisk>();
    List<VMwareDisk> newUuidList = new ArrayList<VMwareDisk>();
    ResourceLock lock = null;

    try {
      // A disk is skipped, with only a log line, when it is a CIFS raw volume, when it is mounted
      // and its shared flag is explicitly false, or when the context marks its dependencies
      // failed. A mounted disk whose shared flag is null is not skipped.
      for (VmDisk vdisk : vdisks) {
        Datastore datastore;
        RawVolume rawVolume = null;

        if (vdisk instanceof RawVolume) {
          rawVolume = (RawVolume) vdisk;
        }

        //
        // if the volume is used for CIFS share, don't mount it
        //
        if (null != rawVolume && rawVolume.isCifsVolume()) {
          logMsg = String.format(
              "%s: Volume (%s) is used for the CIFS share.",
              recoveryStepStatusMsgMgr.getStepName(), vdisk.getName());
          LogUtil.jobLog(logger, logMsg);
          continue;
        }

        //
        // skip the vdisk that is mounted and is marked as not shared.
        //
        if (vdisk.isMounted()
            && (vdisk.isTargetShared() != null
            && vdisk.isTargetShared() == false)) {
          logMsg = String.format(
              "%s: vDisk (%s) is already mounted and is not set to shared.",
              recoveryStepStatusMsgMgr.getStepName(), vdisk.getName());
          LogUtil.jobLog(logger, logMsg);
          continue;
        }

        //
        // skip the vdisk if it does not have required dependencies.
        //
        if (vnajc.isDependencyFailed(vdisk)) {
          logMsg = String.format(
              "%s: vDisk (%s) does not have required dependencies.",
              recoveryStepStatusMsgMgr.getStepName(), vdisk.getName());
          LogUtil.jobLog(logger, logMsg);
          continue;
        }

        //
        // lock the VM
        //
        if (lock == null) {
          // The lock is taken once, just before the first disk that will actually be added, so a
          // VM whose disks are all skipped is never locked; the finally block releases it.
          LogUtil.jobLog(
              logger,
              vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                  LogMessages.INFO_LOCK_VM,
                  new Object[] { vmwarevm.getName() }));
          // The VM is locked by vCenter node id plus the VM's UUID and instance UUID.
          lock = vnajc.getResourceLocker().lockVm(vcenter.getNodeId(),
              vmwarevm.getUuid(), vmwarevm.getInstanceUuid());
        }

        //
        // add new disk to the vdList if not already mounted or mounted as shared
        //
        logMsg =
            String.format("%s: vDisk (%s) needs to be mounted.",
                recoveryStepStatusMsgMgr.getStepName(),
                vdisk.getName());
        LogUtil.jobLog(logger, logMsg);

        // datastoreName stays null when the disk has no datastore, and newDisk receives that null.
        String datastoreName = null;
        datastore = vdisk.getDatastore(vnajc);
        if (datastore != null) {
          datastoreName = datastore.getMounted().getName();
        }

        VMwareDisk vd = reconfigvm.newDisk(
            datastoreName,
            vdisk.getFilename(),
            vdisk.getBaseFilename(),
            vdisk.getDeviceName(vnajc),
            vdisk.getCapacityInKB(),
            vdisk.getTargetVMwareControllerType(),
            vdisk.getTargetControllerAddress(),
            vdisk.getTargetLun(),
            vdisk.isTargetShared(),
            vdisk.getTargetMode(),
            vnajc.isLoadBalanceVdisk());
        vdList.add(vd);
        mountVdisks.add(vdisk);
        // Only disks not mounted before get a new UUID. An already mounted disk reaches this point
        // only when its shared flag is true or null, and it keeps its UUID.
        if (!vdisk.isMounted()) {
          newUuidList.add(vd);
        }

      }
      // No disk survived the filters, so the VM is not reconfigured; the finally block still runs,
      // and run does not count this VM.
      if (vdList.isEmpty()) {
        return false;
      }
      VMwareDisk[] vdArray =
          vdList.toArray(new VMwareDisk[vdList.size()]);
      try {
        String status = "Mounting VM (" + vmwarevm.getName() + ") disks";
        recoveryStepStatusMsgMgr.LogStepProgressMessage(status);

        // A missing datacenter logs an error for each new disk but does not stop the
        // reconfiguration, so those disks are added without a new UUID.
        for (VMwareDisk vd : newUuidList) {
          //
          // set a new UUID for the VMDK
          //
          if (null == datacenter) {
            logMsg = String.format("%s: VM (%s) datacenter info is missing. "
                + "Can not set new VMDK UUID.",
                recoveryStepStatusMsgMgr.getStepName(), vmwarevm.getName());
            LogUtil.jobLogError(logger, logMsg);
          } else {
            datacenter.setNewUuidForVmdk(vd);
          }
        }

        // All selected disks go into one reconfiguration call; a failure there affects the whole
        // VM.
        reconfigvm.addDisks(vdArray);
        VMwareVM updatevm = reconfigvm.reconfig();
        //
        // update the virtual disks with the mounted ones
        //
        for (int i = 0; i < vdArray.length; i++) {
          String uuid = null;
          // The disk UUID is looked up only when the context asks for it; otherwise addMounted
          // receives null.
          if (vnajc.isGetVmDiskId()) {
            uuid = updatevm.getDiskUuid(vdArray[i]);
          }
          VmDisk vdisk = mountVdisks.get(i);
          VMwareDisk vd = vdArray[i];
          // A shared disk with an empty filename takes the filename the reconfigured VM reports
          // for its spec.
          if (vdisk.getFilename().isEmpty()
              && vdisk.isTargetShared() != null
              && vdisk.isTargetShared() == true) {
            vdisk.setFilename(updatevm.getDiskFilename(vd));
          }
          vdisk.addMounted(vmKey, vd, uuid, false);
        }
        logMsg = String.format("%s: Mounted VM (%s) disks.",
            recoveryStepStatusMsgMgr.getStepName(), vmwarevm.getName());
        LogUtil.jobLog(logger, logMsg);
        return true;
      } catch (VMwareCreateSessionException e) {
        // Each catch posts the step error and the underlying VMware error, then marks every disk
        // of this VM as dependency failed, including disks skipped above. Control then falls
        // through to return false.
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
            LogMessages.ERROR_MOUNTVMDK,
            vmwarevm.getName(),
            e.getClass().getSimpleName());
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
            true, e,
            LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
        //
        // mark the vdisks of the VM as dependency failed.
        //
        vnajc.setDependencyFailed(
            vdisks.toArray(new VmDisk[vdisks.size()]),
            new VMwareNetAppJobException(e));
      } catch (VMwareSetVmdkUuidException e) {
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
            LogMessages.ERROR_MOUNTVMDK,
            vmwarevm.getName(),
            e.getClass().getSimpleName());
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
            true, e,
            LogMessages.ERROR_VMWARE_SETVMDKUUID, e.getVmdkFile());
        //
        // mark the vdisks of the VM as dependency failed.
        //
        vnajc.setDependencyFailed(
            vdisks.toArray(new VmDisk[vdisks.size()]),
            new VMwareNetAppJobException(e));
      } catch (VMwareReconfigVMException e) {
        String errMsg = e.getMessage();
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
            LogMessages.ERROR_MOUNTVMDK,
            vmwarevm.getName(),
            e.getClass().getSimpleName());
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
            true, e,
            LogMessages.ERROR_VMWARE_RECONFIGVM, vmwarevm.getName());
        // An "already exists" message from the reconfiguration adds a log line asking for orphaned
        // 0-byte VMDK files to be removed manually.
        if (null != errMsg && errMsg.contains("already exists")) {
          LogUtil.jobLogError(logger,
              "Failed to reconfigure the recovery VM because "
                  + "one of the above disks already exists on the recovery VM datastore. "
                  + "There may be orphaned (0-byte) VMDK files present on "
                  + "the datastore. Please remove any orphaned (0-byte) VMDK files manually.");
        }
        //
        // mark the vdisks of the VM as dependency failed.
        //
        vnajc.setDependencyFailed(
            vdisks.toArray(new VmDisk[vdisks.size()]),
            new VMwareNetAppJobException(e));
      } catch (VMwareGetVMException e) {
        // A failure to fetch the VM is reported with the same reconfiguration message key as a
        // reconfiguration failure.
        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
            LogMessages.ERROR_MOUNTVMDK,
            vmwarevm.getName(),
            e.getClass().getSimpleName());
        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
            true, e,
            LogMessages.ERROR_VMWARE_RECONFIGVM, vmwarevm.getName());
        //
        // mark the vdisks of the VM as dependency failed.
        //
        vnajc.setDependencyFailed(
            vdisks.toArray(new VmDisk[vdisks.size()]),
            new VMwareNetAppJobException(e));
      }
    } finally {
      // Runs on every exit after the try starts, including the empty-list return and the success
      // return, so a lock taken in the loop is always released.
      if (lock != null) {
        lock.release();
        LogUtil.jobLog(
            logger,
            vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_UNLOCK_VM,
                new Object[] { vmwarevm.getName() }));
      }
    }
    // Reached only after one of the caught exceptions.
    return false;
  }

  /**
   * Returns true if any VMs need VMDK mounted.
   *
   * @param mapVmVmDisks
   *          the ordered map of VM and VmDisk lists for VMDKs to mount in the
   *          correct mount order.
   */
  public boolean hasVMDKToMount(
      final Map<String, List<VmDisk>> mapVmVmDisks) {

    // Returns true at the first entry whose VM and VMwareVM both resolve, even if that entry's
    // disk list is empty. Unresolved entries only log a warning. For example, with {k1: missing,
    // k2: resolved}, it warns for k1 and returns true at k2.
    if (!mapVmVmDisks.isEmpty()) {
      String logMsg;

      for (Map.Entry<String, List<VmDisk>> vmVmDisks
          : mapVmVmDisks.entrySet()) {

        String vmKey = vmVmDisks.getKey();
        VM vm = vnajc.getVM(vmKey);
        VMwareVM vmwarevm = null != vm ? vm.getVMwareVM(vc) : null;

        if (null != vm && null != vmwarevm) {
          //
          // return as soon as a disk is found, as we only want an
          // indicator of whether VMDKs exist or not
          //
          return true;
        } else if (null == vm) {
          logMsg = String.format(
              "%s: VM with key (%s) not found during VMDK mount.",
              recoveryStepStatusMsgMgr.getStepName(),
              null != vmKey ? vmKey : "");
          LogUtil.jobLogWarn(logger, logMsg);
        } else {
          logMsg = String.format(
              "%s: VMwareVM with key (%s) not found during VMDK mount.",
              recoveryStepStatusMsgMgr.getStepName(),
              null != vmKey ? vmKey : "");
          LogUtil.jobLogWarn(logger, logMsg);
        }
      }
    }

    //
    // No VMDKs to mount
    //
    return false;
  }

  @Override
  public void run(final JobsessionContext jc,
      final VMwareNetAppJobContext vnajc,
      final RecoveryStatusUpdater statusUpdater) {
    // These assignments must come before hasVMDKToMount and mount, which read all three fields.
    this.vnajc = vnajc;
    vc = VMwareContext.get(jc);
    recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(),
        statusUpdater, vnajc.getMessageSource());

    int nVMDKs = 0;

    try {
      // Disk lists are grouped by target VM; isProxy is always false for this step.
      Map<String, List<VmDisk>> mapVmVmDisks =
          vnajc.getVmDiskListsByTargetVM(isProxy(), false);
      // The begin message is posted only when at least one VM resolves.
      if (hasVMDKToMount(mapVmVmDisks)) {
        recoveryStepStatusMsgMgr.BeginStepStatusMessage();
        for (Map.Entry<String, List<VmDisk>> vmVmDisks : mapVmVmDisks
            .entrySet()) {
          if (mount(vmVmDisks.getKey(), vmVmDisks.getValue())) {
            // Counts the VM's whole disk list, including disks that mount skipped. For example,
            // three disks with one CIFS volume skipped add 3 when mount returns true.
            nVMDKs += vmVmDisks.getValue().size();
          }

          //
          // if stopping, quit the loop
          //
          if (vnajc.isStopping()) {
            break;
          }
        }
        // The end message is posted only on normal completion.
        recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMDKs);
      }
    } finally {
      // Runs on every exit, including when nothing needed mounting (count 0) or an exception was
      // thrown.
      recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMDKs);
    }
  }
}
