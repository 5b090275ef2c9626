/*
 * Mounts the production VMFS datastores of one dismounted VMFS group back onto ESX hosts as a
 * recovery job step. run takes the next such group from the shared job context. It rescans storage
 * in parallel on every involved host and its cluster peers, then tries each datastore on those
 * cluster hosts and on the host it is listed under. Each success is recorded on the Datastore and
 * counted afterwards. If any datastore that has not failed is still unmounted, an error is posted
 * and a job exception thrown; otherwise the group is flagged as mounted. The fields are set by run
 * and read by the private helpers, so those helpers only work once run has filled them.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareMountDatastoreException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so the per-run fields below
 * are not shared between runs.
 */
@Component("prodmountVmfsDatastoreStep")
@Scope("prototype")
/**
 * Mount volume on host in production.
 */
public class ProdMountVmfsDatastoreStep extends VMwareNetAppJobStep {
	private static final Logger logger = LoggerFactory.getLogger(ProdMountVmfsDatastoreStep.class);

	/**
	 * Job context shared with other steps; it holds the groups, hosts, dependency-failure marks
	 * and message source.
	 */
	private VMwareNetAppJobContext vnajc;

	private VMwareContext vc;

	/**
	 * Group being mounted in the current run; read by both datastore filters.
	 */
	private VmfsGroup vmfsGroup;
	
