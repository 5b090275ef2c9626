/*
 * Restores files from NetApp snapshots, one file group per run, and waits for the started restores
 * to finish. run takes the next unrestored group from the shared job context and calls restoreFile
 * for each subgroup that names a volume; restoreFile starts the restores and returns their
 * statuses. run then polls those statuses every five seconds through getRestoreFileStatus until
 * none is running or a stop is requested. Any failure sets the isPartial flag, which run turns
 * into a PARTIAL job exception once polling ends. addExtraSteps reads the context that run stores,
 * so it must be called after run; it schedules another instance of this step while groups remain.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppRestoreStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetRestoreStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppRestoreFileException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so isPartial and isStartedRestoreFile start
 * false for every file group this step handles.
 */
@Component("restoreFileStep")
@Scope("prototype")
public class RestoreFileStep extends NetAppJobStepImpl
{
	private static final Logger logger = LoggerFactory.getLogger(RestoreFileStep.class);
	/**
	 * Job context stored by run; restoreFile, getRestoreFileStatus and addExtraSteps read it, so
	 * it is null until run has been called.
	 */
	private NetAppJobContext najc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	/**
	 * Seconds between polling passes; run multiplies it by 1000 for Thread.sleep, giving 5000 ms.
	 */
	private static final int RESTOREFILE_STATUS_SLEEP = 5;
	/**
	 * Set by any failed start, failed status query or failed restore; run checks it once polling
	 * ends and then throws a PARTIAL exception instead of ending the step normally.
	 */
	private boolean isPartial=false;
	/**
	 * Set once volume.restoreFile returns without an exception; run polls only when it is true, so
	 * a step whose start calls all threw skips the wait loop.
	 */
	private boolean isStartedRestoreFile=false;

	@Autowired
	private NetAppUtil netAppUtil;



	//*************************************************************************
	// Class Constructor
	//*************************************************************************
	public RestoreFileStep()
	{
		super();
	}


