/*
 * Mounts, for each volume in the job context, the clone of its recovery snapshot over NFS, CIFS or
 * both, and records the resulting paths on the snapshot and the volume. run walks the volumes and
 * calls mount for each one. mount builds a progress message, converts the policy's NFS rules into
 * NetApp share rules with getHost, mounts over NFS, then mounts CIFS with the policy's options and
 * ACLs on top of the NFS path. Session, mount and ACL errors mark the step partial and are
 * rethrown unless continue-on-error is set. After the loop, a partial run ends the step with a
 * PARTIAL job exception.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import static com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages.*;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppACLException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMountVolumeException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("mountVolumeShareStep")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class MountVolumeShareStep extends NetAppJobStepImpl {

	private final static Logger logger = LoggerFactory.getLogger(MountVolumeShareStep.class);
        /**
         * Set by run before any call to mount, which reads it for the clone lookup, flags and
         * message source.
         */
        private NetAppJobContext najc;
        private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
        /**
         * Set by any error caught in mount; run checks it after all volumes are processed.
         */
        private boolean isPartial = false;

	@Override
        public LogMessages getStepID() {
            return INFO_STEP_MOUNTVOLUMESHARE;
        }

	/**
	 * Mounts one volume's snapshot clone; the target path or share name is null when that protocol
	 * is not configured for the volume.
	 */
	private void mount(NetAppJobContext.Volume vol, NetAppJobContext.RecoveryPoint.Snapshot snap) {
		String NFSpath = null;
                String CIFSpath = null;
                String CIFSshare = null;
                String Status = "";

                // Get the volume clone name for either an all2one/all2many
                NetAppJobContext.RecoveryPoint.Snapshot.Mounted snapshot = snap.getMounted();
                // The clone is resolved from the snapshot's source volume and the job context, and
                // its name is used in all messages and share names.
                NetAppVolume volume = snapshot.getVolumeClone(snap.getsrcSnapVol(), najc);

                NFSpath = vol.getTargetNFSpath(volume.getName(), najc.isAll2one());
                CIFSshare = vol.getTargetCIFSsharename(volume.getName(), najc.isAll2one());

                // CIFS counts only when a share name exists and the volume has CIFS specified, so
                // the message reads "both" only when that holds and an NFS path also exists.
                if ((NFSpath != null) && (CIFSshare != null) && vol.isCIFSSpecificied()) {
                    Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_MOUNTING_VOL_NFS_CIFS, volume.getName(), NFSpath, CIFSshare);
                }
                else if (NFSpath != null) {
                    Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_MOUNTING_VOL_NFS, volume.getName(), NFSpath);
                }
                else if ((CIFSshare != null) && vol.isCIFSSpecificied()) {
                    Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_MOUNTING_VOL_CIFS, volume.getName(), CIFSshare);
                }
                else {
                    Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_MOUNTING_VOL_NONE, volume.getName());
                }
                recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);

                try {
                    // Server name for log messages: the vserver if set, otherwise the cluster.
                    String NetAppServer = (volume.getVServer() != null) ? volume.getVServer() : volume.getCluster();
                    
                    // Mount volume using NFS protocol?
                    if (NFSpath != null) {
                        List<PolicySpec.Subpolicy.Destination.DestinationNFSShare.NFSRule> NFSRules = vol.getTargetNFS().getRules();
                        List<NetAppVolume.NFSShareRule> ShareRules = null;
                        // With no policy rules, ShareRules stays null and mountNFS receives null.
                        if ((NFSRules != null) && !NFSRules.isEmpty()) {
                            ShareRules = new ArrayList<>(NFSRules.size());
                            for (PolicySpec.Subpolicy.Destination.DestinationNFSShare.NFSRule rule : NFSRules) {
                                NetAppVolume.NFSShareRule shareRule = new NetAppVolume.NFSShareRule();
                                // getHost returns null for an empty or missing host list, so the
                                // rule fields may be null; the dump below logs those as empty
                                // lists.
                                List<NetAppVolume.NFSShareRule.Host> readonly = getHost(rule.getreadonly());
                                List<NetAppVolume.NFSShareRule.Host> readwrite = getHost(rule.getreadwrite());
                                List<NetAppVolume.NFSShareRule.Host> root = getHost(rule.getroot());
                                shareRule.setAnon(rule.getanon());
                                shareRule.setReadonly(readonly);
                                shareRule.setReadwrite(readwrite);
                                shareRule.setRoot(root);
                                shareRule.setSecFlavor(rule.getsecFlavor());

                                ShareRules.add(shareRule);
                            }
                        }

                        //dump share rules to logger
                        if (ShareRules != null) {
                            // Logs each converted rule, numbered from 0, with its anon and
                            // security flavor values and its three host lists, where each host
                            // shows as (all) or (name).
                            LogUtil.jobLog(logger, "NFS Share Rule dump:");
                            Integer count = 0;
                            for (NetAppVolume.NFSShareRule shareRule : ShareRules) {
                                String anon = shareRule.getAnon();
                                String secFlavor = shareRule.getSecFlavor();
                                List<NetAppVolume.NFSShareRule.Host> readonly = shareRule.getReadOnly();
                                List<NetAppVolume.NFSShareRule.Host> readwrite = shareRule.getReadWrite();
                                List<NetAppVolume.NFSShareRule.Host> root = shareRule.getRoot();

                                LogUtil.jobLog(logger, "Rule(" + count.toString() + "): anon=(" + anon + "), secflavor=(" + secFlavor + ") but reset to (any)");

                                LogUtil.jobLog(logger, "Rule(" + count.toString() + ") read only access list.");
                                if (readonly != null) {
                                    for (NetAppVolume.NFSShareRule.Host host : readonly) {
                                        if (host.isAll())
                                            LogUtil.jobLog(logger, "(all)");
                                        else
                                            LogUtil.jobLog(logger, "(" + host.getName() +")");
                                    }
                                } else {
                                    LogUtil.jobLog(logger, "Empty read only list.");
                                }

                                LogUtil.jobLog(logger, "Rule(" + count.toString() + ") read/write access list.");
                                if (readwrite != null) {
                                    for (NetAppVolume.NFSShareRule.Host host : readwrite) {
                                        if (host.isAll())
                                            LogUtil.jobLog(logger, "(all)");
                                        else
                                            LogUtil.jobLog(logger, "(" + host.getName() + ")");
                                    }
                                } else {
                                    LogUtil.jobLog(logger, "Empty read/write access list.");
                                }

                                LogUtil.jobLog(logger, "Rule(" + count.toString() + ") root access list.");
                                if (root != null) {
                                    for (NetAppVolume.NFSShareRule.Host host : root) {
                                        if (host.isAll())
                                            LogUtil.jobLog(logger, "(all)");
                                        else
                                            LogUtil.jobLog(logger, "(" + host.getName() +")");
                                    }
                                } else {
                                    LogUtil.jobLog(logger, "Empty root access list.");
                                }
                                count++;
                            }
                        }

                        // The mounted path replaces the target path; a null return means nothing
                        // was mounted, and the CIFS mount below then gets no NFS path.
                        NFSpath = volume.mountNFS(NFSpath, ShareRules);
                    }

                    // Only a mounted NFS path is stored on the snapshot and marks the step message
                    // as complete.
                    if (NFSpath != null) {
                        snapshot.setNFSPath(NFSpath);
                        LogUtil.jobLog(logger, najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_MOUNT_VOL_NFS_PATH, volume.getName(), NetAppServer, NFSpath));
                        recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
                    }

                    // Mount share using CIFS protocol?
                    if ((CIFSshare != null) && vol.isCIFSSpecificied()) {
                        // The CIFS rules may be null, and then the share rule is sent without
                        // options or ACLs.
                        PolicySpec.Subpolicy.Destination.DestinationCIFSShare.CIFSRule CIFSRules = vol.getTargetCIFS().getRules();
                        NetAppVolume.CIFSShareRule ShareRule = new NetAppVolume.CIFSShareRule();
                        NetAppVolume.CIFSShareRule.CFSOption CIFSOption = new NetAppVolume.CIFSShareRule.CFSOption();
                        // The options object is attached only when the policy has options;
                        // otherwise the share rule has none set here.
                        if ((CIFSRules != null) && (CIFSRules.getoption() != null)) {
                            CIFSOption.setContinousavail(CIFSRules.getoption().iscontinousavail());
                            CIFSOption.setEnableOplocks(CIFSRules.getoption().isenableoplocks());
                            CIFSOption.setBrowseable(CIFSRules.getoption().isbrowseable());
                            CIFSOption.setShowSnapshots(CIFSRules.getoption().isshowsnapshots());
                            CIFSOption.setNotifyChange(CIFSRules.getoption().isnotifychange());
                            CIFSOption.setSymlinks(CIFSRules.getoption().getsymlinks());
                            CIFSOption.setallowsymlinkswithinshare(CIFSRules.getoption().isallowsymlinkswithinshare());
                            CIFSOption.setallowsymlinksoutsideshare(CIFSRules.getoption().isallowsymlinksoutsideshare());
                            CIFSOption.setenablevirusscanforallfileaccess(CIFSRules.getoption().isenablevirusscanforallfileaccess());
                            CIFSOption.setenablevirusscanforfileopensforread(CIFSRules.getoption().isenablevirusscanforfileopensforread());
                            CIFSOption.setallowaccessbasedenumeration(CIFSRules.getoption().isallowaccessbasedenumeration());
                            ShareRule.setOption(CIFSOption);
                        }

                        // Each user permission becomes one access-control entry with its read,
                        // change and full-control flags.
                        if ((CIFSRules != null) && (CIFSRules.getPermissions() != null)) {
                            List<NetAppVolume.AccessControl> acls = new ArrayList<>();
                            for (PolicySpec.Subpolicy.Destination.DestinationCIFSShare.CIFSRule.UserPermissions userACL :  CIFSRules.getPermissions()) {
                                acls.add(new NetAppVolume.AccessControl(userACL.getuserName(), userACL.isRead(), userACL.isChange(), userACL.isFullcontrol()));
                            }
                            ShareRule.setAcls(acls);
                        }
                        // The CIFS share is created over the NFS path when NFS was mounted,
                        // otherwise with a null path.
                        if (NFSpath != null)
                            CIFSpath = volume.mountCIFS(NFSpath, CIFSshare, ShareRule);
                        else
                            CIFSpath = volume.mountCIFS(null, CIFSshare, ShareRule);
                    }
                    // A returned CIFS path is recorded on the snapshot, and the share name is
                    // recorded on the volume as its mounted CIFS share.
                    if (CIFSpath != null) {
                        snapshot.setCIFSPath(CIFSpath);

                        NetAppJobContext.Volume.MountedCIFS mountCIFS =  new NetAppJobContext.Volume.MountedCIFS(volume);
                        mountCIFS.setshareName(CIFSshare);
                        vol.setMountedCIFS(mountCIFS);
                        Status = najc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_MOUNT_VOL_CIFS_PATH, volume.getName(), NetAppServer, CIFSshare);
                        // The log shows the CIFS path as an NFS path under /net/<server>/.
                        LogUtil.jobLog(logger, Status + " using NFS path (/net/" + NetAppServer + "/" + CIFSpath + ")");
                        recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
                    }
                    // Reached when neither protocol produced a path, whether or not any was
                    // configured.
                    if ((CIFSpath == null) && (NFSpath == null)) {
                        LogUtil.jobLog(logger, "Share path not mounted for Volume (" + volume.getName() + ") because none specified.");
                    }
	        } catch (NetAppCreateSessionException cse) {
	            // Each handler posts a step error and the underlying cause, marks the step
	            // partial, and rethrows unless continue-on-error is set; with it set, run goes on
	            // to the next volume.
	            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, cse, LogMessages.ERROR_MOUNTVOLUMESHARE, volume.getName(), cse.getClass().getSimpleName());
	            // The cause message names the NetApp system taken from the exception rather than
	            // the volume.
	            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, cse, ERROR_NETAPP_CREATESESSSION, cse.getNetAppName());
                    isPartial = true;
	            if (!najc.isContinueonerror()) throw new NetAppJobException(cse);
	        } catch (NetAppMountVolumeException mvse) {
	            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, mvse, LogMessages.ERROR_MOUNTVOLUMESHARE, volume.getName(), mvse.getClass().getSimpleName());
	            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, mvse, ERROR_NETAPP_MOUNT_VOLUME, volume.getName());
                    isPartial = true;
	            if (!najc.isContinueonerror()) throw new NetAppJobException(mvse);
	        } catch (NetAppACLException acle) {
	            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, acle, LogMessages.ERROR_MOUNTVOLUMESHARE, volume.getName(), acle.getClass().getSimpleName());
	            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, acle, ERROR_NETAPP_VOLUME_SET_SHARE_ACL, volume.getName(), CIFSshare);
                    
                    // ACL exception is downgraded to partial error, so still record the CIFS path and mounted share for the volume.
                    snapshot.setCIFSPath(CIFSpath);
                    NetAppJobContext.Volume.MountedCIFS mountCIFS =  new NetAppJobContext.Volume.MountedCIFS(volume);
                    mountCIFS.setshareName(CIFSshare);
                    vol.setMountedCIFS(mountCIFS);

                    isPartial = true;
	            if (!najc.isContinueonerror()) throw new NetAppJobException(acle);
	        }
	}

        /**
         * Turns policy name entries into host objects that carry only the name. It returns null,
         * not an empty list, for null or empty input; for example, two names give a list of two
         * hosts.
         */
        private List<NetAppVolume.NFSShareRule.Host> getHost(List<PolicySpec.Subpolicy.namevaluestring> names) {
            List<NetAppVolume.NFSShareRule.Host> hosts = null;

            if ((names != null) && !names.isEmpty()) {
                hosts = new ArrayList<>(names.size());
                NetAppVolume.NFSShareRule.Host host;
                for(PolicySpec.Subpolicy.namevaluestring name : names) {
                    host = new NetAppVolume.NFSShareRule.Host();
                    host.setName(name.getname());
                    hosts.add(host);
                }
                return hosts;
            }

            return null;
        }

	/**
	 * With continue-on-error, a run over 3 volumes where the second fails counts 3, throws
	 * PARTIAL, skips the end message, and the finally block posts a count of 3. Without it, the
	 * exception leaves the loop and the final count is 1.
	 */
	@Override
        public void run(NetAppJobContext najc, RecoveryStatusUpdater statusUpdater) {
            this.najc = najc;
            recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, najc.getMessageSource());

            int volumes = 0;

            try {
                recoveryStepStatusMsgMgr.BeginStepStatusMessage();
	        for(NetAppJobContext.Volume vol: najc.getVolumes().values()) {
	            // The snapshot to mount is resolved for each volume from the job context.
	            NetAppJobContext.RecoveryPoint.Snapshot snap = vol.getSnapshot(najc);
	            mount(vol, snap);
                    // Counts volumes whose mount call returned, including those whose errors were
                    // absorbed under continue-on-error.
                    volumes++;
	        }

                // Throw an exception at the end of step to error out job with partial status.
                if (isPartial) throw new NetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);

                // The end message is reached only when no volume failed; the finally block below
                // always posts the final message with the count.
                recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
            }
            finally {
                recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
            }
        }
}
