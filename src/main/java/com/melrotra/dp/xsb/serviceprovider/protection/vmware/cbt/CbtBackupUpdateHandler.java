/*
 * Receives per-VM callbacks during a vSphere backup. It feeds progress into the batch-wide
 * CbtBackupStatus and MessageUtils, and it checks the storage quota once, when the first update
 * with a non-zero changed-byte count arrives. A quota failure is stored in the job session
 * property VADP_TARGET_QUOTA_EXCEEDED. isCancelled reads that property, so the failure cancels
 * this VM and every other VM whose handler shares the job session.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CbtBackupUpdateHandler implements VsphereBackupVmUpdater {

	private TaskContext taskContext;
	private final static Logger logger = LoggerFactory.getLogger(CbtBackupUpdateHandler.class);
	private SourceVmInfo sourceVm;
	private MessageUtils messageUtils;
	private CbtBackupStatus cbtBackupStatus;
	private boolean storageQuotaChecked = false;
	private CbtTargetDatastoreHandler cbtTargetDatastoreHandler;
	private boolean scriptExcutedOnce = false;


	public CbtBackupUpdateHandler(SourceVmInfo sourceVm, MessageUtils messageUtils, CbtBackupStatus cbtBackupStatus, TaskContext taskContext,
			CbtTargetDatastoreHandler cbtTargetDatastoreHandler) {
		this.sourceVm = sourceVm;
		this.cbtBackupStatus = cbtBackupStatus;
		this.taskContext = taskContext;
		this.messageUtils = messageUtils;
		this.cbtTargetDatastoreHandler = cbtTargetDatastoreHandler;
	}

	@Override
	public boolean isCancelled() {
		// A job cancel request is checked before the quota flag, so it takes priority.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
			logger.info("Cancelling CBT backup");
			return true;
		}
		//check for quota exceeded:
		Object quotaCheckFailed = taskContext.getJobsessionContext().getProperty("VADP_TARGET_QUOTA_EXCEEDED");
		// Only a Boolean value counts. A missing value or a value of any other type means not
		// cancelled.
		if (quotaCheckFailed != null && quotaCheckFailed instanceof Boolean )
			return (boolean)quotaCheckFailed;
		return false;
	}

	@Override
	public void updateStatus(VsphereBackupVmResult backupResult) {
		JobsessionContext jc = taskContext.getJobsessionContext();
		cbtBackupStatus.reportProgress(sourceVm.getName(), backupResult);
		messageUtils.cbtInProgressMessage(cbtBackupStatus.getMessage());
		// Runs at most once per handler, because the flag is set whether the check passed or
		// threw. For example, with updates of 0, 0 and 500 changed bytes, the check runs on the
		// third with 500.
		if (!storageQuotaChecked && backupResult.getChangedBytes() != 0) {
			try {
				cbtTargetDatastoreHandler.checkStorageQuotasSize(backupResult.getChangedBytes());
			} catch (StorageQuotaExceeded e) {
				LogUtil.jobLogError(logger, "Cancelling VADP backup of the vm " +  sourceVm.getName() + " (" + e.getMessage() + ")");
				// Stored on the shared job session, so from now on isCancelled returns true for
				// every handler in that session.
				jc.setProperty("VADP_TARGET_QUOTA_EXCEEDED", true);
			}
			storageQuotaChecked = true;
		}
		// Becomes true on the first SNAPSHOT_CREATED update and never resets.
		if (!scriptExcutedOnce && backupResult.getState().equals(VsphereBackupVmResult.State.SNAPSHOT_CREATED)) {
			scriptExcutedOnce = true;
		}
	}

	@Override
	public void updateAccess(List<String> ipAddresses) {
	}
}
