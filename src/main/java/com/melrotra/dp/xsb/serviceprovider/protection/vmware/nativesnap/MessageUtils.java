/*
 * Turns the phases of a snapshot-based protection job into localized job-log lines and task status
 * updates. Every text is resolved through messageSource with the log locale from XSBEnv, using a
 * LogMessages key plus positional arguments. Most phases come as a begin/end pair that share one
 * label key: the begin call pushes that label with an in-progress status, and the end call pushes
 * the same label with a done status, often carrying a total count. Per-item methods report
 * progress as an index out of a total under the label of their phase. All status traffic funnels
 * through the private updateStatus, which does nothing until setStatusUpdater has supplied a
 * TaskStatusUpdater, so earlier calls only write logs. The print methods walk maps of VM or
 * datastore sets to report which items are protected and which are not.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.RetentionInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.RetentionType;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.VmSnapshotPolicyOptions;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new instance for each injection or lookup, so the
 * statusUpdater set on one instance is not seen by other holders of this class.
 */
@Component
@Scope("prototype")
public class MessageUtils {
	
	/**
	 * Static logger handed to LogUtil.jobLog for job-log lines, and also used directly through
	 * logger.error for the lines about unprotected VMs and datastores.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MessageUtils.class);
	
    /**
     * Optional target for status updates; it stays null until setStatusUpdater is called, and
     * updateStatus checks it for null before each use.
     */
    private TaskStatusUpdater           statusUpdater;
	
