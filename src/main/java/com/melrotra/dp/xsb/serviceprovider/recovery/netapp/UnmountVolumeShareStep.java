/*
 * Unmounts, for a recovery job, the cloned volume of each of the job's volumes that has a mounted
 * snapshot, and reports the count through the step status messages. run stores the job context and
 * builds the status manager, then calls unmount once per volume and counts each success. unmount
 * records any volume failure in the shared isPartial flag. run turns that flag into a PARTIAL job
 * exception after the loop.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmountVolumeException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value = "unmountVolumeShareStep")
@Scope("prototype")
public class UnmountVolumeShareStep extends NetAppJobStepImpl {

    private static final Logger logger = LoggerFactory.getLogger(UnmountVolumeShareStep.class);
    /**
     * Per-run state set by run. The prototype scope gives each job its own instance, so these
     * fields are not shared between jobs. isPartial becomes true on the first volume that fails
     * and stays true for the rest of the run.
     */
    private NetAppJobContext najc;
    private boolean isPartial      = false;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_UNMOUNTVOLUMESHARE;
    }

    /**
     * Created in run before any unmount call, because unmount posts its error messages through it.
     */
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    /**
     * Returns true only when a cloned volume was found and unmounted. A snapshot with no mounted
     * part returns false without logging. A missing clone is logged and returns false. On a
     * failure, two error messages are posted and isPartial is set; then the job either stops or
     * moves on to the next volume.
     */
    private boolean unmount(NetAppJobContext.RecoveryPoint.Snapshot snap) {
        NetAppJobContext.RecoveryPoint.Snapshot.Mounted snapshot = snap.getMounted();
        NetAppJobContext.RecoveryPoint.Snapshot.Target target = snap.getsrcSnapVol();
        if (snapshot == null) {
            return false;
        }
        // Filled in before the try so that both catch blocks can name the volume in their
        // messages.
        String volumeName = "";

        NetAppVolume volume = snapshot.getVolumeClone(target, najc);
        if (volume != null) {
            volumeName = volume.getName();
        }
        try {
            if (volume != null) {
                volume.unmount();
                LogUtil.jobLog(logger,
                        najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_UNMOUNT_VOLUME_SHARE, new Object[]{volume.getName()}));
                return true;
            } else {
                LogUtil.jobLog(logger, "Snapshot has no volumes to unmount.");
            }
        } catch (NetAppCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTVOLUMESHARE, volumeName, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getNetAppName());
            isPartial = true;
            // With continue-on-error off, the wrapped exception ends run's loop at once. With it
            // on, false is returned and the loop goes on to the next volume.
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        } catch (NetAppUnmountVolumeException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTVOLUMESHARE, volumeName, e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_UNMOUNT_VOLUME, volumeName);
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        }
        return false;
    }

    @Override
    public void run(NetAppJobContext najc, RecoveryStatusUpdater statusUpdater) {
        // Must be stored before the loop, since unmount reads the context through this field.
        this.najc = najc;

        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, najc.getMessageSource());
        int volumes = 0;
        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            for (NetAppJobContext.Volume vol : najc.getVolumes().values()) {
                if (unmount(vol.getSnapshot(najc))) {
                    ++volumes;
                }
            }
            // For example, with three volumes where one fails under continue-on-error, volumes is
            // 2 and isPartial is true. The PARTIAL exception then skips the end message, and the
            // finally block still reports 2.
            if (isPartial) {
                throw new NetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
        } finally {
            // Runs on success, on the PARTIAL exception and on any other exception, so the count
            // reached so far is always posted.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
        }
    }
}
