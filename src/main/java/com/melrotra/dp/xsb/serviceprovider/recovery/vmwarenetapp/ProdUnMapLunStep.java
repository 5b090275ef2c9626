/*
 * Dismounts the production storage volume of every snapshot in every recovery point of the job
 * context, then flags hosts for a storage rescan. run stores the job and storage contexts in
 * fields that dismountProdVolume reads, so run must be called before the private helpers.
 * dismountProdVolume handles each snapshot: it removes client access to the production volume and
 * marks the snapshot dismounted. On a storage failure it posts error messages and records a
 * dependency failure in the job context instead of throwing. The step reports the number of
 * snapshots dismounted in this run when it ends.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value = "prodUnMapLunStep")
@Scope(value = "prototype")
public class ProdUnMapLunStep extends VMwareNetAppJobStep
{
    private static final Logger logger = LoggerFactory.getLogger(ProdUnMapLunStep.class);

    /**
     * Job context captured by run and read by every helper for messages, recovery points, the
     * debug flag and failure recording.
     */
    private VMwareNetAppJobContext vnajc;
    @SuppressWarnings("unused")
    private JobsessionContext jc;
    /**
     * Storage context resolved from the job session in run and passed to each snapshot to look up
     * its production volume.
     */
    private StorageContext sc;
    /**
     * Created fresh in each run call, and used by the finally block in run to close the step
     * status even when an exception escapes.
     */
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_PROD_UNMAPLUN;
    }

    /**
     * Returns true only when this call dismounted the snapshot's production volume. It returns
     * false when there is nothing to do or when a storage error was posted, so the caller's count
     * covers just the volumes handled here.
     */
    private boolean dismountProdVolume(RecoveryPoint.Snapshot snapshot)
    {
        // Declared outside the try so the catch blocks can put it in their error messages.
        String volumeName = "";
        StorageVolume volume = snapshot.getProdVolume(sc);
        try
        {
            // A missing volume, or a snapshot already marked dismounted, is skipped with an info
            // log and is not counted.
            if (volume == null || snapshot.isProdVolumeDismounted())
            {
                LogUtil.jobLog(
                        logger,
                        vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_NO_DISMOUNT_PROD,
                                new Object[]
                                {
                                snapshot.getName() }));

                return false;
            }

            volumeName = volume.getName();
            recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc
                    .getMessageSource()
                    .getMessage(XSBEnv.getLogLocale(), StorageMessage.getWithVolumeType(LogMessages.INFO_STORAGE_DISMOUNT_PROD, volume),
                            new Object[]
                            {
                            volumeName }));

            // In debug revert testing the storage call is skipped, but the snapshot is still
            // marked dismounted, so isMounted no longer reports it.
            boolean testing = vnajc.isDebugRevertTesting();
            if (!testing)
            {
                volume.removeClientAcess();
            }

            // Set only after removeClientAcess returns without throwing; a failure leaves the flag
            // false, so isMounted still reports this snapshot.
            snapshot.setProdVolumeDismounted(true);

            return true;
        }
        catch (StorageConnectionException e)
        {
            // A connection failure posts the dismount error plus a session error naming the
            // storage system, then marks the snapshot's dependency failed. The method falls
            // through to return false rather than stopping the loop in run.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
                    StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DISMOUNTPRODVOLUME, volume),
                    new Object[]
                    {
                    volumeName,
                    e.getClass().getSimpleName() });

            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[]
                    {
                    e.getStorageName() });

            vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
        }
        catch (StorageLunUnmapException | StorageVolumeUnmountException e)
        {
            
            // For an unmount failure whose message contains the text checked below, an extra
            // job-log error line is written before the usual error messages.
            if (e instanceof StorageVolumeUnmountException)
            {
                String errMsg = e.getMessage();
                if (null != errMsg && errMsg.contains("Not implemented"))
                {
                    LogUtil.jobLogError(logger,
                            "The common storage API removeClientAccess() is not yet implemented.");
                }
            }
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
                    StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DISMOUNTPRODVOLUME, volume),
                    new Object[]
                    {
                    volumeName,
                    e.getClass().getSimpleName() });

            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, StorageMessage.getWithVolumeType(
                    LogMessages.ERROR_STORAGE_DISMOUNTVOLUME, volume), new Object[]
                    {
                    volumeName });

            // Records the failure against this snapshot in the job context; the loop in run then
            // moves on to the next snapshot.
            vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
        }

        return false;
    }

    /**
     * True exactly when at least one snapshot in any recovery point still has its production
     * volume not dismounted.
     */
    private boolean isNeeded()
    {
        if (isMounted())
        {
            return true;
        }
        return false;
    }

    // Any production volume that is not dismounted, needs to be dismounted.
    // Conversely, dismount prod volume step is not needed for a LUN ONLY if all production volumes are
    // already dismounted.

    private boolean isMounted()
    {
        for (RecoveryPoint rp : vnajc.getRecoveryPoints())
        {
            for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots())
            {
                if (!snapshot.isProdVolumeDismounted())
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        this.vnajc = vnajc;
        this.jc = jc;
        this.sc = StorageContext.get(jc);

        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater,
                vnajc.getMessageSource());
        int snapshotCount = 0;
        try
        {
            // When every snapshot is already dismounted, the step opens no status message and the
            // count stays 0 for the finally block.
            if (isNeeded())
            {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();

                for (RecoveryPoint rp : vnajc.getRecoveryPoints())
                {
                    for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots())
                    {
                        if (dismountProdVolume(snapshot))
                        {
                            // Counts only successful dismounts: with three snapshots, where one
                            // was already dismounted and one failed, snapshotCount ends at 1.
                            ++snapshotCount;
                        }
                    }
                }

                // Update the next dismounted VmfsGroup.
                VmfsGroup vmfsGroup = vnajc.getNextProdVolumeDismountedVmfsGroup();
                // Hosts that see LUNs of the returned VMFS group get a rescan flag; host keys the
                // context cannot resolve are skipped.
                if (vmfsGroup != null)
                {
                    Map<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeLists = vnajc.getLunVolumeListsByHost(vmfsGroup, false,
                            true);
                    if (!hostVolumeLists.isEmpty())
                    {
                        // Flag each host for a rescan.
                        for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeList : hostVolumeLists.entrySet())
                        {
                            Host host = vnajc.getHost(hostVolumeList.getKey());
                            if (null != host)
                            {
                                host.setRescanNeeded(true);
                            }
                        }

                    }
                }

                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
            }

        }
        finally
        {
            // Runs on both normal and exceptional exit, so the step status is finalized with the
            // count reached so far.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
        }

    }

}
