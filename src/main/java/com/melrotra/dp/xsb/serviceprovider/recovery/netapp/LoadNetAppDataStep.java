/*
 * Loads the NetApp objects one recovery job needs into the shared job context: servers, the
 * snapshot copy each unmounted snapshot will use, NFS network interfaces, existing volume clones,
 * and source and destination volumes. run stores the context, builds a status message manager,
 * then calls the loaders in a fixed order. The order matters because later loaders read context
 * data set by earlier ones: the server maps from getNetAppInfo, and the source target and vfiler
 * chosen by getSnapshotCopies. Most lookup failures are posted as two messages and rethrown as
 * NetAppJobException to end the step, but getSnapshotCopy swallows its failures and a missing
 * clone only warns.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetAppException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetInterfacesException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetSnaspshotException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class loads all NetApp objects associated with NetApp source snapshots
 * and destination file/volumes such as NetApps, Interfaces, Volumes
 */

@Component("loadNetAppDataStep")
@Scope("prototype")
public class LoadNetAppDataStep extends NetAppJobStepImpl {
	private static final Logger logger = LoggerFactory.getLogger(LoadNetAppDataStep.class);

	@Autowired
	private NetAppUtil netAppUtil;

	/**
	 * The job context
	 */
	private NetAppJobContext vnajc;

