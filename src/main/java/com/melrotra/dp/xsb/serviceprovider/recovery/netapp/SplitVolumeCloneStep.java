/*
 * Starts a split of each volume's mounted clone, then polls split progress until every clone is
 * done or failed, or the job is stopping, posting per-volume and overall percentage messages. run
 * stores the job context and builds the status message manager before calling splitclone and
 * getsplitcloneStatus, which both read those fields. splitclone sets isStartedSplitclone, which
 * gates the polling loop and changes how a "not a clone" reply is read. Both helpers set isPartial
 * on a handled NetApp failure, and run then ends the step with a PARTIAL job exception; without
 * continue-on-error they rethrow the failure as NetAppJobException instead.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import static com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages.*;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeNotCloneException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeStatusException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("splitCLoneVolumeStep")
@Scope("prototype")
public class SplitVolumeCloneStep extends NetAppJobStepImpl {
	private static final Logger logger = LoggerFactory.getLogger(SplitVolumeCloneStep.class);
	private NetAppJobContext najc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;	
	/**
	 * Pause between polling passes; multiplied by 1000 for Thread.sleep, so 5 gives 5000 ms.
	 */
	private static final int SPLITCLONE_STATUS_SLEEP = 5; //seconds
	/**
	 * Set by either helper on a caught NetApp failure and checked once polling ends to finish the
	 * step as PARTIAL.
	 */
	private boolean isPartial = false;
	/**
	 * Step-wide, not per volume: true once any splitClone call returns without an exception.
	 */
	private boolean isStartedSplitclone = false;

	public SplitVolumeCloneStep() {
		super();
	}
		

	@Override
	public LogMessages getStepID() {
		return INFO_STEP_SPLITCLONEVOLUME;
	}
	
	/**
	 * Returns true only when a split was started. Returns false when the snapshot has no mounted
	 * part, no clone volume resolves, or a failure is caught under continue-on-error. Each caught
	 * failure posts the step error plus its underlying cause and marks the step partial.
	 */
	private boolean splitclone(final NetAppJobContext.RecoveryPoint.Snapshot snap) {		
		final NetAppJobContext.RecoveryPoint.Snapshot.Mounted snapshot = snap.getMounted();
		final NetAppJobContext.RecoveryPoint.Snapshot.Target target = snap.getsrcSnapVol();
		if(snapshot == null) {
			return false;
		}

		final String volumeName = snapshot.getVolumeClone();
		NetAppVolume volume = snapshot.getVolumeClone(target, najc);	
		

		try {
			if (volume != null) {		
				recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_SPLIT_CLONE, new Object[] { volumeName }));
				volume.splitClone();
				// Set only after splitClone returns, so a later "not a clone" reply during polling
				// counts as completion rather than failure.
				isStartedSplitclone = true;
				recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_SPLIT_CLONE_STARTED, new Object[] { volumeName }));
				return true;
			} else {
				LogUtil.jobLog(logger, "Snapshot has no clone volumes to split.");
				return false;
			}
		} catch (NetAppCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, ERROR_SPLITCLONEVOLUME, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, ERROR_NETAPP_CREATESESSSION,  e.getNetAppName());
			isPartial = true;
			if(!najc.isContinueonerror()) {
				throw new NetAppJobException(e);
			}
		} catch (NetAppSplitCloneVolumeException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, ERROR_SPLITCLONEVOLUME, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, ERROR_NETAPP_SPLITCLONEVOLUME,  volumeName);
			isPartial = true;
			if(!najc.isContinueonerror()) {
				throw new NetAppJobException(e);
			}
		}
		return false;
	}
	
	/**
	 * Result rule used by run: 100 or more means done, -100 or less means failed, anything else is
	 * in progress. Returns 100 when there is nothing to poll (no mounted part or no volume), the
	 * first status entry's inode percentage, 0 when that percentage is null, or -100 on a handled
	 * failure.
	 */
	private Integer getsplitcloneStatus(final NetAppJobContext.RecoveryPoint.Snapshot snap) {	
		Integer percentComplete = 100;
		
		final NetAppJobContext.RecoveryPoint.Snapshot.Mounted snapshot = snap.getMounted();
		final NetAppJobContext.RecoveryPoint.Snapshot.Target target = snap.getsrcSnapVol();
		if(snapshot == null) {
			return percentComplete;
		}
		
		final String volumeName = snapshot.getVolumeClone();
		NetAppVolume volume = snapshot.getVolumeClone(target, najc);	

		try {
			if (volume != null) {
					NetAppVolume.SplitCloneStatusInfo[] splitCloneStatusInfo = volume.splitCloneStatus();
					// Only the first status entry is read; when the array or that entry is null
					// the result stays at 100.
					if(splitCloneStatusInfo != null && splitCloneStatusInfo[0] != null) {
						percentComplete = splitCloneStatusInfo[0].getInodePercentageComplete();
					}
					if(null == percentComplete) {
						final String statusMsg = String.format("WARN: Split clone volume (%s) returned (null) for percent complete. Setting to 0.", 
								(null != volumeName) ? volumeName : "null");
						logger.info(statusMsg);
						percentComplete = 0;
					}
			} else {
				LogUtil.jobLog(logger, "Snapshot has no clone volumes to split.");
			}
		}catch (NetAppSplitCloneVolumeNotCloneException e) {
			if (isStartedSplitclone) { // For cases when split clone job starts and completes between 2 calls.
				percentComplete = 100;
				LogUtil.jobLog(logger, najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_SPLIT_CLONE_COMPLETED, new Object[] { volume.getName() }));
			} else {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, ERROR_SPLITCLONEVOLUMESTATUS, volumeName, e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, ERROR_NETAPP_SPLITCLONEVOLUMESTATUS, volumeName);
				isPartial = true;
				// -100 makes run flag this volume as finished and report it with PERCENT_FAILED.
				percentComplete = -100;
				if (!najc.isContinueonerror()) {
					throw new NetAppJobException(e);
				}
			}
		} catch (NetAppCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, ERROR_SPLITCLONEVOLUMESTATUS, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, ERROR_NETAPP_CREATESESSSION,  e.getNetAppName());
			isPartial = true;
			percentComplete = -100;
			if(!najc.isContinueonerror()) {
				throw new NetAppJobException(e);
			}
		} catch (NetAppSplitCloneVolumeStatusException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, ERROR_SPLITCLONEVOLUMESTATUS, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, ERROR_NETAPP_SPLITCLONEVOLUMESTATUS,  volumeName);
			isPartial = true;
			percentComplete = -100;
			if(!najc.isContinueonerror()) {
				throw new NetAppJobException(e);
			}
		}
		return percentComplete;
	}

	@Override
	public void run(final NetAppJobContext najc, final RecoveryStatusUpdater statusUpdater) {
		// Both fields must be set here first, because the helpers read them rather than taking
		// parameters.
		this.najc = najc;
		
		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.getStepID(), statusUpdater, najc.getMessageSource());
		// Counts only volumes whose split actually started; this count goes to both end-of-step
		// messages.
		int volumes = 0;
		try {
			this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			for (NetAppJobContext.Volume vol : najc.getVolumes().values()) {
				NetAppJobContext.RecoveryPoint.Snapshot mountedVol = vol.getSnapshot(this.najc);
				if (splitclone(mountedVol)) {
					volumes++;
				}
			}
	
			int progress = 0;
			// Each pass resets progress to 100 and lowers it to the smallest in-progress value.
			// For example, volumes at 40 and 75 give 40. The loop ends once every unflagged volume
			// reports 100 or more, or -100 or less, or when the job is stopping.
			while(isStartedSplitclone && progress < 100 && !najc.isStopping()) {
				// Reports the minimum from the previous pass before sleeping, so the first report
				// is 0.
				this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(progress);
				try {
					Thread.sleep(SPLITCLONE_STATUS_SLEEP * 1000);
				} catch (InterruptedException e) {
				}
				progress = 100;
				for(NetAppJobContext.Volume vol : najc.getVolumes().values()) {		
					NetAppJobContext.RecoveryPoint.Snapshot snapshot = vol.getSnapshot(this.najc);
					NetAppJobContext.RecoveryPoint.Snapshot.Mounted mountedVol = snapshot.getMounted();
					// Volumes already flagged through SetSplitClone, whether done or failed, are
					// skipped and not polled again.
					if(mountedVol != null && !mountedVol.isSplitClone()) {				
						String volumeName = mountedVol.getVolumeClone();
						String Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_SPLIT_CLONE_STATUS, new Object[] {volumeName});
						int splitProgress = this.getsplitcloneStatus(snapshot);
						// Done and failed volumes never lower progress, so a pass where all
						// remaining volumes finish leaves 100 and ends the loop.
						if(splitProgress >= 100) {
							mountedVol.SetSplitClone(true);
							this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
						}
						else if (splitProgress <= -100) {
							mountedVol.SetSplitClone(true);
							this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_FAILED);
						}
						else { // Overall progress is that of the least advanced split clone.
							if(splitProgress < progress) 
								progress = splitProgress;
							this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, splitProgress);
						}	
						// The break ends the current pass over the volumes, the remaining volumes
						// in that pass are not polled, and the loop condition then ends polling.
						if(najc.isStopping()) {
							break;
						}				
					}
				}
			}
			// Reached after a handled failure under continue-on-error; throwing here skips the
			// normal end message, while the finally block still runs.
			if (isPartial) {
				throw new NetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
			}
			this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
		} finally {
			// Runs whether the step succeeds, ends PARTIAL, or throws.
			this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
		}

		  
	}
}
