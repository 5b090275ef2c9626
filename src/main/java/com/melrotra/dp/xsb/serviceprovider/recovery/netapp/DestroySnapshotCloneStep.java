package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroyVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmountVolumeException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppJobContext.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppJobContext.RecoveryPoint.Snapshot;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppJobContext.Volume;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Dismounts the CIFS shares of the job's volumes and destroys the snapshot clone volumes of its recovery points.
 * 
 * NOTE: see destroyClone for additional details.
 * 
 * See the {@link #run(NetAppJobContext, RecoveryStatusUpdater)} method for details.
 */
@Component("destroySnapshotCloneStep")
@Scope("prototype")
public class DestroySnapshotCloneStep extends NetAppJobStepImpl {

    /**
     * Set at the start of run; destroyClone and dismountVolume read it, so they only work once run
     * has begun.
     */
    private static final Logger logger = LoggerFactory.getLogger(CreateSnapshotCloneStep.class);
    private NetAppJobContext najc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    /**
     * Any reported failure in either helper sets this, and run then ends by throwing a PARTIAL job
     * exception. Prototype scope gives each lookup a fresh instance, so the flag starts false for
     * each step run.
     */
    private boolean isPartial = false;

    
    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_DELETESNAPSHOTCLONE;
    }

    /**
     * Destroys the snapshot clone volume of the given snapshot.
     * <br><br>
     * 
     * Errors are reported and mark the step as partial; unless the job continues on error, they are rethrown
     * as a {@link NetAppJobException}.
     * 
     * @param snapshot the {@link Snapshot} containing the snapshot clone volume to destroy.
     * @return true if the snapshot has a mounted clone and no error occurred; else false
     */
    private boolean destroyClone(Snapshot snapshot) {
        // Stays false on any caught failure and when the snapshot has no mounted clone.
        boolean bRet = false;

        // Get the snapshot clone volume for the given snapshot
        Snapshot.Mounted mounted = snapshot.getMounted();
        Snapshot.Target target = snapshot.getsrcSnapVol();
        // Stays empty until the clone is found, so a session failure raised while looking up the
        // clone is reported with an empty volume name.
        String volumeName = "";

        try {
            if (mounted != null) {

                // Get the snapshot clone and destroy it
                NetAppVolume volClone = mounted.getVolumeClone(target, najc);
                if (volClone != null) {
                    volumeName = volClone.getName();

                    recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                            LogMessages.INFO_DELETING_CLONE, new Object[] {volumeName}));
                    volClone.destroy();
                }
                // Also reached when no clone volume is found, so run still counts such a snapshot.
                bRet = true;

            } else
                LogUtil.jobLog(logger, "Snapshot has no volume clone to remove");
            
        } catch (NetAppCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_DESTROYSNAPSHOTCLONE, volumeName, 
                snapshot.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, 
                    LogMessages.ERROR_NETAPP_CREATESESSSION, e.getNetAppName());
            isPartial = true;
            
            // With continue-on-error, run goes on to the next snapshot; otherwise the first
            // failure ends the step.
            if (!najc.isContinueonerror()) {   
                throw new NetAppJobException(e);
            }
            
        } catch (NetAppDestroyVolumeException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_DESTROYSNAPSHOTCLONE, volumeName, 
                snapshot.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, 
                    LogMessages.ERROR_NETAPP_DESTROYVOLUME, volumeName);
            isPartial = true;
            
            if (!najc.isContinueonerror()) { 
               throw new NetAppJobException(e);
            }

        }
        
        return bRet;
    }

    /**
     * Dismounts the CIFS share of the snapshot clone volume of the given volume.
     * <br><br>
     * 
     * If a volume clone cannot be unmounted, the error is reported and the operation resumes with other volume clones.
     *
     * @param vol the {@link Volume} containing the share to unmount.
     * @return true if the volume has a CIFS mount and no error occurred; else false
     */
    private boolean dismountVolume(Volume vol) {
        boolean bRet = false;
        // Get the snapshot clone volume and prepare to unmount all its shares
        Volume.MountedCIFS volmcifs = vol.getMountedCIFS();
        String share = "";
        String volumeName = "";

        try {
            if (vol.getName() != null) {
                volumeName = vol.getName();
            }
            if (volmcifs != null) {
                NetAppVolume volClone = volmcifs.getVolumeClone(najc, vol.getSnapshot(najc));

                // Dismount the share
                if (volClone != null) {
                    share = volmcifs.getshareName(); 
                    recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                        LogMessages.INFO_DISMOUNT_SHARE, new Object[] {share}));
                    volClone.unmountCIFS(share);
                    
                    bRet = true;
                } else {
                    recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                            LogMessages.INFO_DISMOUNT_SHARE_SKIP, new Object[] {vol.getName()}));
                    // A CIFS mount whose clone volume cannot be found counts as dismounted.
                    bRet = true;
                }
                
            } else {
                String Status = "Volume (" + vol.getName() + ") has no shares to dismount.";
                recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
            }

        } catch (NetAppCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTVOLUMESHARE, volumeName, e.getClass()
                    .getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, 
                    LogMessages.ERROR_NETAPP_CREATESESSSION, e.getNetAppName());
            isPartial = true;
            
            if (!najc.isContinueonerror()) { 
                throw new NetAppJobException(e);
            }
            
        } catch (NetAppUnmountVolumeException e) {
            // An unmount failure is only reported. It neither marks the step partial nor ends the
            // job, so run moves on to the next volume.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTVOLUMESHARE, volumeName, e.getClass()
                    .getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_UNMOUNT_VOLUME,
                    volumeName);
        }
        return bRet;
    }


    @Override
    public void run(NetAppJobContext najc, RecoveryStatusUpdater statusUpdater) {
        this.najc = najc;
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, najc.getMessageSource());

        /* This recovery step will attempt to remove all the snapshot clone volumes and all the
         * shares on all the snapshot clone volumes regardless of which host/client they are mounted
         * to. */ 
        int snapshotCount = 0;
        // snapshotCount is declared outside the try so the finally message carries the count even
        // when a failure propagates.
        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            
            // Unmount each of the volume clones (by unmounting its share(s))
            for (Volume vol : najc.getVolumes().values()) {
                // Every share is dismounted before any clone is destroyed. The return value is
                // unused because only destroyed clones are counted.
                dismountVolume(vol);
            }

            for (RecoveryPoint rp : najc.getRecoveryPoints().values()) {
                for (Snapshot snapshot : rp.getSnapshots()) {

                    // Destroy the volume clones; if it really got destroyed then update the count
                    if (destroyClone(snapshot))
                        snapshotCount++;
                }
            }

            // Partial is raised only after every volume and snapshot has been tried, so under
            // continue-on-error one failure does not skip later clones.
            if (isPartial) {
                throw new NetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
            } else {
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
            }
            
        } finally {
            // Runs on success, partial and failure alike; EndStepStatusMessageWithCount is sent
            // only when nothing failed.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
        }
    }

}