	/**
	 * Built anew in each run call and used by every loader, so the loaders only work after run has
	 * set both this and vnajc; prototype scope gives each bean lookup its own copy of these
	 * per-run fields.
	 */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	/**
	 * Identifies this step to the status message manager that run builds.
	 */
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOADNETAPPDATA;
	}

	/**
	 * Fetches every NetApp reachable through the first policy source's href for the job user, once
	 * into the by-id map and once into the by-name map; getNetInterfaces later resolves its keys
	 * against both maps.
	 */
	private void getNetAppInfo() {
		try {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_SERVER));

			vnajc.setNetAppsById(netAppUtil.getAllNetAppsById(vnajc.getUserId(),
					vnajc.getPolicy().getSource().get(0).getHref()));

			vnajc.setNetAppsByName(netAppUtil.getAllNetApps(vnajc.getUserId(),
					vnajc.getPolicy().getSource().get(0).getHref()));

		} catch (NetAppCreateSessionException e) {
			// Each failure posts the step error, naming the source href and the exception class,
			// then the underlying cause, and rethrows so that run stops before the later loaders.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					vnajc.getPolicy().getSource().get(0).getHref(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_CREATESESSSION, e.getNetAppName());
			throw new NetAppJobException(e);
		} catch (NetAppGetNetAppException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					vnajc.getPolicy().getSource().get(0).getHref(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETNETAPP, e.getNetAppName());
			throw new NetAppJobException(e);
		}
	}

	/**
	 * For each key of the snapshots-by-NetApp map, resolves the NetApp by id or else by name,
	 * loads its interfaces, and registers one NFS interface per snapshot under that NetApp's id.
	 */
	private void getNetInterfaces() {
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_NETWORK));

		NetApp netapp;
		NetAppNetInterface[] nis;
		Map<String, List<NetAppJobContext.RecoveryPoint.Snapshot>> netappsSnapshots = vnajc.getNetAppsSnapshotsById();

		for (Map.Entry<String, List<NetAppJobContext.RecoveryPoint.Snapshot>> netappSnapshots : netappsSnapshots.entrySet()) {
			netapp = null;
			nis = null;
			String NetappKey = netappSnapshots.getKey();
			netapp = vnajc.getNetAppsById().get(NetappKey);

			if (netapp == null) {
				netapp = vnajc.getNetAppsByName().get(NetappKey);
			}

			// If the key matched neither map, netapp is null here and the overload posts an error
			// and throws.
			nis = getNetInterfaces(netapp);

			for (NetAppJobContext.RecoveryPoint.Snapshot snapshot : netappSnapshots.getValue()) {
				NetAppJobContext.RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol();
				// Register the first NFS interface whose vserver/vfiler matches the snapshot's source
				for (NetAppNetInterface ni : nis) {
					// Interfaces are scanned in list order, and the first NFS one passing any of
					// the three tests is registered. Example: a source with vserver "vs1" and no
					// vfiler matches an interface whose vserver is "VS1", since case is ignored.
					// An interface with neither vserver nor vfiler passes only when the source
					// also has neither. If nothing matches, nothing is registered for that
					// snapshot and no error is raised.
					if (ni.isNfs()) {
						if (srcSnapVol.getVserver() != null && ni.getVServer() != null
								&& srcSnapVol.getVserver().equalsIgnoreCase(ni.getVServer())) {
							vnajc.addNetAppNetInterface(netapp.getId(), ni);
							break;
						} else if (srcSnapVol.getVfiler() != null && ni.getVFiler() != null
								&& srcSnapVol.getVfiler().equalsIgnoreCase(ni.getVFiler())) {
							vnajc.addNetAppNetInterface(netapp.getId(), ni);
							break;
						} else if (srcSnapVol.getVserver() == null && ni.getVServer() == null
								&& srcSnapVol.getVfiler() == null && ni.getVFiler() == null) {
							vnajc.addNetAppNetInterface(netapp.getId(), ni);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns every interface of the NetApp; "Unknown" stands in for the name only in messages
	 * when netapp is null.
	 */
	private NetAppNetInterface[] getNetInterfaces(NetApp netapp) {
		String netappName = netapp != null ? netapp.getName() : "Unknown";

		try {
			if (netapp == null) {
				String expMsg = "Could not retrieve NetApp NFS address. Verify that the job has the correct NetApp cluster/server name.";
				// A null NetApp gets the fixed message and an unchecked NetAppJobException, since
				// the method declares no checked exceptions.
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_LOADNETAPPDATA, netappName, expMsg);

				throw new NetAppJobException(new RuntimeException(expMsg));
			}

			return netapp.getNetInterfaces(null);
		} catch (NetAppCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA, netappName, e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_CREATESESSSION, e.getNetAppName());
			throw new NetAppJobException(e);
		} catch (NetAppGetNetInterfacesException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA, netappName, e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETNETINTERFACES, e.getNetAppName());

			throw new NetAppJobException(e);
		}
	}

	/**
	 * Picks a source target for every unmounted snapshot, then logs each recovery point that has
	 * at least one of those snapshots. getSnapshotCopy returns true or throws, so by the end
	 * loadedSnapshots holds the URI of every unmounted snapshot. An empty list skips both the
	 * progress message and the logging.
	 */
	private void getSnapshotCopies() {
		List<NetAppJobContext.RecoveryPoint.Snapshot> snapshots = vnajc.getUnmountedSnapshots();

		if (!snapshots.isEmpty()) {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_SNAPSHOT_COPY));

			Set<String> loadedSnapshots = new HashSet<String>();
			for (NetAppJobContext.RecoveryPoint.Snapshot snapshot : vnajc.getUnmountedSnapshots()) {
				if (getSnapshotCopy(snapshot))
					loadedSnapshots.add(snapshot.getUri());
			}

			// The first inner loop only decides whether this recovery point gets its header line;
			// the second logs one detail line per loaded snapshot.
			for (NetAppJobContext.RecoveryPoint rp : vnajc.getRecoveryPoints().values()) {
				boolean isLoaded = false;
				for (NetAppJobContext.RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
					if (loadedSnapshots.contains(snapshot.getUri())) {
						isLoaded = true;
						break;
					}
				}

				if (isLoaded) {
					LogUtil.jobLog(logger,
							vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RECOVERY_POINT_SNAPSHOTS, new Object[]{rp.getId()}));
					for (NetAppJobContext.RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
						if (loadedSnapshots.contains(snapshot.getUri())) {
							NetAppJobContext.RecoveryPoint.Snapshot.Target target = snapshot.getsrcSnapVol();

							// Reports the target chosen and filled in by getSnapshotCopy(Target),
							// including the snapshot name and copy type it resolved.
							String msg = "--Name (" + target.getName() + ") Volume (" + target.getVolume()
									+ ") Netapp (" + target.getNetApp() + ") NetappId (" + target.getNetAppId()
									+ ") vserver (" + target.getVserver() + ") Type (" + target.getCopyType() + ")";

							LogUtil.jobLog(logger, msg);
						}
					}
				}
			}

		}
	}

	/**
	 * Tries the possible targets in order, and the first one that resolves becomes the snapshot's
	 * source target. If none resolves, or the list is empty, it logs the snapshot name and volume
	 * and throws. So whenever the method returns, the result is true.
	 */
	private boolean getSnapshotCopy(NetAppJobContext.RecoveryPoint.Snapshot snapshot) {
		for (NetAppJobContext.RecoveryPoint.Snapshot.Target target : snapshot.getPossibleTargets()) {
			if (getSnapshotCopy(target)) {
				snapshot.setsrcSnapVol(target);
				return true;
			}
		}

		LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NO_AVAILABLE_SNAPSHOT, new Object[]{snapshot.getName(), snapshot.getVolume()}));
		throw new NetAppJobException();
	}

	/**
	 * Resolves a target's version id to a real snapshot on its NetApp volume. It returns true only
	 * when versionId is non-empty and both the volume and the snapshot are found. A null or empty
	 * versionId returns false with no message. Lookup exceptions are posted but not rethrown, so
	 * the caller moves on to the next target. Example: target A's volume is missing and target B
	 * resolves; A posts messages and returns false, and B becomes the source.
	 */
	private boolean getSnapshotCopy(NetAppJobContext.RecoveryPoint.Snapshot.Target target) {
		// Declared before the try so the catch blocks can put them in messages; volumeName stays
		// empty unless the volume was found.
		String volumeName = "";
		String versionId = "";
		String type = "";
		try {
			versionId = target.getVersionId();
			type = target.getCopyType();

			if (versionId != null && !versionId.isEmpty()) {
				NetApp netapp = target.getNetAppById(vnajc);
				NetAppVolume volume = netapp.getVolume(target.getVolume(), target.getVserver());
				// Records the volume's vfiler on the target; getNetInterfaces compares it with
				// each interface's vfiler.
				target.setVfiler(volume.getVFiler());
				volumeName = volume.getName();
				NetAppSnapshot naSnapshot = volume.getSnapshotByVersionId(versionId);
				// The resolved snapshot name is what getSnapshotCopies later logs as the target
				// name.
				target.setName(naSnapshot.getName());

				return true;
			}
		} catch (NetAppCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA, e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_CREATESESSSION, e.getNetAppName());

		} catch (NetAppGetVolumeException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETVOLUME, e.getNetAppName());

		} catch (NetAppVolumeNotFoundException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETVOLUME, volumeName);
		} catch (NetAppGetSnaspshotException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETSNAPSHOTID, versionId, volumeName, type);
		} catch (NetAppSnapshotNotFoundException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_FINDSNAPSHOTID, versionId, volumeName, type);
		}

		return false;
	}

	/**
	 * For each mounted snapshot whose clone volume is not yet in the context, fetches the named
	 * clone from the source target's NetApp and vserver and registers it. A missing clone only
	 * logs a warning and the loop goes on; session or volume query failures end the step.
	 */
	private void getVolumeClones() {
		String volumeName = "";

		try {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_SNAPSHOT_CLONE));

			for (NetAppJobContext.RecoveryPoint.Snapshot snapshot : vnajc.getMountedSnapshots()) {
				NetAppJobContext.RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol();
				NetAppJobContext.RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();

				NetAppVolume clone = mounted.getVolumeClone(srcSnapVol, vnajc);
				if (clone == null) {
					NetApp netapp = srcSnapVol.getNetAppById(vnajc);
					// Set before the lookup so the not-found warning names the clone that was
					// sought.
					volumeName = mounted.getVolumeClone();
					try {
						clone = netapp.getVolume(mounted.getVolumeClone(), srcSnapVol.getVserver());

						vnajc.addNetAppVolume(netapp.getId(), clone);
					} catch (NetAppVolumeNotFoundException e) {
						LogUtil.jobLogWarn(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_NA_VOLUME_NOT_FOUND, new Object[]{volumeName}));
					}
				}
			}
		} catch (NetAppCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_CREATESESSSION, e.getNetAppName());

			throw new NetAppJobException(e);
		} catch (NetAppGetVolumeException e) {

			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETVOLUME, e.getNetAppName());

			throw new NetAppJobException(e);
		}
	}

	/**
	 * Makes sure the context holds, for every snapshot, its destination volume and its source
	 * target's volume, and the destination volume of each file. Each is fetched from its NetApp
	 * only when the context lookup returns null, and is then added under that NetApp's id. Unlike
	 * getVolumeClones, a missing volume here ends the step.
	 */
	private void getVolumes() {
		String volumeName = "";
		try {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(
					vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_NA_VOLUME));

			for (NetAppJobContext.RecoveryPoint.Snapshot snapshot : vnajc.getSnapshots()) {
				NetAppVolume destVolume = snapshot.getNetAppVolume(vnajc);
				if (destVolume == null) {
					NetApp netapp = snapshot.getNetAppById(vnajc);

					destVolume = netapp.getVolume(snapshot.getVolume(), snapshot.getVserver());

					vnajc.addNetAppVolume(netapp.getId(), destVolume);
				}

				// For unmounted snapshots this is the target chosen in getSnapshotCopies.
				NetAppJobContext.RecoveryPoint.Snapshot.Target srcSnapVol = snapshot.getsrcSnapVol();
				NetAppVolume volume = srcSnapVol.getNetAppVolume(vnajc);

				if (volume == null) {
					NetApp netapp = srcSnapVol.getNetAppById(vnajc);

					volume = netapp.getVolume(srcSnapVol.getVolume(), srcSnapVol.getVserver());

					vnajc.addNetAppVolume(netapp.getId(), volume);
				}
			}

			for (NetAppJobContext.File file : vnajc.getFiles().values()) {
				NetAppVolume volume = file.getDestNetAppVolume(vnajc);

				if (volume == null) {
					NetApp netapp = file.getDestNetApp(vnajc);

					volume = netapp.getVolume(file.getDestVolume(vnajc), file.getDestVserver(vnajc));
					vnajc.addNetAppVolume(netapp.getId(), volume);
				}
			}

		} catch (NetAppCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_CREATESESSSION, e.getNetAppName());

			throw new NetAppJobException(e);
		} catch (NetAppGetVolumeException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETVOLUME, e.getNetAppName());

			throw new NetAppJobException(e);
		} catch (NetAppVolumeNotFoundException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADNETAPPDATA,
					e.getNetAppName(), e.getClass().getSimpleName());

			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETVOLUME, volumeName);

			throw new NetAppJobException(e);
		}
	}

	/**
	 * This method loads the list of NetApp objects associated with source
	 * snapshot and destination file/volumes such as NetApps, Interfaces,
	 * and Volumes
	 */
	@Override
	public void run(NetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		// Stored first because every loader reads the context through this field rather than a
		// parameter.
		this.vnajc = vnajc;
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.getStepID(), statusUpdater, vnajc.getMessageSource());

		try {
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			// Must come first: getNetInterfaces reads the by-id and by-name maps that it fills.
			getNetAppInfo();

			// Runs before getNetInterfaces and getVolumes because they read the source target and
			// the vfiler that it sets.
			getSnapshotCopies();
			getNetInterfaces();
			getVolumeClones();
			getVolumes();

			// Reached only when every loader finished; any NetAppJobException skips it and
			// propagates.
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(1);

		} finally {

			// Runs on success and on failure alike, closing the step's status messages.
			recoveryStepStatusMsgMgr.finallyStepStatusMessage();
		}
	}

}
