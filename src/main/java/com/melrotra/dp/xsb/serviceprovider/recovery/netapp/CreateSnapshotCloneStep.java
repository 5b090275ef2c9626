/*
 * Creates a NetApp volume clone for each snapshot the job context reports as unmounted. run stores
 * the context, takes the unmounted snapshots and passes each one, with its job volume, to
 * createClone. createClone reserves a unique clone name through CloneName, posts a progress
 * message, clones the source volume from the named snapshot, registers the clone in the context
 * and marks the snapshot mounted. NetApp errors are posted and set isPartial; they stop the job
 * unless continue-on-error is enabled, otherwise a PARTIAL exception is raised after the loop.
 * Being prototype-scoped, each instance obtained from the container starts with its own empty name
 * set and a cleared isPartial.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppAlreadyExistsException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCloneVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetSnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppJobContext.RecoveryPoint.Snapshot;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppJobContext.RecoveryPoint.Snapshot.Target;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.NetAppJobContext.Volume;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class creates Snapshot clones for all unmounted Snapshots.
 */
@Component("createSnapshotCloneStep")
@Scope("prototype")
public class CreateSnapshotCloneStep extends NetAppJobStepImpl {

	private static final Logger logger = LoggerFactory.getLogger(CreateSnapshotCloneStep.class);
	/**
	 * Null until run assigns it; createClone and CloneName.generateName read job, session and
	 * NetApp data from it, so neither may be called before run.
	 */
	private NetAppJobContext najc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	
	private CloneName cloneName = new CloneName();
	/**
	 * Once a snapshot fails this stays true for the rest of the instance, because nothing resets
	 * it.
	 */
	private boolean isPartial = false;
	
	/**
	 * Injected from configuration and used as the clone prefix whenever a volume gives no NFS
	 * prefix of its own.
	 */
	@Value("${recovery.netapp.FlexClonePrefix}")
	private String FlexClonePrefix;

	@Override
	public LogMessages getStepID(){
		return LogMessages.INFO_STEP_CREATESNAPSHOTCLONE;
	}

	private class CloneName {
		/**
		 * Holds every name this instance has handed out, so uniqueness covers only clones named
		 * within this step.
		 */
		Set<String> names = new HashSet<String>();

		public String getName(Target target, String prefix) {

			if( prefix==null || prefix.isEmpty() )
				prefix = FlexClonePrefix;

			return getName(target, prefix, 0);
		}

		/**
		 * Tries counters 0, 1, 2 and so on until a generated name is not yet in the set, records
		 * that name and returns it; for example, a second clone of the same volume in one job gets
		 * counter 01.
		 */
		private String getName(Target target, String prefix, int i) {

			String name = generateName(target, prefix, i);
			if (!names.contains(name)){
				names.add(name);
				return name;
			}

			return getName(target, prefix, i + 1);

		}

		private String generateName(Target target, String prefix, int i) {

			// With prefix "fc_", job 12, session 3, counter 0 and volume "vol1", this builds
			// "fc_123_00_vol1"... more exactly "fc_" + "12" + "_" + "3" + "_" + "00" + "_" +
			// "vol1", giving "fc_12_3_00_vol1"; the prefix joins the job id with no separator, and
			// %02d pads to two digits but prints 100 as "100".
			String name = prefix 
					+ najc.getJobId() + "_"
					+ najc.getSessionId() + "_" 
					+ String.format("%02d", i) + "_"
					+ target.getVolume();			

			int MAX_LENGTH = 203;
			// The set check runs on the truncated name, so two names that collide only after
			// truncation still receive different counters, as long as the counter falls within the
			// first 203 characters.
			if (name.length() > MAX_LENGTH){ // truncate to the maximum object name length
				name = name.substring(0, MAX_LENGTH);	
			}

			return name;
		}
	}
	