	/**
	 * Injected by Spring; every method resolves its texts through it, so an instance made with new
	 * instead of through Spring fails on the null field at its first call.
	 */
	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * Must be called before the phase methods for their status updates to reach the task; passing
	 * null turns status updates off again, leaving only the log output.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}

	/**
	 * Opens the VM-resolving phase: the label is written to the job log and then pushed with the
	 * plain in-progress status; findVmsEndMessages closes it under the same label key.
	 */
	public void findVmsBeginMessages() {
		String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_RESOLVING_SOURCE_VMS);
		LogUtil.jobLog(logger, findingVmsMessage);
		String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingVmsMessage, statusInProgress);
	}
    
    /**
     * Closes the VM-resolving phase; for total 12 the done-with-count template gets 12 as its only
     * argument. Unlike the begin call, nothing is written to the job log.
     */
    public void findVmsEndMessages(int total) {
        String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_RESOLVING_SOURCE_VMS);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingVmsMessage, statusDone);
    }

	/**
	 * Opens the datastore-finding phase, logging the label and marking it in progress.
	 */
	public void findDatastoresBeginMessages() {
		String findingDatastoresMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_FINDING_DATA_STORES);
		LogUtil.jobLog(logger, findingDatastoresMessage);
		String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingDatastoresMessage, statusInProgress);
	}
    
    /**
     * Pairs with findDatastoresBeginMessages through the same label key; the local named
     * findingVmsMessage holds the datastore label here.
     */
    public void findDatastoresEndMessages(int total) {
        String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_FINDING_DATA_STORES);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingVmsMessage, statusDone);
    }
    
    /**
     * Opens the phase that looks up the storage behind each datastore, logging the label and
     * marking it in progress.
     */
    public void findDatastoreStoragesBeginMessages() {
		String findingDatastoreStoragesMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_FINDING_DATA_STORE_STORAGES);
		LogUtil.jobLog(logger, findingDatastoreStoragesMessage);
		String statusInProgess = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingDatastoreStoragesMessage, statusInProgess);
	}
    
    /**
     * Ends the storage lookup phase with the same label and a done status carrying total.
     */
    public void findDatastoresStoragesEndMessages(int total) {
        String findingDatastoreStoragesMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_FINDING_DATA_STORE_STORAGES);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingDatastoreStoragesMessage, statusDone);
    }
    
    /**
     * storageType fills the label template, so the begin and end calls must pass the same value to
     * produce the same label text in both status updates.
     */
    public void resolveNfsDatastoresBeginMessages(String storageType) {
        String resolveNfsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_NFS_DATASTORES, storageType);
        LogUtil.jobLog(logger, resolveNfsMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS);
        updateStatus(resolveNfsMessage, statusInProgress);
    }
    
    /**
     * Rebuilds the label from storageType and attaches a done status with total; the label is not
     * logged a second time.
     */
    public void resolveNfsDatastoresEndMessages(String storageType, int total) {
        String resolveNfsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_NFS_DATASTORES, storageType);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(resolveNfsMessage, statusDone);
    }

    /**
     * Same shape as resolveNfsDatastoresBeginMessages, but with the VMFS label key, again filled
     * with storageType.
     */
    public void resolveVmfsDatastoresBeginMessages(String storageType) {
        String resolveVmfsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_VMFS_DATASTORES, storageType);
        LogUtil.jobLog(logger, resolveVmfsMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS);
        updateStatus(resolveVmfsMessage, statusInProgress);
    }

    /**
     * Ends the VMFS resolving phase; storageType must match the begin call for the two labels to
     * agree.
     */
    public void resolveVmfsDatastoresEndMessages(String storageType, int total) {
        String resolveVmfsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_RESOLVING_VMFS_DATASTORES, storageType);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(resolveVmfsMessage, statusDone);
    }
    
    /**
     * primary picks between the primary-volume and the VADP-target label. Only the status is
     * updated here; the per-volume detail is written to the job log by volumeSnapshotMessage.
     */
    public void snapshotVolumesBeginMessages(boolean primary) {
        String volumeSnapshotsMessage = null;
        if(primary) {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_PRIMARY_VOLUME_SNAPSHOT);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_VADP_TARGET_VOLUME_SNAPSHOT);
        }
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }

    /**
     * Ends the volume snapshot phase; primary must match the begin call so the done status goes
     * out under the same label.
     */
    public void snapshotVolumesEndMessages(int total, boolean primary) {
        String volumeSnapshotsMessage = null;
        if(primary) {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_PRIMARY_VOLUME_SNAPSHOT);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_VADP_TARGET_VOLUME_SNAPSHOT);
        }
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(volumeSnapshotsMessage, statusDone);
    }
    
    /**
     * primary chooses between the primary and VADP-target flash-copy labels, which is then pushed
     * with the in-progress status; no job-log line is written.
     */
    public void flashCopyVolumesBeginMessages(boolean primary, boolean isIncremental) {
        String volumeSnapshotsMessage = null;
        if(primary) {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS);
        updateStatus(volumeSnapshotsMessage, statusInProgress);       
    }
    
    /**
     * subPolicySubType fills the label template on both branches. Unlike
     * snapshotVolumesBeginMessages, the chosen label is also written to the job log before the
     * status update.
     */
    public void commonStorageSnapshotVolumesBeginMessages(boolean primary,
            String subPolicySubType) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT, subPolicySubType);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT,
                    subPolicySubType);
        }
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, volumeSnapshotsMessage);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }
    
    /**
     * Logs one finished snapshot; both branches pass the template snapshot name, volume and
     * sub-type in that order, so the placeholders must follow it. No status update is sent.
     */
    public void commonStorageSnapshotVolumeDoneMessage(boolean primary,
            String snapshotName, String Volume, String subPolicySubType) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT_DONE,
                    snapshotName, Volume, subPolicySubType);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT_DONE,
                    snapshotName, Volume, subPolicySubType);
        }
        LogUtil.jobLog(logger, volumeSnapshotsMessage);
    }
    
    /**
     * Closing partner of flashCopyVolumesBeginMessages, choosing the label by primary and
     * reporting total in the done status.
     */
    public void flashCopyVolumesEndMessages(int total, boolean primary) {
        String volumeSnapshotsMessage = null;
        if(primary) {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(volumeSnapshotsMessage, statusDone);
    }
    
    /**
     * Rebuilds the label from primary and subPolicySubType, so both must match the begin call,
     * then reports total as done.
     */
    public void commonStorageSnapshotVolumesEndMessages(int total, boolean primary,
            String subPolicySubType) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT, subPolicySubType);
        } else {
            volumeSnapshotsMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT, subPolicySubType);
        }
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(volumeSnapshotsMessage, statusDone);
    }
    
    /**
     * Logs which volume is being snapshotted, then reports progress under the phase label. The log
     * line names the volume, while the status keeps the label chosen by primary, the same text
     * snapshotVolumesBeginMessages uses.
     */
    public void volumeSnapshotMessage(String controller, String vServer, String volume, int total,
            int volIndex, boolean primary) {
        String snapshotMessage = null;
        // A null vServer selects the two-argument template (volume, controller); any other value,
        // an empty string included, selects the three-argument one (volume, vServer, controller).
        if (vServer == null) {
            snapshotMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_VOLUME_SNAPSHOT_NON_CLUSTER, volume,
                    controller);
        } else {
            snapshotMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_VOLUME_SNAPSHOT_CLUSTER, volume, vServer,
                    controller);
        }
        LogUtil.jobLog(logger, snapshotMessage);
        // snapshotMessage is reused for the phase label, so the progress status goes out under the
        // same text the begin call set for this primary flag.
        if (primary) {
            snapshotMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_PRIMARY_VOLUME_SNAPSHOT);
        } else {
            snapshotMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_VADP_TARGET_VOLUME_SNAPSHOT);
        }
        // Arguments go as volIndex then total; for volIndex 4 and total 10 the template receives 4
        // and 10 in that order.
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, volIndex, total);
        updateStatus(snapshotMessage, statusInProgress);
    }
    
    /**
     * Writes only the job-log line naming the volume and storageGateway; no status update is sent.
     */
    public void cloudStorageGatewaySnapshotMessage(String controller, String storageGateway, String volume, int total,
            int volIndex, boolean primary) {
        String snapshotMessage = null;
        snapshotMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_VOLUME_CLOUDSTORAGEGATEWAY_SNAPSHOT, volume,
                storageGateway);
        LogUtil.jobLog(logger, snapshotMessage);
    }
    
    /**
     * Start of the safeguard phase; only the status is updated, with no job-log line.
     */
    public void safeGuardVolumesBeginMessages() {
        updateStatus(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PRIMARY_VOLUME_SAFEGUARD),
                messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS));
    }

    /**
     * Per-volume safeguard progress under the same label as the begin call; volIndex and total
     * fill the progress template in that order.
     */
    public void volumeSafeGuardMessage(String controller, String volume, int total, int volIndex) {
        updateStatus(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PRIMARY_VOLUME_SAFEGUARD),
                messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, volIndex, total));
    }

    /**
     * Ends the safeguard phase with the done-with-count status for total.
     */
    public void safeGuardVolumesEndMessages(int total) {
        updateStatus(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PRIMARY_VOLUME_SAFEGUARD),
                messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total));
    }

    /**
     * The EMC VNX snapshots of a run carry the labels of the volume snapshots.
     */
    public void emcVnxSnapshotBeginMessages(boolean primary) {
        snapshotVolumesBeginMessages(primary);
    }

    /**
     * Logs the EMC VNX resource (LUN or file system) being snapshotted, then its progress.
     */
    public void emcVnxSnapshotMessage(String controller, String resourceName, String resourceType, int total,
            int volIndex, boolean primary) {
        // Template arguments go as resourceType, resourceName, controller, an order different from
        // the volume methods, so the template's placeholders must follow it.
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_EMCVNX_SNAPSHOT,
                resourceType, resourceName, controller));
        // The ternary picks the same labels as snapshotVolumesBeginMessages, so per-resource
        // progress appears under the label emcVnxSnapshotBeginMessages set for the same primary
        // flag.
        updateStatus(messageSource.getMessage(XSBEnv.getLogLocale(),
                primary ? LogMessages.INFO_PRIMARY_VOLUME_SNAPSHOT : LogMessages.INFO_VADP_TARGET_VOLUME_SNAPSHOT),
                messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, volIndex, total));
    }

    /**
     * Ends the phase through snapshotVolumesEndMessages, so total and primary are reported exactly
     * as for volume snapshots.
     */
    public void emcVnxSnapshotEndMessages(int total, boolean primary) {
        snapshotVolumesEndMessages(total, primary);
    }

    /**
     * Log-only line for the start of an incremental flash copy; the template takes the source
     * volume name first, then the storage name.
     */
    public void beginIncrementalFlashCopyMessage(String storageName, String sourceVolName) {
        String incFcBeginMessage = messageSource.getMessage(XSBEnv.getLogLocale(), 
                LogMessages.INFO_IBM_VOLUME_INC_FLASHCOPY, sourceVolName, storageName);
        LogUtil.jobLog(logger, incFcBeginMessage);
    }
    
    /**
     * Progress under the flash-copy label chosen by primary; unlike volumeSnapshotMessage, no
     * per-volume job-log line is written.
     */
    public void volumeFlashCopyMessage(String controller, String volume, int total,
            int volIndex, boolean primary) {
        String snapshotMessage = null;
        if(primary) {
            snapshotMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            snapshotMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), 
                LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, volIndex, total);
        updateStatus(snapshotMessage, statusInProgress);
    }
    
    /**
     * Progress under the sub-type label; primary and subPolicySubType must match
     * commonStorageSnapshotVolumesBeginMessages for the label text to agree.
     */
    public void commonStorageSnapshotMessage(String controller,
            String volume, int total, int volIndex, boolean primary, String subPolicySubType) {
        String snapshotMessage = null;
        if (primary) {
            snapshotMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT, subPolicySubType);
        } else {
            snapshotMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT, subPolicySubType);
        }
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, volIndex, total);
        updateStatus(snapshotMessage, statusInProgress);
    }
    /**
     * Log-only line; as in volumeSnapshotMessage, a null vServer picks the two-argument template
     * and any other value the three-argument one.
     */
    public void disableSystemSnapshotMessage(String controller, String vServer, String volume) {
        String disableSnapshotMessage = null;
        if (vServer == null) {
            disableSnapshotMessage = messageSource
                    .getMessage(
                            XSBEnv.getLogLocale(),
                            LogMessages.INFO_DISABLE_SYSTEM_SNAPSHOT_NON_CLUSTER,
                            volume, controller);
        } else {
            disableSnapshotMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_DISABLE_SYSTEM_SNAPSHOT_CLUSTER, volume,
                    vServer, controller);
        }
        LogUtil.jobLog(logger, disableSnapshotMessage);
    }
    
    /**
     * First logs the VM with its memory, consistency and ESX values, then reports progress under
     * the VM snapshot label shared with snapshotVmsBeginMessages. The two booleans are boxed as
     * arguments, so the template decides how they print.
     */
    public void vmSnapshotMessaage(String vmName, int total, int vmIndex, boolean includeMemory, boolean consistency, String esx) {
        String snapshotMessage = null;
            snapshotMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_VM_SNAPSHOT_VM,
                    vmName, includeMemory, consistency, esx);
        LogUtil.jobLog(logger, snapshotMessage);
        snapshotMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_VM_SNAPSHOT);
        // vmIndex comes before total in the arguments, as in the volume progress methods.
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, vmIndex, total);
        updateStatus(snapshotMessage, statusInProgress);    
    }
    
    /**
     * Chooses the template by retention type: NUMBER_OF_SNAPSHOTS uses the snapshot-count text,
     * and every other type, a null type included, uses the age-in-days text. Both get
     * getRetentionCount, so a count of 7 reads as 7 snapshots or 7 days. retentionInfo itself must
     * not be null.
     */
    public void condenseSnapshotMessage(RetentionInfo retentionInfo) {
        String condenseMessage = null;
        if(retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
            condenseMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_SNAPSHOT_CONDENSE_SNAPCOUNT,
                    retentionInfo.getRetentionCount());
        } else {
            condenseMessage = messageSource.getMessage(
                    XSBEnv.getLogLocale(),
                    LogMessages.INFO_SNAPSHOT_CONDENSE_AGEDAYS,
                    retentionInfo.getRetentionCount());
        }
        LogUtil.jobLog(logger, condenseMessage);
    }
    
    /**
     * Status-only start of the VM snapshot phase; the per-VM lines come from vmSnapshotMessaage.
     */
    public void snapshotVmsBeginMessages() {
        String vmsSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_SNAPSHOT);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(vmsSnapshotsMessage, statusInProgress);
    }
    
    /**
     * Sends the done status with total first, then logs a completion line filled with policyName;
     * the begin call logs nothing, so this is the only job-log line the pair writes.
     */
    public void snapshotVmsEndMessages(int total, String policyName) {
        String vmsSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_VM_SNAPSHOT);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(vmsSnapshotsMessage, statusDone);
        
        String vmsSnapshotsCompleteMessage = messageSource.getMessage(XSBEnv.getLogLocale(), 
                LogMessages.INFO_VM_SNAPSHOT_COMPLETE, policyName);
        LogUtil.jobLog(logger, vmsSnapshotsCompleteMessage);
    }
    
    /**
     * Opens the virtual-disk finding phase, logging the label and marking it in progress.
     */
    public void findVDisksBeginMessages() {
        String vDisksMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_VDISKS);
        LogUtil.jobLog(logger, vDisksMessage);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        updateStatus(vDisksMessage, statusInProgress);        
    }
    
    /**
     * Done status with total under the same label as findVDisksBeginMessages.
     */
    public void findVDiskssEndMessages(int total) {
        String vDisksMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_FINDING_VDISKS);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(vDisksMessage, statusDone);        
    }
    
    /**
     * Status-only start of snapshot deletion; deleteVmSnapshotMessaage logs each VM.
     */
    public void deleteVmSnapshotsBeginMessages() {
        String vmsSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DELETE_VM_SNAPSHOT);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS); 
        updateStatus(vmsSnapshotsMessage, statusInProgress);        
    }

    /**
     * Ends the deletion phase with total under the same label.
     */
    public void deleteVmSnapshotsEndMessages(int total) {
        String vmsSnapshotsMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DELETE_VM_SNAPSHOT);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(vmsSnapshotsMessage, statusDone);
    }
    
    /**
     * Logs the VM name, then reuses snapshotMessage for the deletion label so progress shows as
     * vmIndex of total under the phase set by deleteVmSnapshotsBeginMessages.
     */
    public void deleteVmSnapshotMessaage(String vmName, int total, int vmIndex) {
        String snapshotMessage = null;
        snapshotMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_DELETE_VM_SNAPSHOT_VM,
                vmName);
        LogUtil.jobLog(logger, snapshotMessage);
        snapshotMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_DELETE_VM_SNAPSHOT);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, vmIndex, total);
        updateStatus(snapshotMessage, statusInProgress);   
    }
	
    /**
     * Both texts are resolved before the label is logged and pushed with the in-progress status.
     */
    public void collectVmsAndDatastoresDetailsBeginMessage() {
        String collectVmDetailsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_COLLECTING_VMS_AND_DATASTORES_INFO);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, collectVmDetailsMessage);
        updateStatus(collectVmDetailsMessage, statusInProgress);        
    }
    
    /**
     * Ends with the plain done status, which carries no count, unlike the find phases.
     */
    public void collectVmsAndDatastoresDetailsEndMessage() {
        String collectVmDetailsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_COLLECTING_VMS_AND_DATASTORES_INFO);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(collectVmDetailsMessage, statusDone);        
    }
    
    /**
     * Opens the wait for mirror completion, logging the label and marking it in progress;
     * waitForMirrorCompletionEndMessage closes it with the same key.
     */
    public void waitForMirrorCompletionBeginMessage() {
        String waitForMirrorCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_COMPLETION);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorCompletion);
        updateStatus(waitForMirrorCompletion, statusInProgress);        
    }
    
    /**
     * Same pattern as the mirror wait with its own label key; the local keeps the mirror name but
     * holds the replication label.
     */
    public void waitForCSReplicationCompletionBeginMessage() {
        String waitForMirrorCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_CS_REPLICATION_COMPLETION);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorCompletion);
        updateStatus(waitForMirrorCompletion, statusInProgress);        
    }
    
    /**
     * Plain done status, no count, under the same label as waitForMirrorCompletionBeginMessage.
     */
    public void waitForMirrorCompletionEndMessage() {
        String waitForMirrorCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_COMPLETION);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorCompletion, statusDone);        
    }
    
    /**
     * Plain done status under the replication label of waitForCSReplicationCompletionBeginMessage.
     */
    public void waitForCSReplicationCompletionEndMessage() {
        String waitForMirrorCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_CS_REPLICATION_COMPLETION);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorCompletion, statusDone);        
    }
    
    /**
     * Replication wait under its own label key, logged and marked in progress; paired with
     * waitForReplicationCompletionEndMessage.
     */
    public void waitForReplicationCompletionBeginMessage() {
        String waitForMirrorCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_EMCVNX_REPLICATION_COMPLETION);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorCompletion);
        updateStatus(waitForMirrorCompletion, statusInProgress);        
    }

    /**
     * Closes that replication wait with the plain done status.
     */
    public void waitForReplicationCompletionEndMessage() {
        String waitForMirrorCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_EMCVNX_REPLICATION_COMPLETION);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorCompletion, statusDone);        
    } 
    
    /**
     * Wait for the mirror to start; waitForMirrorStartEndMessage reuses the label key to close it.
     */
    public void waitForMirrorStartBeginMessage() {
        String waitForMirrorStart = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_START);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorStart);
        updateStatus(waitForMirrorStart, statusInProgress);        
    }
    
    /**
     * Same start-wait pattern under the replication start label.
     */
    public void waitForCSReplicationStartBeginMessage() {
        String waitForMirrorStart = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_CS_REPLICATION_START);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, waitForMirrorStart);
        updateStatus(waitForMirrorStart, statusInProgress);        
    }
    
    /**
     * Plain done status for the mirror start wait.
     */
    public void waitForMirrorStartEndMessage() {
        String waitForMirrorStart = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_START);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorStart, statusDone);        
    }
    
    /**
     * Plain done status for the replication start wait.
     */
    public void waitForCSReplicationStartEndMessage() {
        String waitForMirrorStart = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_WAITING_FOR_CS_REPLICATION_START);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(waitForMirrorStart, statusDone);        
    }
    
    /**
     * Opens the cataloging phase, logging the label and marking it in progress.
     */
    public void catalogObjectsBeginMessage() {
        String catalogObjectsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_CATALOGING_PROTECTED_OBJECTS);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, catalogObjectsMessage);
        updateStatus(catalogObjectsMessage, statusInProgress);        
    }
    
    /**
     * Closes cataloging with the plain done status; the local name aside, it holds the cataloging
     * label.
     */
    public void catalogObjectsEndMessage() {
        String collectVmDetailsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_CATALOGING_PROTECTED_OBJECTS);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(collectVmDetailsMessage, statusDone);        
    }
    
	/**
	 * Every status update of this class passes through here. With no updater set, the call returns
	 * without effect; otherwise the pair is set on the updater before sendStatusUpdate is called,
	 * an order the two calls need so the send follows the new pair.
	 */
	private void updateStatus(String message, String status) {
        if (statusUpdater != null) {
        	statusUpdater.setStatus(message, status);
            statusUpdater.sendStatusUpdate();
        }
    }
    
    /**
     * For each map entry, logs the protected count with the policy name, pushes that count as the
     * status of the total-protected label, then logs one line per protected VM in the entry's set.
     * The count comes from VmsAndDatastotresUtils over the map passed in, and VMs whose
     * isProtected is false are skipped.
     */
    public void printProtectedVmsDetails(Map<String, Set<SourceVmInfo>> vmsToBackup, String policyName) {
        for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
            Set<SourceVmInfo> sourceVms = sourceInfoEntry.getValue();
            int protectedVmsCount = VmsAndDatastotresUtils.getProtectedVmsCount(vmsToBackup);
            String message = null;
            message = messageSource.getMessage(
                    XSBEnv.getLogLocale(), LogMessages.INFO_PROTECTED_VMS, protectedVmsCount, policyName);
            LogUtil.jobLog(logger, message);
            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TOTAL_PROTECTED_VMS);
            // The count is sent as text, so 5 becomes the status string 5.
            updateStatus(message, Integer.toString(protectedVmsCount));
            String protectedVmMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROTECTED_VM, policyName);  
            for (SourceVmInfo sourceVm : sourceVms) {        
            	if(!sourceVm.isProtected()) continue;
				// Each line is the resolved prefix followed by the VM name and its resolved
				// datastore info in brackets, e.g. prefix, then db01, then a space and an opening
				// bracket, the info, and a closing bracket after a space.
				StringBuilder vmMessage = new StringBuilder(protectedVmMessage);
				vmMessage.append(sourceVm.getName());
				vmMessage.append(" [");
				vmMessage.append(sourceVm.getResolvedDatastoresInformation());
				vmMessage.append(" ]");
				LogUtil.jobLog(logger, vmMessage.toString());
            }
        }
    }

    /**
     * Counterpart of printProtectedVmsDetails for VMs that are not protected: the summary goes to
     * logger.error only when the count is above zero, yet the total-unprotected status is pushed
     * every time, so a zero count still reports 0.
     */
    public void printUnprotectedVmsDetails(Map<String, Set<SourceVmInfo>> vmsToBackup, String policyName) {
        for (Entry<String, Set<SourceVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
            Set<SourceVmInfo> sourceVms = sourceInfoEntry.getValue();
            int unProtectedVmsCount = VmsAndDatastotresUtils.getUnProtectedVmsCount(vmsToBackup);
            String message = null;
            if(unProtectedVmsCount > 0) {
                message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_UNPROTECTED_VMS,
                        unProtectedVmsCount, policyName);
                logger.error(message);
            }
            message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TOTAL_UNPROTECTED_VMS);
            updateStatus(message, Integer.toString(unProtectedVmsCount));            
            String unProtectedVmMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_UNPROTECTED_VM, policyName);
            for (SourceVmInfo sourceVm : sourceVms) {
            	// VMs marked do-not-catalog or already protected are left out, so only catalogable
            	// unprotected VMs get an error line with their unresolved datastore info.
            	if(sourceVm.isDoNotCatalog() || sourceVm.isProtected()) continue;
				// Unlike the protected lines, the closing bracket follows the info with no space.
				StringBuilder vmMessage = new StringBuilder(unProtectedVmMessage);
				vmMessage.append(sourceVm.getName());
				vmMessage.append(" [");
				vmMessage.append(sourceVm.getUnResolvedDatastoresInformation());
				vmMessage.append("]");
				logger.error(vmMessage.toString());
            }
        }
    }
    
    /**
     * Logs the protected-datastore summary only when the count is above zero, then one line per
     * datastore that passes the filter below; no status update is sent.
     */
    public void printProtectedDatastoresDetails(Map<String, Set<DatastoreInfo>> datastoresToBackup) {
        for (Entry<String, Set<DatastoreInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
            Set<DatastoreInfo> sourceDatastores = datastoreInfoEntry.getValue();            
            int protectedDatastoresCount = VmsAndDatastotresUtils.getProtectedDatastoresCount(datastoresToBackup);
            if(protectedDatastoresCount > 0) {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_PROTECTED_DATASTORES, protectedDatastoresCount);
                LogUtil.jobLog(logger, message);
            }
            String protectedDatastoreMessage = messageSource.getMessage(XSBEnv.getLogLocale(),  LogMessages.INFO_PROTECTED_DATASTORE);
            for (DatastoreInfo datastore : sourceDatastores) {
            	// A datastore is listed only if it is catalogable and has storage info that
            	// reports protected; a null storage info counts as not protected, and the null
            	// check comes first so isProtected is never called on null.
            	if(datastore.isDoNotCatalog() || (datastore.getDatastoreStorgaeInfo() == null ||
            			!datastore.getDatastoreStorgaeInfo().isProtected())) continue;
            	StringBuilder message = new StringBuilder(protectedDatastoreMessage);
				message.append(datastore.getDatastoreName());
				message.append(" [");
				message.append(datastore.getResolvedDatastoresInformation());
				message.append(" ]");
				LogUtil.jobLog(logger, message.toString());
            }
        }
    }
    
    /**
     * Error-level report for datastores not protected; the summary appears only for a count above
     * zero, and no status update is sent.
     */
    public void printUnprotectedDatastoresDetails(Map<String, Set<DatastoreInfo>> datastoresToBackup) {
        for (Entry<String, Set<DatastoreInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
            Set<DatastoreInfo> datastores = datastoreInfoEntry.getValue();
            int unProtectedDatastoresCount = VmsAndDatastotresUtils.getUnProtectedDatastoresCount(datastoresToBackup);
            if(unProtectedDatastoresCount > 0) {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_UNPROTECTED_DATASTORES, unProtectedDatastoresCount);
                logger.error(message);
            }
            String unProtectedVmMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_UNPROTECTED_DATASTORE);
            for (DatastoreInfo datastore : datastores) {
            	DatastoreStorageInfo dsStorageInfo = datastore.getDatastoreStorgaeInfo();
            	// Skips a datastore whose storage info exists and is protectable by CBT, or which
            	// is itself protected; a null storage info does not skip it on its own.
            	if((dsStorageInfo != null && dsStorageInfo.isProtectableByCBT()) || datastore.isProtected()) continue;
				StringBuilder message = new StringBuilder(unProtectedVmMessage);
				message.append(datastore.getDatastoreName());
				message.append(" [");
				message.append(datastore.getUnResolvedDatastoreInformation());
				message.append("]");
				logger.error(message.toString());
            }
        }
    }
    
    /**
     * Opens the phase that collects objects outside the policy, logging the label and marking it
     * in progress.
     */
    public void collectResourcesNotSelectedBeginMessage() {
        String catalogObjectsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_COLLECTING_NONPOLICY_OBJECTS);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, catalogObjectsMessage);
        updateStatus(catalogObjectsMessage, statusInProgress);        
    }
    
    /**
     * Closes that collection phase with the plain done status.
     */
    public void collectResourcesNotSelectedEndMessage() {
        String collectVmDetailsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_COLLECTING_NONPOLICY_OBJECTS);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(collectVmDetailsMessage, statusDone);        
    }
    
    /**
     * Writes a warning-level job-log line naming the skipped read-only datastore; no status update
     * is sent.
     */
    public void skipReadOnlyDatastoreMessage(String dsName) {
        String skipMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.SKIP_READONLY_DATASTORE, dsName);
        LogUtil.jobLogWarn(logger, skipMessage);
    }
    
    /**
     * Opens catalog condensing, logging the label and marking it in progress.
     */
    public void condenseCatalogBeginMessage() {
        String condenseMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_CONDENSING_CATALOG);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, condenseMessage);
        updateStatus(condenseMessage, statusInProgress);
    }
    
    /**
     * Closes catalog condensing with the plain done status.
     */
    public void condenseCatalogEndMessage() {
        String condenseMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_CONDENSING_CATALOG );
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE);
        updateStatus(condenseMessage, statusDone);
    }
    
    /**
     * Opens the storage cost phase; the local named condenseMessage holds the cost label.
     */
    public void calulateStorageCostBeginMessage() {
        String condenseMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_CALCULATE_STORAGE_COST);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, condenseMessage);
        updateStatus(condenseMessage, statusInProgress);
    }
    
    /**
     * Closes the storage cost phase with the plain done status.
     */
    public void calulateStorageCostEndMessage() {
        String condenseMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_CALCULATE_STORAGE_COST);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE);
        updateStatus(condenseMessage, statusDone);
    }
    
    /**
     * Logs one line with all snapshot policy options. The template gets twelve arguments in a
     * fixed order: retention type as text, retention count, take-snapshot flag, concurrent
     * snapshots per ESX, include-memory, consistency, consistency VM names, sysPolicies,
     * skipReadOnlyDs, skipUnsupportedVm, label and skipIAmounts; reordering them changes which
     * value fills which placeholder.
     */
    public void snapshotPolicyOptionsMessage(RetentionInfo retentionInfo, VmSnapshotPolicyOptions vmSnapshotInfo,
            boolean sysPolicies, boolean skipReadOnlyDs, boolean skipUnsupportedVm, String label,
            boolean skipIAmounts) {
        
        // retentionInfo, its retention type and vmSnapshotInfo must be non-null because they are
        // dereferenced directly; a null consistency VM name value is replaced by an empty string
        // before formatting.
        String optionsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.SNAPSHOT_POLICY_OPTIONS, retentionInfo.getRetentionType().toString(),
                retentionInfo.getRetentionCount(), vmSnapshotInfo.isTakeSnapshot(),
                vmSnapshotInfo.getConcurrentSnapshotsEsx(),
                vmSnapshotInfo.isIncludeMemory(), vmSnapshotInfo.isConsistency(),
                (vmSnapshotInfo.getConsistencyVmNames() == null ? "" : vmSnapshotInfo.getConsistencyVmNames()),
                sysPolicies, skipReadOnlyDs, skipUnsupportedVm, label, skipIAmounts);
        LogUtil.jobLog(logger, optionsMessage);
    }
    
	/**
	 * Opens the phase that finds VMs from datastores, logging the label and marking it in
	 * progress.
	 */
	public void findVmsFromDatastoresBeginMessages() {
		String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_FINDING_VMS_FROM_DATASTORES);
		LogUtil.jobLog(logger, findingVmsMessage);
		String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_IN_PROGRESS);
		updateStatus(findingVmsMessage, statusInProgress);
	}
    
    /**
     * Closes that phase with a done status carrying total.
     */
    public void findVmsFromDatastoresEndMessages(int total) {
        String findingVmsMessage = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_FINDING_VMS_FROM_DATASTORES);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingVmsMessage, statusDone);
    }
    
    /**
     * Status-only; a non-null message is appended in parentheses straight after the in-progress
     * text with no space, so message 2/5 gives the text followed by (2/5). A null message leaves
     * the plain text.
     */
    public void cbtInProgressMessage(String message) {
        String cbtInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_PERFORM_CBT_BACKUP);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS);
        if(message != null) {
            statusInProgress = statusInProgress + "(" + message + ")";
        }
        updateStatus(cbtInProgress, statusInProgress);
    }
    
    /**
     * Same appending rule as cbtInProgressMessage, applied to the plain done text.
     */
    public void performCbtEndMessage(String message) {
        String cbtInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_PERFORM_CBT_BACKUP);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE);
        if(message != null) {
            statusDone = statusDone + "(" + message + ")";
        }
        updateStatus(cbtInProgress, statusDone);
    }
    
    /**
     * Log-only line naming the VM handled by the CBT backup.
     */
    public void performCbtForVmMessage(String vmName) {
        String vmCbtInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_PERFORM_CBT_BACKUP_VM, vmName);
        LogUtil.jobLog(logger, vmCbtInProgress);
    }
    
    /**
     * Status-only start of datastore unmounting; the local named cbtInProgress holds the unmount
     * label.
     */
    public void unmountDatastoresBeginMessage() {
        String cbtInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_PERFORM_UNMOUNT_DATASTORE);
        String statusInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_IN_PROGRESS);
        updateStatus(cbtInProgress, statusInProgress);
    }
    
    /**
     * Closes unmounting with the plain done status under the same label.
     */
    public void unmountDatastoresEndMessage() {
        String cbtInProgress = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_PERFORM_UNMOUNT_DATASTORE);
        String statusDone = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_DONE);
        updateStatus(cbtInProgress, statusDone);
    }
    
    /**
     * Opens log truncation, logging the label and marking it in progress.
     */
    public void truncateLogsBeginMessage() {
        String catalogObjectsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_TRUNCATING_APPLICATION_LOGS);
        String statusInProgress = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, catalogObjectsMessage);
        updateStatus(catalogObjectsMessage, statusInProgress);        
    }
    
    /**
     * Closes log truncation with the plain done status.
     */
    public void truncateLogsEndMessage() {
        String collectVmDetailsMessage = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_TRUNCATING_APPLICATION_LOGS);
        String statusDone = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_DONE);
        updateStatus(collectVmDetailsMessage, statusDone);        
    }
    
    /**
     * incFcVol must be non-null because its name is read; the template gets the volume name, then
     * storageName.
     */
    public void createIncFlashcopyMessage(StorageVolume incFcVol, String storageName) {
        String WaitIncFcCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_CREATE_INC_FC,
                incFcVol.getName(), storageName);
        LogUtil.jobLog(logger, WaitIncFcCompletion);
    }
    
    /**
     * Arguments go source volume first, then the snapshot name, the reverse of the parameter
     * order.
     */
    public void createAndUpdateIncFCMappingMessage(String incSnapshotName, String sourceVolName) {
        String WaitIncFcCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_CREATE_AND_UPDATE_INC_FC_MAPPING,
                sourceVolName, incSnapshotName);
        LogUtil.jobLog(logger, WaitIncFcCompletion);
    }
    
    /**
     * Same reversal: sourceVolName fills the first placeholder and alreadyExistingVol the second.
     */
    public void UpdatedExistingIncFCMappingMessage(String alreadyExistingVol, String sourceVolName) {
        String WaitIncFcCompletion = messageSource.getMessage(
                XSBEnv.getLogLocale(), LogMessages.INFO_UPDATE_EXISTING_INC_FC_MAPPING,
                sourceVolName, alreadyExistingVol);
        LogUtil.jobLog(logger, WaitIncFcCompletion);
    }
}
