/*
 * Splits the storage volume clones behind mounted recovery snapshots so they stop depending on
 * their snapshots, then polls the split tasks until each one finishes or fails. run first asks
 * isSpitNeeded. It then starts a task for each eligible snapshot through splitClone, and loops in
 * five-second rounds, reading progress through getSplitCloneStatus. Volumes that end up split, or
 * that need no split, have their clone ids gathered in catalogVolumePks, and a finally block marks
 * them permanent in the catalog. A skipped or failed volume sets isPartial, which ends the step
 * with a PARTIAL exception; with continue-on-error off, failures throw at once instead.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSplitTask;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryCatalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup from the Spring context a new instance, so the per-run fields
 * below start fresh for every run.
 */
@Component("RECOVERY_VMWARE_splitCLoneVolumeStep")
@Scope("prototype")
public class SplitVolumeCloneStep
extends VMwareNetAppJobStep {
    private static final Logger logger = LoggerFactory.getLogger(SplitVolumeCloneStep.class);
    private VMwareNetAppJobContext vnajc;
    private StorageContext sc;
    private JobsessionContext jc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    private static final int SPLITCLONE_STATUS_SLEEP = 5;
    /**
     * Set by any volume that is skipped or fails and never cleared, so once true the step ends
     * with PARTIAL.
     */
    private boolean isPartial = false;
    /**
     * Becomes true once any split task has been started; while it is false the polling loop in run
     * is skipped entirely.
     */
    private boolean isStartedSplitclone = false;
    @Autowired
    private CatalogFactory catalogFactory;
    /**
     * Clone ids of volumes that were split or needed no split, read by catalog(); a set, so a
     * volume reached twice is catalogued once.
     */
    private Set<String> catalogVolumePks = new HashSet<String>();

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SPLITCLONEVOLUME;
    }

    /**
     * Decides from the storage's split support whether a split task must be started, returning
     * true only for a value other than NONE, FROM_SNAPSHOT or NOT_NEEDED. A false result has two
     * meanings: NONE, or FROM_SNAPSHOT without make-permanent, counts as a failure and sets
     * isPartial; NOT_NEEDED, or FROM_SNAPSHOT with make-permanent, marks the mounted clone as
     * already split and queues its clone id for cataloguing, with no task.
     */
    public boolean isSplitSuppoted(RecoveryPoint.Snapshot.Mounted mounted, StorageVolume.SplitSupport splitSupport, String volumeName, String serverName) {
        if (splitSupport == StorageVolume.SplitSupport.NONE) {
            LogUtil.jobLogError(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SPLIT_CLONE_NOT_SUPPORTED, new Object[]{volumeName, serverName}));
            this.isPartial = true;
            return false;
        }
        if (splitSupport == StorageVolume.SplitSupport.FROM_SNAPSHOT) {
            if (!this.vnajc.isMakePermanentEnabled()) {
                LogUtil.jobLogError(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SPLIT_CLONE_FROM_SNAPSHOT, new Object[]{volumeName, serverName}));
                this.isPartial = true;
                return false;
            }
            LogUtil.jobLogWarn(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SPLIT_CLONE_NOT_NEEDED, new Object[]{volumeName, serverName}));
            this.catalogVolumePks.add(mounted.getVolumeCloneId());
            mounted.setSplit(true);
            return false;
        }
        if (splitSupport == StorageVolume.SplitSupport.NOT_NEEDED) {
            LogUtil.jobLogWarn(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SPLIT_CLONE_NOT_NEEDED, new Object[]{volumeName, serverName}));
            this.catalogVolumePks.add(mounted.getVolumeCloneId());
            mounted.setSplit(true);
            return false;
        }
        return true;
    }

    /**
     * Starts the split of one mounted clone and returns its task, or null when there is nothing to
     * poll: no mount, already split, clone volume not found, or isSplitSuppoted returned false. On
     * a storage error it posts the detail and bubbled-up messages and sets isPartial, then returns
     * null under continue-on-error or else throws VMwareNetAppJobException.
     */
    private StorageSplitTask splitClone(RecoveryPoint.Snapshot.Mounted snapshot) {
        if (snapshot == null || snapshot.isSplit()) {
            return null;
        }
        String volumeName = snapshot.getVolumeClone();
        StorageVolume volume = snapshot.getVolumeClone(this.sc);
        if (volume == null) {
            return null;
        }
        StorageServer server = this.sc.getStorageServer(volume.getStorageServerKey());
        if (!this.isSplitSuppoted(snapshot, volume.getSplitSupported(), volume.getName(), server.getName())) {
            return null;
        }
        try {
            this.recoveryStepStatusMsgMgr.LogStepProgressMessage(this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(LogMessages.INFO_STORAGE_SPLIT_CLONE, volume), new Object[]{volumeName}));
            StorageSplitTask status = volume.split();
            // Set only after split() has returned, so a start that throws does not by itself
            // enable polling.
            this.isStartedSplitclone = true;
            LogUtil.jobLog(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(LogMessages.INFO_STORAGE_SPLIT_CLONE_STARTED, volume), new Object[]{volume.getName()}));
            return status;
        }
        catch (StorageConnectionException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_SPLITCLONEVOLUME_DETAIL, volume), new Object[]{volumeName, e.getClass().getSimpleName()});
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[]{e.getStorageName()});
            this.isPartial = true;
            if (this.vnajc.isContinueOnError()) return null;
            throw new VMwareNetAppJobException(e);
        }
        catch (StorageVolumeSplitException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_SPLITCLONEVOLUME_DETAIL, volume), new Object[]{volumeName, e.getClass().getSimpleName()});
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_SPLITCLONEVOLUME, volume), new Object[]{volumeName});
            this.isPartial = true;
            if (this.vnajc.isContinueOnError()) return null;
            throw new VMwareNetAppJobException(e);
        }
    }

    /**
     * Refreshes one task and returns its percent complete, using sentinels that the poll loop in
     * run relies on. A null task reads as 100 (done), a null percentage from storage reads as 0
     * (still running), and a storage failure returns -100, which run treats as failed. Failures
     * set isPartial and throw unless continue-on-error is set.
     */
    private Integer getSplitCloneStatus(StorageSplitTask status) {
        Integer percentComplete = 100;
        if (status == null) {
            return percentComplete;
        }
        String volumeName = status.getVolumeName();
        try {
            String logMsg;
            logMsg = String.format("Checking split clone volume (%s) progress...", null != volumeName ? volumeName : "null");
            logger.info(logMsg);
            status.update();
            percentComplete = status.getPercentageComplete();
            if (null == percentComplete) {
                logMsg = String.format("WARN: Split clone volume (%s) returned (null) for percent complete. Setting to 0.", null != volumeName ? volumeName : "null");
                logger.info(logMsg);
                percentComplete = 0;
            }
            logMsg = String.format("Split clone volume (%s) is (%d) complete.", null != volumeName ? volumeName : "null", percentComplete);
            logger.info(logMsg);
            // Uses >= rather than ==, so a reading above 100 still counts as finished and gets the
            // finished log line.
            if (percentComplete >= 100) {
                LogUtil.jobLog(logger, this.vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(LogMessages.INFO_STORAGE_SPLIT_CLONE_FINISHED, status), new Object[]{volumeName}));
            }
            return percentComplete;
        }
        catch (StorageConnectionException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_SPLITCLONEVOLUMESTATUS_DETAIL, status), new Object[]{volumeName, e.getClass().getSimpleName()});
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[]{e.getStorageName()});
            this.isPartial = true;
            percentComplete = -100;
            if (this.vnajc.isContinueOnError()) return percentComplete;
            throw new VMwareNetAppJobException(e);
        }
        catch (StorageTaskUpdateException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_SPLITCLONEVOLUMESTATUS_DETAIL, status), new Object[]{volumeName, e.getClass().getSimpleName()});
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_SPLITCLONEVOLUMESTATUS, status), new Object[]{volumeName});
            this.isPartial = true;
            percentComplete = -100;
            if (this.vnajc.isContinueOnError()) return percentComplete;
            throw new VMwareNetAppJobException(e);
        }
    }

    /**
     * Finds the snapshot whose mounted clone has the task's volume key, so a finished split can be
     * recorded on it; returns the first match, or null.
     */
    private RecoveryPoint.Snapshot getSnapshotForSplitTask(StorageSplitTask status) {
        for (RecoveryPoint.Snapshot snapshot : this.vnajc.getSnapshots()) {
            RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
            if (mounted == null || !mounted.getVolumeCloneKey().equals(status.getVolumeKey())) continue;
            return snapshot;
        }
        return null;
    }

    /**
     * With vMotion make-permanent on, snapshots of datastores are skipped by this step.
     */
    private boolean isVMotionedSnapshot(RecoveryPoint.Snapshot snapshot) {
        return this.vnajc.isVMotionMakePermanent() && snapshot.isDatastoreSnapshot(this.vnajc);
    }

    /**
     * True only when vMotion make-permanent is on and the mounted snapshot has a CIFS path. A raw
     * volume must also match the snapshot's volume id, ignoring case, and be a log backup target.
     * Such snapshots are skipped just like vMotioned ones.
     */
    private boolean isCifsLogBackupVolume(RecoveryPoint.Snapshot snapshot) {
        RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
        if (!this.vnajc.isVMotionMakePermanent() || null == mounted || mounted.getCifsPath() == null) {
            return false;
        }
        for (RawVolume rawVolume : this.vnajc.getRawVolumes()) {
            Volume volume = rawVolume.getVolume();
            String rawVolumeId = null != volume ? volume.getStorageVolumeId() : null;
            String snapVolumeId = snapshot.getVolumeId();
            if (null == rawVolumeId || null == snapVolumeId || !snapVolumeId.equalsIgnoreCase(rawVolumeId) || !rawVolume.isLogBackupTarget()) continue;
            return true;
        }
        return false;
    }

    /**
     * True if at least one snapshot is neither vMotioned nor a CIFS log backup volume, using the
     * same filter as the loop in run; when it is false, run returns before posting any step
     * message.
     */
    private boolean isSpitNeeded() {
        for (RecoveryPoint.Snapshot snapshot : this.vnajc.getSnapshots()) {
            if (this.isVMotionedSnapshot(snapshot) || this.isCifsLogBackupVolume(snapshot)) continue;
            return true;
        }
        return false;
    }

    /**
     * Marks every queued clone volume as permanent in the recovery catalog, and does nothing when
     * cataloguing is off or no id was queued. Because run calls it from its finally block, volumes
     * finished before an exception or a PARTIAL result are still recorded. An exception during the
     * update is caught here, and any ids after it are not processed.
     */
    private void catalog() {
        if (!this.vnajc.isCatalog()) {
            return;
        }
        if (this.catalogVolumePks.isEmpty()) {
            return;
        }
        try {
            RecoveryCatalog rc = new RecoveryCatalog(this.catalogFactory, this.jc);
            for (String catalogVolumePk : this.catalogVolumePks) {
                StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
                catalogVolume.setPrimaryKey(catalogVolumePk);
                rc.updateIsPermanent(catalogVolume, true);
            }
        }
        catch (Exception exception) {
        }
    }

    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.vnajc = vnajc;
        this.jc = jc;
        this.sc = StorageContext.get(jc);
        // The fields must be set before isSpitNeeded is called, because it reads vnajc.
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, vnajc.getMessageSource());
        // Counts finished splits for the end messages; on ibmsvc2 storage it is preset to the
        // job's volume count, because no split tasks are started there.
        int volumes = 0;
        String safeguarded = "";
        boolean isIBMSVC2 = false;
        StorageServer ss = null;
        if (!this.isSpitNeeded()) {
            return;
        }
        try {
            this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            List<StorageSplitTask> statusList = new ArrayList<StorageSplitTask>();
            for (RecoveryPoint.Snapshot snapshot : vnajc.getSnapshots()) {
                if (this.isVMotionedSnapshot(snapshot) || this.isCifsLogBackupVolume(snapshot)) continue;
                ss = snapshot.getStorageServer(this.sc);
                // Once a server of type ibmsvc2 is seen, the flag stays set, so that snapshot and
                // every later one start no split task. volumes is reset to the job's volume count
                // each time such a server is seen.
                if (ss != null && ss.getStorageType() != null && ss.getStorageType().equalsIgnoreCase("ibmsvc2")) {
                    isIBMSVC2 = true;
                    volumes = vnajc.getVolumes().size();
                }
                if (!isIBMSVC2) {
                    RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
                    StorageSplitTask status = this.splitClone(mounted);
                    if (status != null) {
                        statusList.add(status);
                    }
                }
                // Only the last processed snapshot's copy type is kept; it picks the Safeguarded
                // wording for every task's status line.
                safeguarded = snapshot.getTarget().getCopyTypeStr();
            }
            // Starting at 0 lets the first round run, and the step shows 0% before the first
            // sleep.
            int progress = 0;
            // progress is the lowest percentage among tasks still running. For example, tasks at
            // 40 and 75 give 40; on the next round, 100 and 90 give 90. The loop ends when no task
            // remains in progress, or on a stop request.
            while (this.isStartedSplitclone && progress < 100 && !vnajc.isStopping()) {
                this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(progress);
                try {
                    Thread.sleep(5000L);
                }
                catch (InterruptedException interruptedException) {
                }
                // Reset to 100 each round; if every task finishes or fails during the round, it
                // stays 100 and the loop exits.
                progress = 100;
                ArrayList<StorageSplitTask> inProgressList = new ArrayList<StorageSplitTask>();
                for (StorageSplitTask status : statusList) {
                    int splitProgress;
                    String volumeName = status.getVolumeName();
                    String Status = "";
                    if (safeguarded.equalsIgnoreCase("Safeguarded")) {
                        Status = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(LogMessages.INFO_STORAGE_SPLIT_CLONE_STATUS_SG, status), new Object[]{volumeName});
                    } else {
                        Status = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(LogMessages.INFO_STORAGE_SPLIT_CLONE_STATUS, status), new Object[]{volumeName});
                    }
                    // Each task has one of three outcomes. A finished task is recorded as split
                    // and counted, a failed one (-100) is reported and dropped, and any other task
                    // is carried into the next round.
                    if ((splitProgress = this.getSplitCloneStatus(status)) >= 100) {
                        RecoveryPoint.Snapshot snapshot = this.getSnapshotForSplitTask(status);
                        if (snapshot != null) {
                            // Queued so that catalog() marks the clone permanent, and flagged
                            // split so that isDatastoreSplit in the unmount step sees it.
                            this.catalogVolumePks.add(snapshot.getMounted().getVolumeCloneId());
                            snapshot.getMounted().setSplit(true);
                        }
                        ++volumes;
                        this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
                    } else if (splitProgress <= -100) {
                        this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_FAILED);
                    } else {
                        inProgressList.add(status);
                        if (splitProgress < progress) {
                            progress = splitProgress;
                        }
                        this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, splitProgress);
                    }
                    // On stop, tasks after this point are not polled, and the loop then ends.
                    if (vnajc.isStopping()) break;
                }
                // Only unfinished tasks are polled in the next round.
                statusList = inProgressList;
            }
            // Checked after polling, so every started split gets the chance to finish before the
            // PARTIAL exception is thrown.
            if (this.isPartial) {
                throw new VMwareNetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
            }
            this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
        }
        finally {
            this.catalog();
            this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
        }
    }
}
