/*
 * Restores each volume of a NetApp recovery job from its snapshot, then polls the storage jobs
 * until each restore finishes. run stores the job context and a status message manager in fields,
 * calls restoreVolume once per context volume to build restore rules and start the restore, then
 * loops every five seconds, calling getrestoreVolumeStatus for targets that are not finished.
 * Per-target state travels on the snapshot's source target: restoreVolume stores an async result
 * and a result code there, the status check overwrites the code, and the loop marks the target
 * complete. A newly created volume can be mounted and exported over NFS through mountNewVolume and
 * getHost once its restore finishes. Each caught failure sets a shared partial flag, which makes
 * run end by throwing a PARTIAL job exception; without continue-on-error, failures are rethrown at
 * once as job exceptions.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetAggregatesException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetJobStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetSnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMountVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppRestoreVolumeException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Recovery step bean in prototype scope, so each lookup from the Spring context yields a new
 * instance with its own per-run fields. The helper methods read najc and recoveryStepStatusMsgMgr,
 * so they work only after run has set those fields.
 */
@Component("restoreVolumeStep")
@Scope("prototype")
public class RestoreVolumeStep extends NetAppJobStepImpl {
    private static final Logger logger = LoggerFactory.getLogger(RestoreVolumeStep.class);

    /**
     * Job context for the current run, assigned at the start of run and read by every helper
     * method for volumes, message texts, NetApp lookups and the continue-on-error and stop flags.
     */
    private NetAppJobContext najc;
    /**
     * Built in run from this step's ID and the caller's status updater; every progress and error
     * message of the step goes through it.
     */
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    /**
     * Seconds to wait between polling passes; run multiplies it by 1000L, giving a 5000 ms sleep
     * before each pass.
     */
    private static final int RESTOREVOLUME_STATUS_SLEEP = 5;
    /**
     * Set by every caught failure, by a finished job with a nonzero status code, and when the
     * destination is an existing volume; run checks it at the end and then throws a PARTIAL job
     * exception instead of posting the normal end message.
     */
    private boolean isPartial = false;
    /**
     * Becomes true once any restore call returns without throwing; the polling loop in run does
     * not start while it is false, so if every restore threw under continue-on-error, run goes
     * straight to the partial check.
     */
    private boolean isStartedRestoreVolume = false;

    @Autowired
    private NetAppUtil netAppUtil;