	/**
	 * Built at the start of run with either the group or the single-step message; every status and
	 * error post goes through it.
	 */
	private RecoveryStepStatusMsgMgr		recoveryStepStatusMsgMgr;


	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobStep#getStepID()
	 */
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_PROD_MOUNTVMFSDATASTORE;
	}

	/**
	 * Returns true only when the datastore ends up recorded as mounted on this host. A null
	 * VMwareHost, or any of the three caught exceptions, ends in false. The caller may therefore
	 * try the same datastore on several hosts.
	 */
	private boolean mount(final EsxHost esxhost, final Datastore ds) {
			String dsName = ds.getName();
		try {
			final VMwareHost vmwareHost = esxhost.getVMwareHost(vc);

			if (vmwareHost != null) {
				this.recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), 
						LogMessages.INFO_PROD_MOUNT_DATASTORE, new Object[]{dsName, esxhost.getName()}));
				// In debug revert testing the NFS check and the real mount are skipped, but the
				// datastore is recorded as mounted exactly as after a real mount.
				boolean	testing = vnajc.isDebugRevertTesting();

				if (testing == false) {
				if (ds.isNfs()) {
					String szErrorMsg = String.format("Mount datastore (%s) to ESX (%s) failed. Mount NFS production datastores not supported.",
							null != dsName ? dsName: "null",
							null != esxhost.getName() ? esxhost.getName(): "null");
					LogUtil.jobLogError(logger, szErrorMsg);
					throw new VMwareNetAppJobException();
				}
				
				// The volume is addressed by its VMFS UUID, not by its name.
				vmwareHost.mountVmfsVolume(ds.getVmfsUuid());
				final Datastore.Mounted mounted = new Datastore.Mounted();
				mounted.setEsxHost(esxhost);
				mounted.setVmfsUuid(ds.getVmfsUuid());
				mounted.setName(ds.getName());
				// The Mounted record and the cleared dismounted flag are what mountedCount later
				// treats as mounted.
				ds.setMounted(mounted);
				ds.setProdVolumeDismounted(false);
				return true;
				}
			else {
				final Datastore.Mounted mounted = new Datastore.Mounted();
				mounted.setEsxHost(esxhost);
				mounted.setVmfsUuid(ds.getVmfsUuid());
				mounted.setName(ds.getName());
				ds.setMounted(mounted);
				ds.setProdVolumeDismounted(false);
				 return true;
			}
			}
		}
		catch (final VMwareCreateSessionException e) { 
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, (Exception)e, 
					LogMessages.ERROR_PROD_MOUNTDATASTORE, 
					dsName, 
					esxhost.getName(), 
					e.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, (Exception)e,
					LogMessages.ERROR_VMWARE_CREATESESSSION,
					e.getVCenterName());
			// Marking the dependency failed makes run skip this datastore for later hosts. It also
			// removes the datastore from the final mounted check, so it cannot trigger the
			// missing-mount error.
			this.vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
			}
		catch (final VMwareMountDatastoreException e) { 
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, (Exception)e, 
					LogMessages.ERROR_PROD_MOUNTDATASTORE,
					dsName,
					esxhost.getName(),
					e.getClass().getSimpleName());
				this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, (Exception)e, 
						LogMessages.ERROR_VMWARE_MOUNTDATASTORE,
						dsName, esxhost.getName());
						String szErrorMsg = String.format("Error mounting datastore (%s) to ESX (%s)",
								null != dsName ? dsName: "null",
								null != esxhost.getName() ? esxhost.getName(): "null");
				logger.info(szErrorMsg, e);
				// A VMFS datastore is not marked failed here, so another host can still mount it.
				// If none does, the final count in run reports it.
				if (!ds.isVmfs()) {
					// A failed mount of a non-VMFS datastore fails its dependency.
					this.vnajc.setDependencyFailed(ds, new VMwareNetAppJobException(e));
				}
		}
		catch (final VMwareObjectNotFoundException e) {
			// A datastore that is not found is only logged; it stays unfailed and unmounted unless
			// another host mounts it.
			LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), 
					LogMessages.INFO_DATASTORE_NOT_FOUND, new Object[] {dsName} ));
			}
		return false;
		}

	/**
	 * Hosts whose VMwareHost is not loaded are skipped with a warning. All rescans start before
	 * any join, so they run concurrently. Errors are only checked after every thread has been
	 * joined.
	 */
	private void rescanEsxClusterHost(final List<EsxHost> clusterHosts) {
		String Status = "Rescanning ESX VMFS storage...";
		this.recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
		final List<AsyncRescanEsxHost>			rescans = new ArrayList<AsyncRescanEsxHost>();

		for (final EsxHost esxhost : clusterHosts) {
			LogUtil.jobLog(logger, "Rescanning VMFS storage on ESX host (" + esxhost.getName() + ").");
			VMwareHost host = esxhost.getVMwareHost(this.vc);
			if (null != host) {
				final AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost.getVMwareHost(this.vc), true, true);
				rescans.add(rescan);
			} else {
				LogUtil.jobLogWarn(logger, "Skipping rescan VMFS storage on ESX host (" + esxhost.getName() + "). Host information not loaded.");
			}
		}
		final List<Thread> threads = new ArrayList<Thread>(rescans.size());
		for (final AsyncRescanEsxHost rescan : rescans) {
			final Thread thread = new Thread(rescan);
			thread.start();
			threads.add(thread);
		}
		for (final Thread thread : threads) {
			try {
				thread.join();
			}
			catch (final InterruptedException e) {}
		}

		// Errors are raised in list order, so only the first failing host is reported. esxName
		// still holds that host's name when the catch runs.
		String						esxName = null;
		try {
			for (final AsyncRescanEsxHost rescan : rescans) {
				esxName = rescan.getName(); 
				rescan.throwException();
			}
		} catch (VMwareCreateSessionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, (Exception)e, 
					LogMessages.ERROR_LOCATESTORAGE_RESCAN,
					esxName,
					e.getClass().getSimpleName());
				this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, (Exception)e, 
						LogMessages.ERROR_VMWARE_CREATESESSSION,
						e.getVCenterName());
				// Each rescan failure is posted twice, as the step error and as the underlying
				// VMware error, and then wrapped, which ends the whole step.
				throw new VMwareNetAppJobException(e);
		} catch (final VMwareRescanStorageException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, (Exception)e, 
					LogMessages.ERROR_LOCATESTORAGE_RESCAN,
					esxName,
					e.getClass().getSimpleName());
				this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, (Exception)e, 
						LogMessages.ERROR_VMWARE_RESCANSTORAGE,
						esxName);
			throw new VMwareNetAppJobException(e);
		} catch (final VMwareRefreshStorageException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, (Exception)e, 
					LogMessages.ERROR_LOCATESTORAGE_RESCAN,
					esxName,
					e.getClass().getSimpleName());
				this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, (Exception)e, 
						LogMessages.ERROR_VMWARE_RESCANSTORAGE,
						esxName);
			throw new VMwareNetAppJobException(e);
		}

	}

	/**
	 * Datastores that still need mounting: not marked as failed dependencies and still flagged as
	 * production-volume dismounted.
	 */
	private List<Datastore> getNotFailedVmfsDatastoresToMount() {
		List<Datastore> vmfsDatastores = new ArrayList<Datastore>();
		for (Datastore vmfsDatastore : vmfsGroup.getDatastores(vnajc)) {
			if (!this.vnajc.isDependencyFailed(vmfsDatastore)) {
				if (vmfsDatastore.isProdVolumeDismounted()) {
					vmfsDatastores.add(vmfsDatastore);
				}
			}
		}

		return vmfsDatastores;
	}

	/**
	 * Unlike the filter above, this one keeps datastores that were already mounted, so the final
	 * check covers the whole group apart from failed ones.
	 */
	private List<Datastore> getNotFailedVmfsDatastores() {
		List<Datastore> vmfsDatastores = new ArrayList<Datastore>();
		for (Datastore vmfsDatastore : vmfsGroup.getDatastores(vnajc)) {
			if (!this.vnajc.isDependencyFailed(vmfsDatastore)) {
				vmfsDatastores.add(vmfsDatastore);
			}
		}
		return vmfsDatastores;
	}

	/**
	 * A datastore counts as unmounted only when it has no Mounted record and is still flagged
	 * dismounted. For example, with three datastores where one has a null record and the
	 * dismounted flag set, the result is 2.
	 */
	private int mountedCount(List<Datastore> vmfsDatastores) {
		int mounted = 0;
		for (Datastore ds : vmfsDatastores) {
			if (ds.getMounted() == null && ds.isProdVolumeDismounted()) {
				// Not mounted.
			} else {
				++mounted;
			}
		}

		return mounted;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobStep#run(com.melrotra.dp.xsb.job.JobsessionContext, com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext, com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater)
	 */
	@Override
	public void run(final JobsessionContext jc, final VMwareNetAppJobContext vnajc, final RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		vc = VMwareContext.get(jc);

		// With more than one VMFS group, the status messages use the group message, numbered by
		// the next unmounted group index.
		if (this.vnajc.getVmfsGroupCount() > 1)
			this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.vnajc.getStatusStyle(), 
					LogMessages.INFO_STEP_PROD_MOUNTVMFSDATASTORE_GROUP, 
					statusUpdater,
					this.vnajc.getMessageSource(),
					Integer.valueOf(this.vnajc.getNextUnmountedVmfsGroupIndex()));
		else
			this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.vnajc.getStatusStyle(), 
					getStepID(), 
					statusUpdater,
					this.vnajc.getMessageSource());
		int mountedCount = 0;
		try {
			// A null group means no group is left dismounted; the finally block still posts the
			// final status.
			vmfsGroup = vnajc.getNextProdVolumeDismountedVmfsGroup();
			if (vmfsGroup == null) {
				return;  // all are already mounted
			}

			// Without a local vCenter the group is flagged as mounted without any mount being
			// tried.
			if (vnajc.getLocalVCenter() == null) {
				// Skip mount. Cannot mount to hosts without vCenter.
				vmfsGroup.setProdVolumeDismounted(vnajc, false);
				return;
			}

			List<Datastore> vmfsDatastores = getNotFailedVmfsDatastoresToMount();
			
			if (!vmfsDatastores.isEmpty()) {

				this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				// Keys are resolved through getEsxHost; keys that do not resolve are skipped in
				// both loops below.
				Map<String, List<Datastore>> esxDsLists = vnajc.getVmfsDatastoreListsByEsxHost(vmfsGroup, true, vnajc.isLDIV(), true);
			
				if (vmfsDatastores.size() > 0) {
					// The contains checks add each host once. For example, entries A (cluster
					// peers [B]) and B (peers [A]) give the list [B, A].
					final List<EsxHost>					Hosts2Rescan = new ArrayList<EsxHost>();
					for (final Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
						EsxHost esxHost = vnajc.getEsxHost(esxDsList.getKey());
						if (esxHost != null) {
							for (String clusterHostUri : esxHost.getClusterHostUris()) {
								EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
								if (clusterHost != null && !Hosts2Rescan.contains(clusterHost))
									Hosts2Rescan.add(clusterHost);
							}
							if (!Hosts2Rescan.contains(esxHost))
								Hosts2Rescan.add(esxHost);
						}
					}
					rescanEsxClusterHost(Hosts2Rescan);
					
					// The rescan must come before these mounts, so the hosts can see the volumes
					// when the mount is tried.
					for (final Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
						final EsxHost esxHost = vnajc.getEsxHost(esxDsList.getKey());
						if (esxHost == null) {
							continue;
						}
						final List<EsxHost> clusterHosts = new ArrayList<EsxHost>();
						for (final String clusterHostUri : esxHost.getClusterHostUris()) {
							EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
							if (clusterHost != null)
								clusterHosts.add(clusterHost);
						}
						for (final Datastore ds : esxDsList.getValue()) {
							// This check also skips datastores marked failed by mount calls for
							// earlier hosts in this loop.
							if (this.vnajc.isDependencyFailed(ds))
								continue;
							// Every resolved cluster host is tried in turn, followed by the listed
							// host, whatever the earlier results were.
							for (final EsxHost clusterHost : clusterHosts) {
								if (mount(clusterHost, ds))
									continue;
							}
							if (mount(esxHost, ds))
								continue;
						}
					}
				}
				
				// Check all datastores in the group are mounted.
				vmfsDatastores = getNotFailedVmfsDatastores();
	
	
				// All datastores must be mounted.
				mountedCount = mountedCount(vmfsDatastores);
	
				// Every datastore that has not failed must be counted as mounted; one short posts
				// the error and aborts the step.
				if (mountedCount < vmfsDatastores.size()) {
					this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, 
							LogMessages.ERROR_MOUNTDATASTORE_VMFSDATASTORE_MOUNTMISSING);
					throw new VMwareNetAppJobException();
				}
	
				// The Mounted records are cleared after success. In this class they are read only
				// by mountedCount within this run.
				vmfsGroup.setProdVolumeDismounted(vnajc, false);
				for (Datastore ds : vmfsDatastores) {
					ds.setMounted(null);
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(mountedCount);
			} else {
				// Reached when every datastore in the group has either failed or is already
				// mounted.
				vmfsGroup.setProdVolumeDismounted(vnajc, false);
				LogUtil.jobLog(logger, "Production VMFS datastores are all aready mounted.");
			}
		} finally {
			// Runs on every exit, including the early returns and exceptions, and reports against
			// the total datastore count in the context.
			this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(vnajc.getDatastores().size());
		}
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobStep#addExtraSteps()
	 */
	@Override
	public List<String> addExtraSteps() {
		// While a group is still flagged dismounted, returns the map LUN, locate LUN and mount
		// step names, ending with this step's own component name. Returns null when no such group
		// remains.
		if (vnajc.hasProdVolumeDismountedVmfsGroup()) {
			List<String> steps = new ArrayList<String>();
			steps.add("prodMapLunStep");
			steps.add("prodlocateLunStep");
			steps.add("prodmountVmfsDatastoreStep");
			return steps;
		}

		return null;
	}
}
