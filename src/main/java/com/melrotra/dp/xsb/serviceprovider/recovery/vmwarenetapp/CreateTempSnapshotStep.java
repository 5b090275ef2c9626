/*
 * Creates temporary storage snapshots for the recovery points flagged as temporary, and does
 * nothing if no recovery point is temporary. run stores the job contexts and then loads one
 * pre/post snapshotter per recovery-point URI into ppsMap. For each temporary recovery point it
 * calls pre, creates one snapshot per target that still lacks one, and then calls post. Each new
 * snapshot is registered in the StorageContext and written back into its target. Each failure
 * marks that snapshot as dependency-failed in the job context, and the number of successes is
 * reported through the step status manager.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.BeanPluginFactory;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_VMWARE_CreateTempSnapshotStep")
@Scope("prototype")
public class CreateTempSnapshotStep extends VMwareNetAppJobStep implements ApplicationContextAware {
    private static final Logger logger = LoggerFactory.getLogger(CreateSnapshotCloneStep.class);
    
    private ApplicationContext ac;
    private JobsessionContext jc;
    private VMwareNetAppJobContext vnajc;
    private StorageContext sc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    /**
     * Keyed by recovery-point URI and filled by getPrePostSnapshotters before any snapshot is
     * taken; a recovery point with no entry runs with no pre/post hooks.
     */
    private Map<String, VMwareNetAppJobContext.PrePostSnapshotter> ppsMap = new HashMap<String, VMwareNetAppJobContext.PrePostSnapshotter>();

	/* Optional; when no factory is injected, snapshotter beans are looked up
	 * in the application context instead.
	 */
    @Autowired(required = false)
	private BeanPluginFactory beanPluginFactory;
	
	public BeanPluginFactory getBeanPluginFactory() {
		return beanPluginFactory;
	}

	public void setBeanPluginFactory(BeanPluginFactory bpf) {
		this.beanPluginFactory = bpf;
	}

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_CREATESTEMPSNAPSHOT;
    }
    
    /**
     * Builds a name from the index within the recovery point, zero-padded to two digits, and the
     * snapshotter id, which is empty when there is no snapshotter. For example, policy P1, session
     * S9, index 3 and id vss give Temp_P1_S9_03_vss.
     */
    private String getSnapshotName(StorageVolume volume, String id, int i) {
        // Temp_<Policy ID>_<Session ID>_<Index>_<Snapshotter ID>
        String name = "Temp_" + vnajc.getPolicyId() + "_" + vnajc.getSessionId() + "_" + 
            String.format("%02d", i) + "_" + id;
        // Cuts the name to the volume's limit, keeping the leading part; with a limit of 10 the
        // example above becomes Temp_P1_S9.
        if (name.length() > volume.getMaxNameLength()) {
            name = name.substring(0, volume.getMaxNameLength());
        }
        return name;
    }

    /**
     * Returns true when the target already has a snapshot or a new one was created. It returns
     * false when the target or its volume is missing, or when creation fails.
     */
    private boolean createSnapshot(RecoveryPoint.Snapshot snapshot, RecoveryPoint rp, int i) {
        RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
        if (target == null) {
            return false;
        }
        StorageVolume volume = target.getStorageVolume(sc);
        if (volume == null) {
            return false;
        }
        VMwareNetAppJobContext.PrePostSnapshotter pps = ppsMap.get(rp.getUri());
        String newSnapshotName = getSnapshotName(volume, (pps != null ? pps.getId() : ""), i);
        try {
            String status;
            // A target that already has a storage snapshot key is only logged, but it still counts
            // as a success.
            if (target.getStorageSnapshotKey() != null) {
                status = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(LogMessages.INFO_STORAGE_TEMP_SNAPSHOT_ALREADY_EXISTS, volume), new Object[] { target.getName(), volume.getName() });
                LogUtil.jobLog(logger, status);
                return true;
            }

            status = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(LogMessages.INFO_STORAGE_CREATING_TEMP_SNAPSHOT, volume), new Object[] { newSnapshotName, volume.getName() });
            recoveryStepStatusMsgMgr.LogStepProgressMessage(status);

            StorageSnapshot storageSnapshot = volume.createSnapshot(newSnapshotName, null, null, false, null);
            
            // Records the new snapshot in the shared StorageContext and copies its name and id
            // into the target so later steps use the real snapshot.
            sc.addStorageSnapshot(storageSnapshot);
            target.setName(storageSnapshot.getName());
            target.setStorageSnapshot(storageSnapshot);
            target.setVersionId(storageSnapshot.getId());
            return true;
        } catch (StorageConnectionException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_CREATETEMPSNAPSHOT, volume),
                    newSnapshotName, volume.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
            vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
        } catch (StorageSnapshotCreateException e) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_CREATETEMPSNAPSHOT, volume),
                    newSnapshotName, volume.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, StorageMessage.get(LogMessages.ERROR_STORAGE_CREATE_TEMP_SNAPSHOT, volume),
                    newSnapshotName, volume.getName());
            vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
       }
        return false;
    }
    
    private boolean preSnapshot(RecoveryPoint rp) {
        VMwareNetAppJobContext.PrePostSnapshotter pps = ppsMap.get(rp.getUri());
        if (pps != null) {
            return pps.pre();
        }
        return true;
    }
    
    private void postSnapshot(RecoveryPoint rp) {
        VMwareNetAppJobContext.PrePostSnapshotter pps = ppsMap.get(rp.getUri());
        if (pps != null) {
            pps.post();
        }
    }
    
    /**
     * True as soon as any target with a non-null target object has no storage snapshot key yet.
     * Snapshots with no target do not count.
     */
    private boolean isUncreateSnapshot(RecoveryPoint rp) {
        for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
            RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
            if (target != null && target.getStorageSnapshotKey() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 without calling the pre/post hooks when every target already has a snapshot. When
     * at least one target is missing a snapshot, existing ones are counted too, through
     * createSnapshot.
     */
    private int createSnapshot(RecoveryPoint rp) {
        if (!isUncreateSnapshot(rp)) {
            return 0;
        }
        int snapshotCount = 0;
        // If the pre hook fails, nothing is created and post is not called.
        if (!preSnapshot(rp)) {
            return snapshotCount;
        }
        for (int i = 0; i < rp.getSnapshots().size(); i++) {
            RecoveryPoint.Snapshot snapshot = rp.getSnapshots().get(i);
            // Snapshots already marked dependency-failed are skipped. The loop index, not a
            // running count, feeds the snapshot name.
            if (!vnajc.isDependencyFailed(snapshot) && createSnapshot(snapshot, rp, i)) {
                ++snapshotCount;
            }
        }
        postSnapshot(rp);
        return snapshotCount;
    }
    
    /**
     * Each map entry pairs a recovery-point URI with a bean name. Each snapshotter is initialised
     * with the step's name and status updater before it is stored. A failed bean lookup propagates
     * out of run.
     */
    private void getPrePostSnapshotters() {
        for (java.util.Map.Entry<String, String> entry : vnajc.getPrePostSnapshotters().entrySet()) {
            VMwareNetAppJobContext.PrePostSnapshotter pps = getPrePostSnapshotter(entry.getValue());
            pps.init(jc, vnajc, entry.getKey(), recoveryStepStatusMsgMgr.getStepName(), recoveryStepStatusMsgMgr.getRecoveryStatusUpdater());
            ppsMap.put(entry.getKey(), pps);
        }
    }
    
    /**
     * The injected plugin factory takes precedence over the application context set through
     * setApplicationContext.
     */
    private VMwareNetAppJobContext.PrePostSnapshotter getPrePostSnapshotter(String name) {
		if (beanPluginFactory != null) {
			return (VMwareNetAppJobContext.PrePostSnapshotter) beanPluginFactory.getBean(null, name, VMwareNetAppJobContext.PrePostSnapshotter.class);
		}
    	return ac.getBean(name, VMwareNetAppJobContext.PrePostSnapshotter.class);
    }

    private boolean isTemporarySnapshot() {
        for (RecoveryPoint rp : vnajc.getRecoveryPoints()) {
            if (rp.isTemporary()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        this.jc = jc;
        this.vnajc = vnajc;
        this.sc = StorageContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
        int snapshotCount = 0;
        try {
            if (isTemporarySnapshot()) {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
                getPrePostSnapshotters();
                for (RecoveryPoint rp : vnajc.getRecoveryPoints()) {
                    if (rp.isTemporary()) {
                        snapshotCount += createSnapshot(rp);
                    }
                }
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
            }
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.ac = applicationContext;
    }
}