	/**
	 * Used as the step ID when the job has a single file group; with more groups run uses the
	 * group variant instead.
	 */
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_RESTOREFILE;
	}


	//*************************************************************************
	// restoreFile
	//*************************************************************************
	private List<NetAppRestoreStatus> restoreFile(NetAppJobContext.FileGroup.SubGroup subGroup, NetAppJobContext.RecoveryPoint.Snapshot snapshot)
	{
		// Stays empty when a start call fails and continue-on-error lets the method return, so run
		// has nothing to poll for this subgroup.
		List<NetAppRestoreStatus> netAppRestoreStatus = new ArrayList<NetAppRestoreStatus>(0);

    	NetAppJobContext.RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol();
    	NetAppVolume volume = srcSnapVol.getNetAppVolume(najc);
		NetAppVolume targetVolume = subGroup.getDestinationVolume(najc, snapshot);
		String[] srcPaths=subGroup.getSourcePaths(snapshot);
		String[] destPaths=subGroup.getDestinationPaths(snapshot);

		// Names compare ignoring case, so "VOL1" and "vol1" on the same NetApp and vserver count
		// as the same volume.
		if (   targetVolume != null
			&& targetVolume.getName().equalsIgnoreCase(volume.getName())
			&& Util.isSameNetApp( targetVolume.getNetApp().getName(), targetVolume.getVServer(),
					volume.getNetApp().getName(),volume.getVServer() ) )
		{
			//Same volume name on the same netapp/vserver: pass no target volume.
			targetVolume = null;
		}

		try
		{
			boolean supported = true;

			// The progress text depends on where the snapshot sits: the primary message names the
			// snapshot volume, while the mirror and vault messages name both the subgroup
			// snapshot's volume and the source snapshot volume. If none of the three applies, no
			// progress message is logged but the restore still starts.
			if (srcSnapVol.isPrimary())
			{
				recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
					LogMessages.INFO_RESTORE_FILE_PRIMARY,
						new Object[] {srcSnapVol.getVolume(),Arrays.toString(srcPaths),srcSnapVol.getName()}));
			}
			else if (srcSnapVol.isMirror())
			{
				recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
					LogMessages.INFO_RESTORE_FILE_MIRROR,
						new Object[] {snapshot.getVolume(),Arrays.toString(srcPaths),srcSnapVol.getVolume(),srcSnapVol.getName()}));
			}
			else if (srcSnapVol.isVault())
			{
				recoveryStepStatusMsgMgr.LogStepProgressMessage(najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
					LogMessages.INFO_RESTORE_FILE_VAULT,
						new Object[] {snapshot.getVolume(),Arrays.toString(srcPaths),srcSnapVol.getVolume(),srcSnapVol.getName()}));
			}

			if (supported)
			{
				//
				// Restore files from snapshot
				//
				LogUtil.jobLog(logger, "Calling restoreFile( "+srcSnapVol.getName()+" , "+Arrays.toString(srcPaths)+" , "+Arrays.toString(destPaths)+" )");

				// Started on the source snapshot volume using the snapshot name; a null
				// targetVolume means no target volume is passed. Arrays.asList gives a fixed-size
				// view, which run only copies with addAll.
				NetAppRestoreStatus[] netAppRestoreStatusArray = volume.restoreFile(snapshot.getName(),srcPaths,destPaths,targetVolume);
				// save return data for later use
				netAppRestoreStatus = Arrays.asList(netAppRestoreStatusArray);

				// Set before the per-status error check, so statuses that already report errors
				// are still polled by run, where getRestoreFileStatus counts them as finished and
				// failed.
				isStartedRestoreFile=true;
				for (NetAppRestoreStatus status : netAppRestoreStatus)
				{
					// An error reported at start is only logged here; isPartial is set later, when
					// run polls this status and getRestoreFileStatus sees the error.
					if (status.isError())
					{
						LogUtil.jobLogError(logger,"Restore file ("+status.getSourcePath()+") on volume ("+status.getSourceVolume()+") from snapshot ("+status.getSourceSnapshotName()+") failed."+" Netapp reports ("+status.getStatusMsg()+").)");
					}
					else
					{
						String sourcepath = status.getSourcePath();
						String sourcevolume = status.getSourceVolume();
						String snapshotName = status.getSourceSnapshotName();
						LogUtil.jobLog(logger,"Restore file ("+sourcepath+") on volume ("+sourcevolume+") from snapshot ("+snapshotName+") started.");
					}
				}
			}
		}

		catch (NetAppCreateSessionException e)
		{
			// Both catch blocks set isPartial. With continue-on-error the empty list is returned
			// and the remaining subgroups still start; otherwise the wrapped NetAppJobException
			// ends the step, though run's finally block still reports the file count.
			recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e,LogMessages.ERROR_RESTOREFILE,
					Arrays.toString(srcPaths), srcSnapVol.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e,LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getNetAppName());
			isPartial=true;
			if (najc.isContinueonerror() == false)
			{
				throw new NetAppJobException(e);
			}
		}

		catch (NetAppRestoreFileException e)
		{
			recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e,LogMessages.ERROR_RESTOREFILE,
					Arrays.toString(srcPaths), srcSnapVol.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e,LogMessages.ERROR_NETAPP_RESTOREFILE,
					Arrays.toString(srcPaths));
			isPartial=true;
			if (najc.isContinueonerror() == false)
			{
				throw new NetAppJobException(e);
			}
		}

		return netAppRestoreStatus;
	}


	// ************************************************************************
	// getRestoreFileStatus
	// ************************************************************************
	private boolean getRestoreFileStatus( NetAppRestoreStatus netAppRestoreStatus)
	{
		// Returns true when the restore has finished, has failed or has no status, and false only
		// while it is running without an error; an exception from the status queries leaves it
		// true.
		boolean bDone = true;
		try {
			if (netAppRestoreStatus == null) {
				LogUtil.jobLog(logger,"RestoreFile status is null so assume not running.");
				bDone=true;
				isPartial=true;
			}
			else if ((netAppRestoreStatus.isRunning() && !netAppRestoreStatus.isError() ) )
			{
				bDone=false;
			}
			else
			{
				String startTime = "null";
				// Zero start, end or run times are logged as the text "null" rather than as 0.
				if (netAppRestoreStatus.getStartTime().longValue() != 0) { startTime = netAppRestoreStatus.getStartTime().toString();}
				String endTime = "null";
				if (netAppRestoreStatus.getEndTime().longValue() != 0) { endTime = netAppRestoreStatus.getEndTime().toString();}
				String runTime = "null";
				if (netAppRestoreStatus.getRunTime().longValue() != 0) { runTime = netAppRestoreStatus.getRunTime().toString();}
				String status = netAppRestoreStatus.getStatusMsg();

				bDone=true;

				if (!netAppRestoreStatus.isError())
				{
					LogUtil.jobLog(logger,"Restore file ("+netAppRestoreStatus.getSourcePath()+") on volume ("+netAppRestoreStatus.getSourceVolume()+") from snapshot ("+netAppRestoreStatus.getSourceSnapshotName()+") completed.");
					LogUtil.jobLog(logger,"Status        =  ("+status+")");
					LogUtil.jobLog(logger,"Start Time    =  ("+startTime+")");
					LogUtil.jobLog(logger,"End Time      =  ("+endTime+")");
					LogUtil.jobLog(logger,"Run Time      =  ("+runTime+")");
				} else {
					isPartial=true;
					LogUtil.jobLogError(logger,"Restore file ("+netAppRestoreStatus.getSourcePath()+") on volume ("+netAppRestoreStatus.getSourceVolume()+") from snapshot ("+netAppRestoreStatus.getSourceSnapshotName()+") failed."+" Netapp reports ("+netAppRestoreStatus.getStatusMsg()+").)");
					LogUtil.jobLog(logger,"Status        =  ("+status+")");
					LogUtil.jobLog(logger,"Start Time    =  ("+startTime+")");
					LogUtil.jobLog(logger,"End Time      =  ("+endTime+")");
					LogUtil.jobLog(logger,"Run Time      =  ("+runTime+")");
				}
			}

		}
		catch (NetAppCreateSessionException e)
		{
			recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e,LogMessages.ERROR_RESTOREFILESTATUS,
					netAppRestoreStatus.getSourcePath(),netAppRestoreStatus.getSourceSnapshotName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e,LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getNetAppName());
			// Marking the status as failed lets run report it as PERCENT_FAILED and count it as
			// done, because bDone keeps its initial true; for example, a session error during the
			// first poll ends tracking of that restore on that pass.
			netAppRestoreStatus.setError(true);
			netAppRestoreStatus.setStatusMsg(e.getNetAppMessage());
			isPartial=true;
			if (najc.isContinueonerror() == false)
			{
				throw new NetAppJobException(e);
			}
		}
		catch (NetAppGetRestoreStatusException e)
		{
			recoveryStepStatusMsgMgr.PostErrorMessage( true, true, e,LogMessages.ERROR_RESTOREFILESTATUS,
					netAppRestoreStatus.getSourcePath(),netAppRestoreStatus.getSourceSnapshotName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage( false, true, e,LogMessages.ERROR_NETAPP_RESTOREFILESTATUS,
					netAppRestoreStatus.getSourcePath());
			netAppRestoreStatus.setError(true);
			netAppRestoreStatus.setStatusMsg(e.getNetAppMessage());
			isPartial=true;
			if (najc.isContinueonerror() == false)
			{
				throw new NetAppJobException(e);
			}
		}

		return bDone;
	}


	@Override
	public void run(NetAppJobContext najc, RecoveryStatusUpdater statusUpdater) {

		this.najc = najc;

		// With more than one file group the step reports under the group message ID, using the
		// index from getNextUnrestoredFileGroupIndex, which is read before the group fetched below
		// is marked restored.
		int fileGroupCount=najc.setFileGroups();


		if (fileGroupCount >1) {
			recoveryStepStatusMsgMgr =  new RecoveryStepStatusMsgMgr(LogMessages.INFO_STEP_RESTOREFILE_GROUP, statusUpdater, najc.getMessageSource(),najc.getNextUnrestoredFileGroupIndex());
		} else {
			recoveryStepStatusMsgMgr =  new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, najc.getMessageSource());
		}

		NetAppJobContext.FileGroup fileGroup=null;
		int fileCount=0;

		try {
			List<NetAppRestoreStatus> statusList = new ArrayList<NetAppRestoreStatus>();
			fileGroup= najc.getNextUnrestoredFileGroup();
			if ( fileGroup != null) {
				// The group is flagged restored before its restores start, so addExtraSteps does
				// not offer it again even if some of its restores fail.
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				//
				// Mark this file group as restored
				//
				fileGroup.setRestored(true);

				//
				// Loop through each sub group of that group
				//
				for (NetAppJobContext.FileGroup.SubGroup subGroup : fileGroup.getSubGroups()) {
					String volumeName = null;
					NetAppJobContext.RecoveryPoint.Snapshot snapshot = null;

					//
					// Get the subject restore volume from the sub group
					//
					volumeName =subGroup.getVolumeName();

					// Subgroups without a volume name are skipped and start no restore.
					if (volumeName != null)
					{
						//
						// Get the snapshot for that volume
						//
						snapshot = najc.getRestoreVolumeSnapshot(volumeName);

						// Statuses from every subgroup go into one list so that they are polled
						// together.
						statusList.addAll(restoreFile(subGroup, snapshot));
					}
				} // for (NetAppJobContext.FileGroup.SubGroup subGroup : fileGroup.getSubGroups()) {


			}

			//
			// Wait for restorefile jobs to complete
			//

			int restoreInProgressCount =statusList.size();

			// The loop needs a started restore and at least one status still running. Each pass
			// polls only the statuses that were running after the previous pass. A stop request ends it.
			while ( (fileGroup != null) && isStartedRestoreFile &&(restoreInProgressCount > 0) && !najc.isStopping() ) {

				if (restoreInProgressCount > 0) {
					recoveryStepStatusMsgMgr.SetStepPercentageMessage(-1);
				} else {
					recoveryStepStatusMsgMgr.SetStepPercentageMessage(100);
				}


				// Reset here and recounted below from the statuses still running after this pass.
				restoreInProgressCount = 0;
				// An interrupt during the 5000 ms wait is swallowed and polling carries on.
				try { Thread.sleep(RESTOREFILE_STATUS_SLEEP*1000); } catch (InterruptedException e) { }

				List<NetAppRestoreStatus> runningList = new ArrayList<NetAppRestoreStatus>();

				//
				// update the group status
				//
				for (NetAppRestoreStatus status : statusList) {

					String Status="";
					NetAppJobContext.RecoveryPoint.Snapshot snapshot = null;
					// Null entries are neither polled nor carried into runningList, so they drop
					// out after this pass.
					if (status == null) { continue; }

					String filepath=status.getDestinationPath();

					String volumeName = status.getSourceVolume();
					String destvolumeName=status.getDestinationVolume();

					//
					// Look up the snapshot by source volume, then destination volume,
					// then as a restore target volume
					//
					if (volumeName != null)
					{
						snapshot = najc.getRestoreVolumeSnapshot(volumeName);
					}
					if (snapshot == null && destvolumeName != null)
					{
						snapshot= najc.getRestoreVolumeSnapshot(destvolumeName);
					}
					if (snapshot == null)
					{
						snapshot= najc.getRestoreTargetVolumeSnapshot(volumeName);
					}

					// A status whose snapshot or snapshot target cannot be found is neither polled
					// nor kept, so it leaves the loop without being counted in fileCount.
					if ( snapshot == null)
					{
						continue;
					}
					NetAppJobContext.RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol();
					if ( srcSnapVol == null)
					{
						continue;
					}
					String snapshotName = snapshot.getName();


					//
					// Replace dots with underscores for the status message
					//
					filepath= filepath.replace(".", "_");
					// For example, a volume "vol.data" becomes "vol_data" and a path "/x/a.txt"
					// becomes "/x/a_txt"; only these local copies change, and the status object
					// keeps its own values.
					if (volumeName != null) { volumeName = volumeName.replace(".", "_"); }
					snapshotName = snapshotName.replace(".", "_");
					if (destvolumeName != null) { destvolumeName=destvolumeName.replace(".", "_"); }

					if (srcSnapVol.isPrimary())
					{
						Status=najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_RESTORE_FILE_STATUS_PRIMARY,
								new Object[] {volumeName,filepath,snapshotName});
					}
					else if (srcSnapVol.isMirror())
					{
						Status=najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_RESTORE_FILE_STATUS_MIRROR,
								new Object[] {volumeName,filepath,destvolumeName,snapshotName});
					}
					else if (srcSnapVol.isVault())
					{
						Status=najc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_RESTORE_FILE_STATUS_VAULT,
								new Object[] {volumeName,filepath,destvolumeName,snapshotName});
					}

					// Finished statuses, failed ones included, raise fileCount, and running ones
					// are kept for the next pass. For example, with three statuses of which one is
					// still running, fileCount grows by two, restoreInProgressCount becomes 1 and
					// the next pass polls just that one.
					if (getRestoreFileStatus(status) == true) {
						if (!status.isError()) {
							recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
						} else {
							recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_FAILED);
						}
						fileCount++;
					} else {
						recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_INPROGRESS);
						restoreInProgressCount++;
						runningList.add(status);
					}


					// On a stop request the pass ends early, and the loop condition then ends polling.
					if (najc.isStopping()) {
						break;
					}
				}

				// The next pass polls only what was still running; once nothing is,
				// restoreInProgressCount is 0 and the loop ends.
				statusList=runningList;

			}




			// Checked even after a stop request; the exception skips the normal end message, but
			// the finally block still reports fileCount.
			if (isPartial) {
				throw new NetAppJobException(XSBStatus.PARTIAL,XSBStatus.PARTIAL);
			}

			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(fileCount);

		} finally {
			// Runs whether the step ends normally, with the PARTIAL exception or with an error
			// rethrown by restoreFile or getRestoreFileStatus.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(fileCount);
		}

	}

	/**
	 * Returns this step's own bean name while an unrestored group remains, so the job runs a fresh
	 * instance for the next group; returns null once none remain.
	 */
	public List<String>  addExtraSteps() {
		if (najc.getNextUnrestoredFileGroup() != null) {
			List<String> steps=new ArrayList<String>();
			steps.add("restoreFileStep");
			return steps;
		} else {
			return null;
		}
	}
}