	private void createClone(Snapshot snapshot, Volume volume) {
		Target srcSnapVol = snapshot.getsrcSnapVol();
		NetApp netapp = srcSnapVol.getNetAppById(najc);
		
		String prefix = volume.getTargetNfsPrefix();
		// The name is generated and reserved before the mounted check, so even an already mounted
		// snapshot consumes a counter value.
		String newVolumeName = cloneName.getName(srcSnapVol, prefix);


		try {

			// An already mounted snapshot is only logged and skipped, with no clone, no context
			// update and no change to isPartial.
			if( snapshot.getMounted() != null ){ // already mounted
				
				LogUtil.jobLog(logger, najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CLONE_ALREADY_EXISTS, new Object[]{snapshot.getMounted().getVolumeClone(), srcSnapVol.getName()}));
				return;
			}
			String Status = "";
			
			// Mirror is tested before vault, so a target reporting both gets the mirror message;
			// anything else gets the primary message.
			if (srcSnapVol.isMirror()){
			    Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CREATING_CLONE_MIRROR, new Object[] {newVolumeName, srcSnapVol.getVolume(), srcSnapVol.getName()});	
			}else if (srcSnapVol.isVault()){
			    Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CREATING_CLONE_VAULT, new Object[] {newVolumeName, srcSnapVol.getVolume(), srcSnapVol.getName()});
			} else {
			    Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CREATING_CLONE_PRIMARY, new Object[] {newVolumeName, srcSnapVol.getVolume(), srcSnapVol.getName()});
			}
			recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
			
				// Looks up the source volume by name and vserver on the NetApp, then clones it
				// from the snapshot named by the target under the reserved name; either call can
				// throw the NetApp exceptions caught below.
				NetAppVolume clone = netapp
						.getVolume(srcSnapVol.getVolume(), srcSnapVol.getVserver())
						.clone(srcSnapVol.getName(), newVolumeName);
				
			    // The clone is registered in the context before the snapshot is marked mounted,
			    // and neither happens if the clone call throws.
			    najc.addNetAppVolume(netapp.getId(), clone); // save the volume in the job context

				snapshot.setMounted(new Snapshot.Mounted(clone));

		} catch (NetAppCreateSessionException ex) {
    		// Each catch block posts the same step-level error, naming the volume, the snapshot
    		// and the exception class, followed by an error specific to that exception.
    		recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_CREATESNAPSHOTCLONE,srcSnapVol.getVolume(), srcSnapVol.getName(), ex.getClass().getSimpleName());
    		recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_NETAPP_CREATESESSSION, ex.getNetAppName());     
     		isPartial = true;	
			// Rethrowing ends run's loop, so later snapshots are not attempted; with
			// continue-on-error the loop goes on and run raises PARTIAL at the end.
			if ( ! najc.isContinueonerror()) { throw new NetAppJobException(ex);}
	       
		} catch (NetAppCloneVolumeException ex) {  
      		recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_CREATESNAPSHOTCLONE,srcSnapVol.getVolume(), srcSnapVol.getName(), ex.getClass().getSimpleName());
      		recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_NETAPP_CLONEVOLUME, srcSnapVol.getVolume());  
    		isPartial = true;
			if ( ! najc.isContinueonerror()) { throw new NetAppJobException(ex);}
	
		} catch (NetAppAlreadyExistsException ex) {
      		recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_CREATESNAPSHOTCLONE,srcSnapVol.getVolume(), srcSnapVol.getName(), ex.getClass().getSimpleName());
      		recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_NETAPP_CLONEVOLUME_ALREADYEXISTS, srcSnapVol.getVolume());      
    		isPartial = true;
			if ( ! najc.isContinueonerror()) { throw new NetAppJobException(ex);}

		} catch (NetAppGetVolumeException ex) {

      		recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_CREATESNAPSHOTCLONE,srcSnapVol.getVolume(), srcSnapVol.getName(), ex.getClass().getSimpleName());
      		recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_NETAPP_GETVOLUME, srcSnapVol.getVolume());         
    		isPartial = true;
			if ( ! najc.isContinueonerror()) { throw new NetAppJobException(ex);}
			
		} catch (NetAppVolumeNotFoundException ex) {

      		recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_CREATESNAPSHOTCLONE,srcSnapVol.getVolume(), srcSnapVol.getName(), ex.getClass().getSimpleName());
      		recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_NETAPP_GETVOLUME, srcSnapVol.getVolume());         
    		isPartial = true;
			if ( ! najc.isContinueonerror()) { throw new NetAppJobException(ex);}
			
        } catch (NetAppGetSnaspshotException ex) {
    		recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex, LogMessages.ERROR_CREATESNAPSHOTCLONE,srcSnapVol.getVolume(), srcSnapVol.getName(), ex.getClass().getSimpleName());      		
    		recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_NETAPP_CLONEVOLUME_GETSNAPSHOT, srcSnapVol.getVolume(), srcSnapVol.getName(), srcSnapVol.getCopyType());         	
    		isPartial = true;
			if ( ! najc.isContinueonerror()) { throw new NetAppJobException(ex);}
		}
	}
	
	/**
	 * Clones all unmounted volumes as specified in job context
	 */
	@Override
	public void run(NetAppJobContext najc, RecoveryStatusUpdater statusUpdater) {
		this.najc = najc; // save to be accessed in other methods
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.getStepID(), statusUpdater, najc.getMessageSource());
		// Counts every snapshot the loop reaches, including skipped mounted ones and failed ones,
		// and is reported even when the step throws.
		int snapshotCount = 0;
	
		try
		{
			List<Snapshot> snapshots = najc.getUnmountedSnapshots();
	
			// With no unmounted snapshots, neither the begin nor the end message is posted; only
			// the finally message runs, with a count of 0.
			if (!snapshots.isEmpty()) {
	
	
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				
				for (Snapshot snapshot : snapshots) {
					snapshotCount++;
					Volume volume = najc.getVolumeForSnapshot(snapshot);
					createClone(snapshot, volume);
				}
				
				// Reached only when every failure was tolerated, because otherwise createClone has
				// already thrown; the end message is then skipped.
				if (isPartial) {
					throw new NetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
				}
				
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);			
			}
		}
		finally {
			// Runs after success, after the PARTIAL exception and after a rethrown failure, always
			// with the number of snapshots attempted so far.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);		
		}
	}

	/**
	 * Replaces the injected prefix; CloneName reads the field on every call, so the change applies
	 * to names generated afterwards.
	 */
	public void setFlexClonePrefix(String flexClonePrefix) {
		this.FlexClonePrefix = flexClonePrefix;
	}

	public String getFlexClonePrefix() {
		return FlexClonePrefix;
	}
	
}