    /**
     * The step ID is passed to RecoveryStepStatusMsgMgr in run, which ties every message this step
     * posts to this step.
     */
    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_RESTOREVOLUME;
    }

    /**
     * Starts the restore of one job volume. It picks restore rules from the target volume and the
     * kind of source snapshot, calls restore on the source volume, and stores the async result and
     * a result code on the source target for the polling loop in run. NetApp exceptions are
     * reported, mark the step partial, and are rethrown as NetAppJobException unless the job
     * continues on error.
     */
    private void restoreVolume(NetAppJobContext.Volume vol) {
        NetAppJobContext.RecoveryPoint.Snapshot snapshot = vol.getSnapshot(najc);
        NetAppJobContext.RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol();
        NetAppJobContext.TargetVolume VolToRestore = vol.getTargetVolume();

        // srcVolume is the volume the restore is issued on; destVolume, the snapshot's own volume,
        // is the destination only for in-place mirror and vault restores.
        NetAppVolume srcVolume = srcSnapVol.getNetAppVolume(najc);
        NetAppVolume destVolume = snapshot.getNetAppVolume(najc);
        // Starts empty so the create-volume and aggregate catch blocks can still name it when the
        // failure comes before a new name is chosen.
        String newVolumeName = "";
        // The logic to restore a volume.
        try {
            NetAppVolume.RestoreRules restoreRules = new NetAppVolume.RestoreRules();

            // Three cases: a new destination volume, an existing destination volume, or, with no
            // destination specified, an in-place restore chosen by the source's relationship kind.
            if (VolToRestore != null && VolToRestore.isDestVolSpecified()) {
                if (VolToRestore.isNew()) {
                    // The new name depends on the context's all2one and useSourceName flags; run
                    // calls the same method with the same flags, so its status text names the same
                    // volume.
                    newVolumeName = VolToRestore.getTargetVolumeName(najc, najc.isAll2one(), najc.isUseSourceName());
                    if (srcSnapVol.isPrimary()) {
                        recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                                XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_NEW_PRIMARY,
                                new Object[] { srcSnapVol.getVolume(), srcSnapVol.getName(), newVolumeName,
                                        VolToRestore.getTargetVserverName() }));
                    } else if (srcSnapVol.isOffload()) {
                        recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                                XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_NEW_OFFLOAD,
                                new Object[] { srcSnapVol.getVolume(), srcSnapVol.getName(), newVolumeName,
                                        VolToRestore.getTargetVserverName() }));
                    } else if (srcSnapVol.isMirror()) {
                        recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                                XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_NEW_MIRROR,
                                new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(), srcSnapVol.getName(),
                                        newVolumeName, VolToRestore.getTargetVserverName() }));

                    } else if (srcSnapVol.isVault()) {
                        recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                                XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_NEW_VAULT,
                                new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(), srcSnapVol.getName(),
                                        newVolumeName, VolToRestore.getTargetVserverName() }));
                    }
                    // A new destination always uses the MIRROR relationship type, whichever of
                    // primary, offload, mirror or vault the source is.
                    restoreRules.setRelationshipType(NetAppVolume.RestoreRules.RelationshipType.MIRROR);

                    NetAppVolume.RestoreRules.NewVolumeRules newVolumeRules = new NetAppVolume.RestoreRules.NewVolumeRules();

                    if (newVolumeRules != null) {
                        // The target vserver's NetApp ID selects the cluster from the context's
                        // NetApp-by-ID lookup, so the new volume is created on the cluster that
                        // hosts that vserver.
                        String netapp = VolToRestore.getvserver().getNetappId();

                        newVolumeRules.setCluster(najc.getNetAppsById().get(netapp));
                        newVolumeRules.setVServer(VolToRestore.getvserver().getVserver());
                        newVolumeRules.setName(newVolumeName);
                        // The auto-mount flag is passed to the storage layer here, and run checks
                        // it again to decide whether to mount the new volume itself.
                        newVolumeRules.setAutoMountNFS(najc.isAutoMountNFS());
                        // Aggregate UUIDs are set only when the target lists some; with a null or
                        // empty list the rules carry none.
                        if (VolToRestore.getDestAggregates() != null && !VolToRestore.getDestAggregates().isEmpty()) {
                            int count;
                            // The list is copied in its iteration order into an array of the same
                            // size, e.g. aggregates [a, b] give aggUuids[0] = a and aggUuids[1] =
                            // b with count ending at 2.
                            String[] aggUuids = new String[VolToRestore.getDestAggregates().size()];
                            if (aggUuids != null) {
                                count = 0;
                                for (String aggr : VolToRestore.getDestAggregates()) {
                                    aggUuids[count++] = aggr;
                                }
                                newVolumeRules.setAggregateUuids(aggUuids);
                            }
                        }
                        // The new-volume rules are attached to the restore rules only in this
                        // branch; the in-place branches below set a destination volume instead.
                        restoreRules.setNewDestinationVolume(newVolumeRules);
                    }
                } else {
                    // An existing destination only posts this message and marks the step partial;
                    // no relationship type or destination is set on the rules before the restore
                    // call below.
                    recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                            XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_EXISTING,
                            new Object[] { srcSnapVol.getVolume(), srcSnapVol.getName() }));
                    isPartial = true;
                }
            } else if (srcSnapVol.isPrimary()) {
                recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                        XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_PRIMARY,
                        new Object[] { srcSnapVol.getVolume(), srcSnapVol.getName() }));
                // Primary and offload snapshots both restore with the PRIMARY relationship and no
                // destination volume.
                restoreRules.setRelationshipType(NetAppVolume.RestoreRules.RelationshipType.PRIMARY);
            } else if (srcSnapVol.isOffload()) {
                recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                        XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_OFFLOAD,
                        new Object[] { srcSnapVol.getVolume(), srcSnapVol.getName() }));
                restoreRules.setRelationshipType(NetAppVolume.RestoreRules.RelationshipType.PRIMARY);
            } else if (srcSnapVol.isMirror()) {
                recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                        XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_MIRROR,
                        new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(), srcSnapVol.getName() }));
                // Mirror and vault in-place restores send the data back into the snapshot's own
                // volume, set as the destination.
                restoreRules.setRelationshipType(NetAppVolume.RestoreRules.RelationshipType.MIRROR);
                restoreRules.setDestinationVolume(destVolume);
            } else if (srcSnapVol.isVault()) {
                recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(
                        XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_VAULT,
                        new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(), srcSnapVol.getName() }));
                restoreRules.setRelationshipType(NetAppVolume.RestoreRules.RelationshipType.VAULT);
                restoreRules.setDestinationVolume(destVolume);
            }
            // The code is -1 until the restore call returns; if restore throws and the job
            // continues, the target keeps -1 and run later reports it as failed once the status
            // check finds no job to wait for.
            srcSnapVol.setAsyncResultCode(-1L);

            NetAppVolume.NetAppAsyncResult asyncResult = srcVolume.restore(srcSnapVol.getName(), restoreRules);

            isStartedRestoreVolume = true;
            // Reached only after restore returned without throwing, so 0 marks a restore that
            // started successfully.
            srcSnapVol.setAsyncResultCode(0L);
            srcSnapVol.setasyncResult(asyncResult); // will be null if not async
            if (asyncResult != null) {
                // Null job ID and running flag are logged as the text "null" so the log lines
                // never fail on a null value.
                String jobid = asyncResult.getJobId() != null ? asyncResult.getJobId() : "null";
                String isRunning = asyncResult.isRunning() != null && asyncResult.isRunning().toString() != null ? asyncResult
                        .isRunning().toString() : "null";

                LogUtil.jobLog(logger, "Restore Job ID      =  (" + jobid + ")");
                LogUtil.jobLog(logger, "Restore IsRunning   =  (" + isRunning + ")");

            } else {
                LogUtil.jobLog(logger, "Restore was not async or it is already done.");
            }

        } catch (NetAppCreateSessionException e) {
            // Every catch follows the same pattern: post a step error naming the source volume,
            // snapshot and exception class, post the cause-specific message, mark the step
            // partial, then rethrow wrapped unless continue-on-error is set. With
            // continue-on-error the method returns and the volume is still polled by run.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME,
                    srcSnapVol.getVolume(), srcSnapVol.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_CREATESESSSION, (e).getNetAppName());
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        } catch (NetAppRestoreVolumeException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME,
                    srcSnapVol.getVolume(), srcSnapVol.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_RESTOREVOLUME, srcSnapVol.getVolume());
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        } catch (NetAppGetSnaspshotException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME,
                    srcSnapVol.getVolume(), srcSnapVol.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_RESOLVESNAPSHOTFORRESTORE, srcSnapVol.getName());
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        } catch (NetAppCreateVolumeException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME,
                    srcSnapVol.getVolume(), srcSnapVol.getName(), e.getClass().getSimpleName());
            // newVolumeName is still empty here when the failure happened before the new-volume
            // branch assigned it.
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_CREATEVOLUMEFORRESTORE, newVolumeName);
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        } catch (NetAppGetAggregatesException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME,
                    srcSnapVol.getVolume(), srcSnapVol.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_FINDAGGREGATESFORRESTORE, newVolumeName);
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        } catch (NetAppMountVolumeException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME,
                    srcSnapVol.getVolume(), srcSnapVol.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_MOUNT_VOLUME, srcSnapVol.getVolume());
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        }
    }

    /**
     * Returns whether the target's restore is finished or has nothing left to wait on. It returns
     * false only when NetApp reports a job status with no end time yet; no async result, a null
     * job ID, a null job status, an ended job, and a caught exception under continue-on-error all
     * return true.
     */
    private boolean getrestoreVolumeStatus(NetAppJobContext.RecoveryPoint.Snapshot.Target target) {
        NetApp.NetAppJobStatus jobStatus = null;
        // Starts true so every path except a running job reports done, including the catch blocks,
        // which then leave the target with code -1 and run shows it as failed.
        boolean bDone = true;
        NetAppVolume volume = target.getNetAppVolume(najc);
        try {
            NetAppVolume.NetAppAsyncResult asyncResult = target.getasyncResult();

            if (asyncResult == null) {
                LogUtil.jobLog(logger, "Restore not async or job is done.");
            } else if (asyncResult.getJobId() == null) {
                LogUtil.jobLog(logger, "Restore Job is done.");
            } else {
                String jobid = asyncResult.getJobId() != null ? asyncResult.getJobId() : "null";
                String isRunning = asyncResult.isRunning() != null && asyncResult.isRunning().toString() != null ? asyncResult
                        .isRunning().toString() : "null";

                // Asks NetApp for the current status of the restore job tracked by the stored
                // async result.
                jobStatus = volume.getrestoreStatus(asyncResult);

                if (jobStatus != null) {
                    String startTime = jobStatus.getStartTime() != null && jobStatus.getStartTime().toString() != null ? jobStatus.getStartTime()
                            .toString() : "null";
                    String endTime = jobStatus.getEndTime() != null && jobStatus.getEndTime().toString() != null ? jobStatus.getEndTime()
                            .toString() : "null";
                    String status = jobStatus.getStatusCode() != null && jobStatus.getStatusCode().toString() != null ? jobStatus.getStatusCode()
                            .toString() : "null";
                    String completion = jobStatus.getCompletion() != null ? jobStatus.getCompletion() : "null";
                    // The end time, not the status code, decides completion: a status without an
                    // end time means the job is still running and the loop polls it again.
                    if (jobStatus.getEndTime() != null) {
                        LogUtil.jobLog(logger, "Job ID            =  (" + jobStatus.getId() + ")");
                        LogUtil.jobLog(logger, "Job Name          =  (" + jobStatus.getName() + ")");
                        LogUtil.jobLog(logger, "Job vServer       =  (" + jobStatus.getVserver() + ")");
                        LogUtil.jobLog(logger, "Job Status        =  (" + status + ")");
                        LogUtil.jobLog(logger, "Job Completion    =  (" + completion + ")");
                        LogUtil.jobLog(logger, "Job Start Time    =  (" + startTime + ")");
                        LogUtil.jobLog(logger, "Job End Time      =  (" + endTime + ")");
                        // Replaces the 0 set by restoreVolume with NetApp's status code; run
                        // reports 0 as complete and any other value as failed.
                        target.setAsyncResultCode(jobStatus.getStatusCode());
                        // A nonzero status code, e.g. 1, marks the whole step partial while the
                        // other volumes keep being polled.
                        if (jobStatus.getStatusCode().longValue() != 0L) {
                            isPartial = true;
                            LogUtil.jobLogError(logger, "Restore failed. Netapp reports (" + completion + ") and status (" + status + ")");
                        }
                    } else {
                        bDone = false;
                    }
                } else {
                    // A null status is taken as done, leaving the code restoreVolume stored, so
                    // run shows the target as complete.
                    LogUtil.jobLog(logger, "Volume.getrestoreStatus() returned null jobStatus. Assume done for now.");
                }

            }
        } catch (NetAppCreateSessionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUMESTATUS,
                    target.getVolume(), target.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_CREATESESSSION, (e).getNetAppName());
            isPartial = true;
            // -1 makes run report this target as failed once the true return marks it complete.
            target.setAsyncResultCode(-1L);
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        } catch (NetAppGetJobStatusException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUMESTATUS,
                    target.getVolume(), target.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_RESTOREVOLUMESTATUS, target.getVolume());
            isPartial = true;
            target.setAsyncResultCode(-1L);
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        }
        return bDone;
    }


    /**
     * Mounts a newly restored volume and exports its NFS path, then returns true. It returns true
     * without mounting when the snapshot already records an NFS mount path, and false only when a
     * mount or session exception was caught under continue-on-error.
     */
    private boolean mountNewVolume(NetAppVolume volume, NetAppJobContext.RecoveryPoint.Snapshot snapshot) {
        NetAppJobContext.RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol();
        NetAppJobContext.RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
        try {
            // Mount new volume
            String NFSpath;
            // An NFS path on the snapshot's mounted record means the volume is already mounted, so
            // the mount is skipped and reported as success.
            if (mounted != null && mounted.getNFSPath() != null) {
                LogUtil.jobLog(logger,
                        najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNT_NEW_SKIP,
                                new Object[] { volume.getName(), mounted.getNFSPath() }));
                return true;
            } else {
                LogUtil.jobLog(
                        logger,
                        najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNT_NEW,
                                new Object[] { volume.getName() }));
                // mount returns the NFS path; when it is null no export rule is made and the
                // method still returns true below.
                NFSpath = volume.mount(null);
                if (NFSpath != null) {
                    List<NetAppVolume.NFSShareRule> ShareRules = new ArrayList<NetAppVolume.NFSShareRule>(1);

                    List<PolicySpec.Subpolicy.namevaluestring> HostNames = new ArrayList<PolicySpec.Subpolicy.namevaluestring>(1);

                    PolicySpec.Subpolicy.namevaluestring map2allhost = new PolicySpec.Subpolicy.namevaluestring();

                    if (ShareRules != null && HostNames != null && map2allhost != null) {
                        // The share rule's host list holds one entry whose name is
                        // map.2.all.hosts, built through getHost.
                        map2allhost.setname("map.2.all.hosts");
                        HostNames.add(map2allhost);
                        NetAppVolume.NFSShareRule shareRule = new NetAppVolume.NFSShareRule();
                        List<NetAppVolume.NFSShareRule.Host> readonly = getHost(HostNames);
                        // The rule sets anon to "0", uses the host list as its read-only hosts,
                        // and accepts any security flavor, then is applied to the mounted path
                        // through mountNFS.
                        shareRule.setAnon("0");
                        shareRule.setReadonly(readonly);
                        shareRule.setSecFlavor("any");

                        ShareRules.add(shareRule);
                        LogUtil.jobLog(logger,
                                najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNTED_NEW,
                                        new Object[] { volume.getName(), NFSpath }));
                        NFSpath = volume.mountNFS(NFSpath, ShareRules);
                        return true;
                    }
                }
                return true;

            }
        } catch (NetAppCreateSessionException e) {
            // Failures are reported against the new volume's name and the snapshot name, mark the
            // step partial, and are rethrown unless the job continues on error, in which case the
            // method returns false.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME,
                    volume.getName(), srcSnapVol.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_CREATESESSSION, (e).getNetAppName());
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        } catch (NetAppMountVolumeException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME,
                    volume.getName(), srcSnapVol.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
                    LogMessages.ERROR_NETAPP_MOUNT_VOLUME, srcSnapVol.getVolume());
            isPartial = true;
            if (!najc.isContinueonerror()) {
                throw new NetAppJobException(e);
            }
        }
        // Reached only from a catch block under continue-on-error, so false always means the mount
        // failed.
        return false;
    }


    /**
     * Turns name-value entries into NFS hosts, one host per entry taking the entry's name, in list
     * order. A null or empty list gives null instead of an empty list.
     */
    private List<NetAppVolume.NFSShareRule.Host> getHost(List<PolicySpec.Subpolicy.namevaluestring> names) {
        if (names != null && !names.isEmpty()) {
            List<NetAppVolume.NFSShareRule.Host> hosts = new ArrayList<NetAppVolume.NFSShareRule.Host>(names.size());
            for (PolicySpec.Subpolicy.namevaluestring name : names) {
                NetAppVolume.NFSShareRule.Host host = new NetAppVolume.NFSShareRule.Host();
                host.setName(name.getname());
                hosts.add(host);
            }
            return hosts;
        } else {
            return null;
        }
    }


    /**
     * Runs the step: start every restore, then poll until none is in progress or the job is
     * stopping. It ends by throwing PARTIAL if any part failed, otherwise it posts the end message
     * with the volume count; the final step message is posted in every case, even when an
     * exception leaves the method.
     */
    @Override
    public void run(NetAppJobContext najc, RecoveryStatusUpdater statusUpdater) {
        this.najc = najc;
        String status;
        // Must be created before restoreVolume, because every helper posts its messages through
        // this field.
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.getStepID(), statusUpdater,
                najc.getMessageSource());
        // Counted before each restore call, so it includes a volume whose restore threw and
        // stopped the step.
        int volumeCount = 0;

        List<NetAppJobContext.Volume> volumes = new ArrayList<NetAppJobContext.Volume>();

        // Start a restore for each volume, then poll until all restores are done.
        try {

            // With no volumes, no begin message is posted, the polling loop is skipped, and the
            // end message reports a count of 0.
            if (!najc.getVolumes().isEmpty()) {

                this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();

                for (NetAppJobContext.Volume vol : najc.getVolumes().values()) {
                    ++volumeCount;
                    restoreVolume(vol);
                    // A volume is added for polling only after restoreVolume returns; under
                    // continue-on-error a volume whose restore failed is still added and polled so
                    // its failure gets reported.
                    volumes.add(vol);
                }
            }
            // The count starts at the number of volumes so the first pass always runs when any
            // restore started. After that, each pass recounts from zero, and only volumes whose
            // job has no end time yet are counted. A stop request ends the loop.
            int restoreInProgressCount = volumes.size();
            while (!volumes.isEmpty() && isStartedRestoreVolume && restoreInProgressCount > 0 && !najc.isStopping()) {

                if (restoreInProgressCount > 0) {
                    this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(-1);
                } else {
                    this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(100);
                }
                // Reset before each pass; the loop below counts only targets whose job is still
                // running, so a pass that counts 0 ends polling.
                restoreInProgressCount = 0;
                try {
                    // The sleep comes before the status checks, so the first check runs about 5
                    // seconds after the last restore starts; an interrupt only cuts the wait short
                    // and the pass runs anyway.
                    Thread.sleep(RESTOREVOLUME_STATUS_SLEEP * 1000L);
                } catch (InterruptedException e) {
                }

                for (NetAppJobContext.Volume vol : volumes) {
                    NetAppJobContext.RecoveryPoint.Snapshot snapshot = vol.getSnapshot(najc);
                    NetAppJobContext.TargetVolume VolToRestore = vol.getTargetVolume();

                    NetAppJobContext.RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol();
                    // A volume with no source target is skipped and not counted as in progress, so
                    // it cannot keep the loop alive.
                    if (srcSnapVol == null)
                        continue;
                    // Only primary, mirror and vault sources get a status text below; any other
                    // kind leaves status null for this pass.
                    status = null;
                    if (VolToRestore != null && VolToRestore.isDestVolSpecified()) {
                        if (VolToRestore.isNew()) {
                            String newVolumeName = VolToRestore.getTargetVolumeName(najc, najc.isAll2one(),
                                    najc.isUseSourceName());
                            if (srcSnapVol.isPrimary()) {
                                status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                        LogMessages.INFO_RESTORE_VOL_NEW_STATUS_PRIMARY,
                                        new Object[] { srcSnapVol.getVolume(), srcSnapVol.getName(), newVolumeName,
                                                VolToRestore.getTargetVserverName() });

                            } else if (srcSnapVol.isMirror()) {
                                status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                        LogMessages.INFO_RESTORE_VOL_NEW_STATUS_MIRROR,
                                        new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(),
                                                srcSnapVol.getName(), newVolumeName,
                                                VolToRestore.getTargetVserverName() });
                            } else if (srcSnapVol.isVault()) {
                                status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                        LogMessages.INFO_RESTORE_VOL_NEW_STATUS_VAULT,
                                        new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(),
                                                srcSnapVol.getName(), newVolumeName,
                                                VolToRestore.getTargetVserverName() });
                            }
                        } else {
                            // For an existing destination the status names that volume's current
                            // name instead of a generated one.
                            String existingVolumeName = VolToRestore.getdestVolume().getName();
                            if (srcSnapVol.isPrimary()) {
                                status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                        LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_PRIMARY,
                                        new Object[] { srcSnapVol.getVolume(), srcSnapVol.getName(),
                                                existingVolumeName, VolToRestore.getTargetVserverName() });

                            } else if (srcSnapVol.isMirror()) {
                                status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                        LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_MIRROR,
                                        new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(),
                                                srcSnapVol.getName(), existingVolumeName,
                                                VolToRestore.getTargetVserverName() });
                            } else if (srcSnapVol.isVault()) {
                                status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                        LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_VAULT,
                                        new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(),
                                                srcSnapVol.getName(), existingVolumeName,
                                                VolToRestore.getTargetVserverName() });
                            }
                        }
                    } else if (srcSnapVol.isPrimary()) {
                        status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_PRIMARY,
                                new Object[] { srcSnapVol.getVolume(), srcSnapVol.getName() });

                    } else if (srcSnapVol.isMirror()) {
                        status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_MIRROR,
                                new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(), srcSnapVol.getName() });
                    } else if (srcSnapVol.isVault()) {
                        status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_VAULT,
                                new Object[] { snapshot.getVolume(), srcSnapVol.getVolume(), srcSnapVol.getName() });
                    }
                    // True only on the pass that first marks this target complete, so the
                    // auto-mount below runs at most once per target.
                    boolean justCompleted = false;
                    // Targets already complete are not queried again, but they still post their
                    // complete or failed message on every later pass.
                    if (!srcSnapVol.isAsyncOpComplete()) {
                        if (getrestoreVolumeStatus(srcSnapVol)) {
                            // Marking complete here is what lets a target with code -1, from a
                            // failed start or a failed status query, be reported as failed below.
                            srcSnapVol.SetAsyncOpComplete();
                            justCompleted = true;
                        } else {
                            ++restoreInProgressCount;
                        }
                    }
                    if (!srcSnapVol.isAsyncOpComplete()) {
                        this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(status, RecoveryStepStatusMsgMgr.PERCENT_INPROGRESS);
                    } else {
                        if (srcSnapVol.getAsyncResultCode() == 0L) {
                            // Auto-mount applies only to volumes newly created by this restore
                            // whose async result carries the new volume. Restores with no async
                            // result are never mounted here. The mount runs only on the pass that
                            // marks the target complete.
                            if (justCompleted && najc.isAutoMountNFS() && VolToRestore != null && VolToRestore.isDestVolSpecified() &&
                                    VolToRestore.isNew()&& srcSnapVol.getasyncResult() != null) {
                                // The volume created by the restore comes from the async result;
                                // when it is null, no mount is tried and only the completed status
                                // is posted.
                                NetAppVolume newVolume = srcSnapVol.getasyncResult().getnewVolume();
                                if (newVolume != null) {
                                    String mountStatus = najc.getMessageSource().getMessage(
                                            XSBEnv.getLogLocale(), LogMessages.INFO_RESOTRE_MOUNT,
                                            new Object[] { newVolume.getName() });
                                    // Mount success or failure gets its own message, but the
                                    // restore status below is still posted as complete, because
                                    // the restore itself ended with code 0.
                                    if (mountNewVolume(newVolume, snapshot)) {
                                        LogUtil.jobLog(logger, mountStatus);
                                        this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(mountStatus, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
                                    } else {
                                        LogUtil.jobLog(logger, mountStatus + " failed.");
                                        this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(mountStatus, RecoveryStepStatusMsgMgr.PERCENT_FAILED);
                                    }
                                }
                            }
                            this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(status, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
                        } else {
                            // Any nonzero code, either NetApp's status code or the -1 set on a
                            // failed start or query, shows the target as failed.
                            this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(status, RecoveryStepStatusMsgMgr.PERCENT_FAILED);
                        }
                    }
                    // Stopping ends the current pass, and the loop condition then ends polling.
                    if (najc.isStopping()) {
                        break;
                    }

                }
            }
            // Checked after polling ends, so failures from starting, polling and mounting all lead
            // to the PARTIAL exception, which skips the normal end message.
            if (isPartial) {
                throw new NetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
            }

            this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumeCount);
        } finally {
            // Runs on normal completion, on the PARTIAL exception and on any rethrown job
            // exception, always with the count of volumes whose restore was attempted.
            this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumeCount);
        }
    }
}
